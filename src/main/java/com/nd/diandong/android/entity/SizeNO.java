package com.nd.diandong.android.entity;

/**
 * 广告尺寸编号，对应sizeno表
 */
public class SizeNO {

	private int id;

	private int sizeno;

	private int width;

	private int height;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSizeno() {
		return sizeno;
	}

	public void setSizeno(int sizeno) {
		this.sizeno = sizeno;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
