/*
 * Schedules planned-ad tasks on a dedicated background HandlerThread. startTask measures each task
 * against today's midnight. Tasks already past their start go straight into the timer list kept by
 * MainModuleInstance and get an end message. Other tasks get a delayed message tagged arg1 = 1,
 * and stopTaskAdvTimer sends the end message tagged arg1 = 2. stop quits the looper all these
 * messages are queued on.
 */
package com.nd.diandong.mainmodule.advModule;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 广告计划任务处理器
 * 
 */
public class AdvScheduleHandler {

	private HandlerThread thread = null;
	private Looper looper;

	private TaskAdvHandler handler;

	public AdvScheduleHandler() {

		// The thread must be started before getLooper, which blocks until the thread's looper
		// exists; the handler then processes every delayed message on that thread.
		thread = new HandlerThread("handler_thread");
		thread.start();
		looper = thread.getLooper();
		handler = new TaskAdvHandler(this, looper);

	}

	/**
	 * Appends the task to the shared timer list, creating one when MainModuleInstance holds none,
	 * writes it back and then schedules the task's end message.
	 */
	public void addTaskList(TaskAdv advTask) {
		
		MainModuleInstance instance = MainModuleInstance.getInstance();		
		
		List<TaskAdv> taskList = instance.getTaskAdvTimer();
		
		if(taskList == null){		
			taskList = new ArrayList<TaskAdv>();
		}
		
		taskList.add(advTask);
		
		instance.setTaskAdvTimer(taskList);
		
		stopTaskAdvTimer(advTask);
	}
	
	public void removeTaskList(TaskAdv advTask) {
		
		MainModuleInstance instance = MainModuleInstance.getInstance();		
		
		List<TaskAdv> taskList = instance.getTaskAdvTimer();
		
		if(taskList != null){			
			taskList.remove(advTask);
		}
		
		instance.setTaskAdvTimer(taskList);
	}
	
	public void startTask(TaskAdv advTask) {

		// 将时、分、秒、毫秒清零
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// Both bounds in the test below are strict, so a task whose pstime or petime equals
		// midnight exactly is skipped.
		long todayStart = cal.getTimeInMillis();

		// 只处理介于计划任务开始时间与结束时间之间的任务
		if (todayStart < advTask.getPetime()
				&& todayStart > advTask.getPstime()) {
			
			// 判断当前时间是否已超过计划开始时间加上广告开始时间
			if (System.currentTimeMillis() > (advTask.getPstime() + advTask.getStime())) {

				// 直接加入计时任务列表
				MainModuleInstance instance = MainModuleInstance.getInstance();
				
				List<TaskAdv> taskList = instance.getTaskAdvTimer();
				
				if(taskList == null){		
					taskList = new ArrayList<TaskAdv>();
				}
				
				taskList.add(advTask);
				
				instance.setTaskAdvTimer(taskList);
				
				stopTaskAdvTimer(advTask);

			} else {
				Message message = Message.obtain();
				Bundle b = new Bundle();
				b.putSerializable("taskAdv", advTask);
				message.setData(b);
				message.arg1 = 1;
				// Delay is midnight plus stime minus now; e.g. stime 32,400,000 checked at 08:00
				// gives 32,400,000 − 28,800,000 = 3,600,000 ms.
				handler.sendMessageDelayed(message, todayStart
						+ advTask.getStime() - System.currentTimeMillis());
			}
		}

	}
	
	/**
	 * 关闭handler
	 */
	public void stop() {	

		// The null check makes a second stop call a no-op.
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

	/**
	 * 任务广告完成计时器
	 */
	public void stopTaskAdvTimer(TaskAdv advTask) {

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long todayStart = cal.getTimeInMillis();
		Message message = Message.obtain();

		Bundle b = new Bundle();
		b.putSerializable("taskAdv", advTask);
		message.setData(b);
		message.arg1 = 2;
		// Once etime is already past today the delay is negative, and Handler treats it as zero,
		// so the message goes out at once.
		handler.sendMessageDelayed(message, todayStart + advTask.getEtime() - System.currentTimeMillis());

	}
}
