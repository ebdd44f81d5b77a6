package com.nd.diandong.mainmodule.databaseModule;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 任务数据的处理线程，与StatDataHandlerInstance、AppInfoHandlerInstance一同启动和停止
 */
public class TaskAdvHandlerInstance {

	public static TaskAdvHandlerInstance taskAdvInstance = new TaskAdvHandlerInstance();

	private HandlerThread handlerThread;

	private Looper looper;

	private TaskAdvHandlerInstance() {
	}

	public static TaskAdvHandlerInstance getInstance() {
		return taskAdvInstance;
	}

	public void start() {
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
		looper = handlerThread.getLooper();
	}

	public void stop() {
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}
}
