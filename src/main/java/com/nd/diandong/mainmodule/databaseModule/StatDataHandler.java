package com.nd.diandong.mainmodule.databaseModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * StatDataHandlerInstance的处理线程：消息1执行一次running()
 */
public class StatDataHandler extends Handler {

	private StatDataHandlerInstance instance;

	public StatDataHandler(StatDataHandlerInstance instance, Looper looper) {
		super(looper);
		this.instance = instance;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			instance.running();
		}
	}
}
