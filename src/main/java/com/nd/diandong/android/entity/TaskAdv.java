package com.nd.diandong.android.entity;

import java.io.Serializable;

/**
 * 广告任务，对应taskadv表。按优先级从高到低排序
 */
public class TaskAdv implements Serializable, Comparable<TaskAdv> {

	private int id;

	private String appId;

	private String tid;

	private int applimit;

	private int priValue;

	private long pstime;

	private long petime;

	private long stime;

	private long etime;

	private int viewCount;

	private String title;

	private int showType;

	private int feetype;

	private long showtime;

	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getApplimit() {
		return applimit;
	}

	public void setApplimit(int applimit) {
		this.applimit = applimit;
	}

	public int getPriValue() {
		return priValue;
	}

	public void setPriValue(int priValue) {
		this.priValue = priValue;
	}

	public long getPstime() {
		return pstime;
	}

	public void setPstime(long pstime) {
		this.pstime = pstime;
	}

	public long getPetime() {
		return petime;
	}

	public void setPetime(long petime) {
		this.petime = petime;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getFeetype() {
		return feetype;
	}

	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}

	public long getShowtime() {
		return showtime;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 优先级高的排在前面
	 */
	public int compareTo(TaskAdv other) {
		return other.priValue - priValue;
	}
}
