package com.nd.diandong.android.entity;

/**
 * 设备注册信息，对应register表
 */
public class Register {

	private int id;

	private String androidId;

	private String drivesId;

	private String distributorId;

	private String sec;

	private long register_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getDrivesId() {
		return drivesId;
	}

	public void setDrivesId(String drivesId) {
		this.drivesId = drivesId;
	}

	public String getDistributorId() {
		return distributorId;
	}

	public void setDistributorId(String distributorId) {
		this.distributorId = distributorId;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public long getRegister_time() {
		return register_time;
	}

	public void setRegister_time(long register_time) {
		this.register_time = register_time;
	}
}
