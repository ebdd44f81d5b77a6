package com.nd.diandong.mainmodule.advModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.entity.TaskAdv;

/**
 * 计划任务广告的计时消息：arg1为1时加入计时列表，为2时移出
 */
public class TaskAdvHandler extends Handler {

	private AdvScheduleHandler scheduleHandler;

	public TaskAdvHandler(AdvScheduleHandler scheduleHandler, Looper looper) {
		super(looper);
		this.scheduleHandler = scheduleHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		TaskAdv taskAdv = (TaskAdv) msg.getData().getSerializable("taskAdv");
		if (msg.arg1 == 1) {
			scheduleHandler.addTaskList(taskAdv);
		} else if (msg.arg1 == 2) {
			scheduleHandler.removeTaskList(taskAdv);
		}
	}
}
