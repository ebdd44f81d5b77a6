package com.nd.diandong;

import android.content.Context;
import android.webkit.WebView;

/**
 * 展示一条广告页面的WebView，AdView轮流显示
 */
public class AdvWebView extends WebView {

	private long time;// 展示时长(ms)

	private String tid;

	private int showType;

	private int resWidth;

	private int resHeight;

	private boolean last;// 是否为一批广告的最后一个

	public AdvWebView(Context context) {
		super(context);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getResWidth() {
		return resWidth;
	}

	public void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	public int getResHeight() {
		return resHeight;
	}

	public void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
