package com.nd.diandong.android;

/**
 * 一条可展示的广告：页面地址、展示时长、宽高、标题内容与任务信息
 */
public class AdvObject {

	private String url;

	private long time;

	private int width;

	private int height;

	private String resTitle;

	private String resContent;

	private String tid;

	private int showtype;

	public AdvObject(String url, long time, int width, int height, String resTitle, String resContent, String tid,
			int showtype) {
		this.url = url;
		this.time = time;
		this.width = width;
		this.height = height;
		this.resTitle = resTitle;
		this.resContent = resContent;
		this.tid = tid;
		this.showtype = showtype;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getResTitle() {
		return resTitle;
	}

	public String getResContent() {
		return resContent;
	}

	public String getTid() {
		return tid;
	}

	public int getShowtype() {
		return showtype;
	}
}
