package com.nd.diandong.mainmodule.trafficmonitor;

/**
 * 一次网络操作的流量记录
 */
public class TrafficRow {

	private int type;// 1上行 2下行

	private long time;

	private int useNode;

	private long len;

	public TrafficRow(int type, long time, int useNode, long len) {
		this.type = type;
		this.time = time;
		this.useNode = useNode;
		this.len = len;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public int getUseNode() {
		return useNode;
	}

	public long getLen() {
		return len;
	}
}
