package com.nd.diandong.mainmodule.quartz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.appinfo.AppInfoInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.getConfig.GetConfigInstance;
import com.nd.diandong.mainmodule.registerModule.RegisterModuleInstance;
import com.nd.diandong.mainmodule.reportInfoModule.ReportInfoInstance;
import com.nd.diandong.mainmodule.requestAdvModule.RequestModuleInstance;

/**
 * 定时器：每次arg1为1的消息，已注册时先发送一次之前会话的应用信息，再记录应用使用信息，未注册时发起注册，
 * 已注册时获取配置、请求广告、汇报统计，然后按配置的reportinterval秒（无配置时60秒）发送下一次消息
 */
public class QuartzHandler extends Handler {

	private QuartzInstance quartzInstance;

	public QuartzHandler(QuartzInstance quartzInstance, Looper looper) {
		super(looper);
		this.quartzInstance = quartzInstance;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 != 1) {
			return;
		}
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		// 已销毁，或定时器已重新启动
		if (mmi.isDestoryFlag() || quartzInstance.handler != this) {
			getLooper().quit();
			return;
		}
		try {
			AppInfoInstance appInfo = AppInfoInstance.getInstance();
			if (mmi.isRegisterFlag() && !mmi.isSendAppInfoFlag()) {
				mmi.setSendAppInfoFlag(true);
				appInfo.sendAppInfo();
			}
			if (appInfo.getStime() == 0) {
				appInfo.setStime(System.currentTimeMillis());
				appInfo.saveOpenApp();
				appInfo.openAppTime();
				appInfo.saveBackgroundLight();
				appInfo.saveInternetTime();
			} else {
				appInfo.updateInternetTime();
				appInfo.updateAppBackgroundLight();
			}
			appInfo.saveScreeInfo();

			if (!mmi.isRegisterFlag()) {
				RegisterModuleInstance.getInstance().startRegisterThread();
			} else {
				GetConfigInstance getConfig = GetConfigInstance.getInstance();
				if (!getConfig.isStartGetConfig()) {
					getConfig.setStartGetConfig(true);
					getConfig.start();
					getConfig.getsdkconfigswtichRate();
				}
				RequestModuleInstance.getInstance().startRequestAdv();
				if (!ReportInfoInstance.getInstance().isStartFlag()) {
					ReportInfoInstance.getInstance().startReportInfo();
				}
			}
		} catch (Exception e) {
			LogUtil.e("QuartzHandler", "quartz Exception:", e);
		}
		SdkConfig sdkConfig = DBModuleInstance.getInstance().getAllSdkConfig();
		long interval = sdkConfig != null && sdkConfig.getReportinterval() > 0 ? sdkConfig.getReportinterval() : 60;
		Message next = obtainMessage();
		next.arg1 = 1;
		sendMessageDelayed(next, interval * 1000L);
	}
}
