package com.nd.diandong.android.entity;

import java.util.List;

/**
 * SDK配置，对应sdkconfig表；sizeNOList为配置中的广告尺寸
 */
public class SdkConfig {

	private int id;

	private int sdkfeature;

	private int switchadrate;

	private int enteradinterval;

	private int reportinterval;

	private int acquireinterval;

	private int op;

	private String name;

	private int fileId;

	private long insertDate;

	private List sizeNOList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSdkfeature() {
		return sdkfeature;
	}

	public void setSdkfeature(int sdkfeature) {
		this.sdkfeature = sdkfeature;
	}

	public int getSwitchadrate() {
		return switchadrate;
	}

	public void setSwitchadrate(int switchadrate) {
		this.switchadrate = switchadrate;
	}

	public int getEnteradinterval() {
		return enteradinterval;
	}

	public void setEnteradinterval(int enteradinterval) {
		this.enteradinterval = enteradinterval;
	}

	public int getReportinterval() {
		return reportinterval;
	}

	public void setReportinterval(int reportinterval) {
		this.reportinterval = reportinterval;
	}

	public int getAcquireinterval() {
		return acquireinterval;
	}

	public void setAcquireinterval(int acquireinterval) {
		this.acquireinterval = acquireinterval;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public long getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}

	public List getSizeNOList() {
		return sizeNOList;
	}

	public void setSizeNOList(List sizeNOList) {
		this.sizeNOList = sizeNOList;
	}
}
