package com.nd.diandong;

import android.webkit.JavascriptInterface;

/**
 * 广告页面的JavaScript接口"es"，页面由它读取广告的宽高
 */
public class EsScreen {

	private static EsScreen instance = new EsScreen();

	private int width;

	private int height;

	public static EsScreen getInstance() {
		return instance;
	}

	@JavascriptInterface
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@JavascriptInterface
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
