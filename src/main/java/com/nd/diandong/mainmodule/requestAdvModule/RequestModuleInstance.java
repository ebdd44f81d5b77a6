/*
 * Singleton gate for ad requests: a RequestAdv thread starts only when the device is registered,
 * no request thread is flagged as running, and the network is connected. The flag is set before
 * the thread starts and RequestAdv clears it when done.
 */
package com.nd.diandong.mainmodule.requestAdvModule;

import com.nd.diandong.android.ConnManager;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;

/**
 * 请求广告模块
 */
public class RequestModuleInstance {
	private static RequestModuleInstance requestModuleInstance = new RequestModuleInstance();
	/**
	 * True from just before a RequestAdv thread starts until that thread clears it.
	 */
	private boolean threadFlag = false; // 线程是否启动的标志

	public static RequestModuleInstance getInstance() {
		return requestModuleInstance;
	}

	public boolean isThreadFlag() {
		return threadFlag;
	}

	public void setThreadFlag(boolean threadFlag) {
		this.threadFlag = threadFlag;
	}

	/**
	 * 启动请求广告模块
	 */
	public void startRequestAdv() {
		 LogUtil.i("RequestModuleInstance",
		 "startRequestAdv()>>>");
		try {
			MainModuleInstance mmi = MainModuleInstance.getInstance();
			ConnManager cm = ConnManager.getInstance();
			// 要启动请求广告需要以下条件:注册完成、线程未启动、网络允许发送
			if (mmi.isRegisterFlag() && !this.isThreadFlag()
					&& cm.isConnecting(mmi.getContext())) {
				// Setting the flag before the thread starts makes later calls skip while this
				// request is running.
				this.setThreadFlag(true);
				LogUtil.d("RequestModuleInstance", "start request===");
				// 启动线程
				Thread th = new Thread(new RequestAdv());
				th.start();
			}
		} catch (Exception e) {
			// Failures in the checks or in starting the thread are only logged.
			LogUtil.e("RequestModuleInstance", "request adv Exception:", e);
		}
	}
}
