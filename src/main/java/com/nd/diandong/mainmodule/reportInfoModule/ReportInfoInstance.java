/*
 * Holds process-wide report state: a start flag plus the tid and stat id strings from the most
 * recently built report. startReportInfo launches a ReportInfo thread when the device is
 * registered and the network is connected, and ReportInfo clears the flag when it finishes.
 */
package com.nd.diandong.mainmodule.reportInfoModule;

import com.nd.diandong.android.ConnManager;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;

public class ReportInfoInstance {
	private static ReportInfoInstance instance = new ReportInfoInstance(); // 设计一个单实例
	/**
	 * Set true just before a ReportInfo thread starts; ReportInfo sets it false on exit.
	 */
	private boolean startFlag = false; // 启动上报记录
	/**
	 * Comma-separated quoted tids, for example "'a','b'", set by CountAdvStat.
	 */
	private String tidString; // 上报的tid记录
	private String statIdString; // 上报的statId记录

	public static ReportInfoInstance getInstance() {
		return instance;
	}

	public String getStatIdString() {
		return statIdString;
	}

	public String getTidString() {
		return tidString;
	}

	public boolean isStartFlag() {
		return startFlag;
	}

	public void setStartFlag(boolean startFlag) {
		this.startFlag = startFlag;
	}

	public void setStatIdString(String statIdString) {
		this.statIdString = statIdString;
	}

	public void setTidString(String tidString) {
		this.tidString = tidString;
	}

	/**
	 * 检测满足条件启动上报
	 */
	public void startReportInfo() {
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		ConnManager cm = ConnManager.getInstance();
		// 启动条件:1，已注册;2,网络连接
		if (mmi.isRegisterFlag() && cm.isConnecting(mmi.getContext())) {
			// 设置开始上报标记
			LogUtil.d("reportInfoModule", "set start flag is true====");
			this.setStartFlag(true);

			// 启动线程
			Thread rt = new Thread(new ReportInfo());
			rt.start();
		} else {
			LogUtil.d("reportInfoModule", "无法发送数据，code:" + mmi.hashCode()
					+ "==isRegisterFlag()==" + mmi.isRegisterFlag()
					+ "==isConnecting()==" + cm.isConnecting(mmi.getContext())
					+ "==isStartFlag()==" + this.isStartFlag());
		}
	}

}
