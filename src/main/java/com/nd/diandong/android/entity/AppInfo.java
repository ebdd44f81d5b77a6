package com.nd.diandong.android.entity;

import android.content.ContentValues;

/**
 * 应用使用记录，对应appinfo表；values、wheres、whereValues用于更新
 */
public class AppInfo {

	private int id;

	private int eventtype;

	private long stime;

	private long lasttime;

	private int count;

	private ContentValues values;

	private String wheres;

	private String[] whereValues;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEventtype() {
		return eventtype;
	}

	public void setEventtype(int eventtype) {
		this.eventtype = eventtype;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ContentValues getValues() {
		return values;
	}

	public void setValues(ContentValues values) {
		this.values = values;
	}

	public String getWheres() {
		return wheres;
	}

	public void setWheres(String wheres) {
		this.wheres = wheres;
	}

	public String[] getWhereValues() {
		return whereValues;
	}

	public void setWhereValues(String[] whereValues) {
		this.whereValues = whereValues;
	}
}
