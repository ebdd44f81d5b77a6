/*
 * Keeps one in-process tally of network traffic. Callers report each transfer through addRow with
 * a direction, a node code and a length, and the monitor stores a row and adds to per-direction
 * counters. Nothing is recorded until start has reset the state, and stop turns recording off
 * again. toString and echoInfo turn the collected state into log text.
 */
package com.nd.diandong.mainmodule.trafficmonitor;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.utils.DateUtils;

import java.util.ArrayList;

/**
 * 用来记录上传，下载流量，
 * 包括上行数据大小,及下行数据大小, 日志id，appsecret
 *
 */
public class NetTrafficMointor {
	private String debugLogId;
	private String appSecret;
	private String batch;
	/**
	 * Node codes name the business step that caused the traffic; addRow only rejects a code of 0,
	 * so any other value is stored as given.
	 */
	public static final int NODE_DEVICEREGISTER = 3001;//设备注册
	public static final int NODE_REQUESTADV = 3002;//获取广告
	public static final int NODE_REPORTADV = 3003;//上报广告
	public static final int NODE_DOWNLOAD = 3004;//下载广告片
	public static final int NODE_REQUESTCONFIG = 3005;//更新配置
	public static final int NODE_STARTAPP = 3007;//启动应用
	public static final int NODE_DOWNLOADCONFIG = 3006;//下载配置
	public static final int NODE_REPORTAPPTIME = 3008;//上报启动应用
	
	
	/**
	 * Only these two direction values update the counters; any other value is still stored as a
	 * row but counted nowhere.
	 */
	public static final int OPERA_UP = 1;//网络操作，上行
	public static final int OPERA_DOWN = 2;//网络操作，下行
	
	private int uploadCount;//上行数据请求次数
	private long uploadBytes;
	private int downloadCount;
	private long downloadBytes;
	private long startTime;//监控开始时间
	private long stopTime;
	
	public static NetTrafficMointor instance = new NetTrafficMointor();
	
	private NetTrafficMointor(){
	}
	
	public static NetTrafficMointor getInstance(){
		return instance;
	}
	
	/**
	 * Both fields are static, so they are shared by every user of the singleton; records stays
	 * null until the first start.
	 */
	private static boolean running = false; 
	private static ArrayList records;
	
	
	/**
	 *每添加一个日志的时候，都调用这个日志
	 * @param opera
	 * @param usenode
	 * @param len
	 */
	public void addRow(int opera,int usenode , long len){
		try{
			// Example: after start, addRow(OPERA_UP, NODE_REQUESTADV, 512) stores a row and leaves
			// uploadCount 1 and uploadBytes 512; a call while stopped, or with node 0 or length 0,
			// changes nothing.
			if(!running ||usenode ==0 || len == 0 )
				return;
			LogUtil.d("NetTrafficMointor", "addrow:"+opera+" ,  useNode:"+usenode+",len: "+len);
			TrafficRow row = new TrafficRow(opera, System.currentTimeMillis(),usenode, len);
			records.add(row);
			switch (opera) {
			case NetTrafficMointor.OPERA_DOWN:
				downloadCount++;
				downloadBytes += len;
				break;
			case NetTrafficMointor.OPERA_UP:
				uploadCount++;
				uploadBytes += len;
				break;
			default:
				break;
			}
		}catch(Exception e){
			LogUtil.e("NetTrafficMointor","",e);
		}
	}
	
	public void echoInfo(){
		if(!running)
			return;
		 StringBuffer sb = new StringBuffer();
		sb.append("_____详细业务操作，流量消耗_____");
		// The total sums every stored row, including rows whose direction matched neither counter,
		// so it can exceed uploadBytes plus downloadBytes.
		long count = 0;
		for(int i =0;i<records.size();i++){
			TrafficRow r = (TrafficRow) records.get(i);
			sb.append("    time:"+DateUtils.getDatebyLong(r.getTime())+"\n");
			sb.append("    type:"+r.getType()+"\n");
			sb.append("    usenode:"+r.getUseNode()+"\n");
			sb.append("    len:"+r.getLen() +"  kb\n");
			sb.append("_____________________");
			count +=r.getLen();
		}
		LogUtil.d("NetTrafficMointor", NetTrafficMointor.getInstance().toString());
		LogUtil.d("NetTrafficMointor", sb.toString());
		LogUtil.d("NetTrafficMointor", "总流量：" +count +" kb");
		
	}
	
	public void start(){
		startTime = System.currentTimeMillis();
		uploadCount = 0;
		uploadBytes = 0;
		downloadCount = 0;
		downloadBytes = 0;
		instance.debugLogId = "test";
		instance.appSecret = "test";
		instance.batch = "test";
		// A new list drops rows from any earlier run, and running is set only after the list
		// exists.
		records = new ArrayList();
		running = true;
	}
	
	public void stop(){
		stopTime = System.currentTimeMillis();
        running = false;
	}
	
	public String toString(){
		 // The end time is overwritten on each call, so the elapsed time runs to the moment of
		 // printing rather than to stop.
		 stopTime = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("------------ADTOUCH  Net Traffic Monitor------------\n");
		sb.append("debuglogid:"+debugLogId+"\n");
		sb.append("appsec:"+appSecret+"\n");
		sb.append("批次:"+batch+"\n");
		sb.append("上行数据请求次数:"+uploadCount+"\n");
		sb.append("上行数据请求流量总计:"+uploadBytes+" kb\n");
		sb.append("下行数据接受次数:"+downloadCount+"\n");
		sb.append("下行数据接收流量总计:"+downloadBytes +" kb\n");
		sb.append("开始测试时间:"+DateUtils.getDatebyLong(startTime)+"\n");
		sb.append("已经测试时长:"+DateUtils.getDistanceTime(DateUtils.getDatebyLong(stopTime), DateUtils.getDatebyLong(startTime))+"\n");
		sb.append("------------END------------\n");
		return sb.toString();
	}
}
