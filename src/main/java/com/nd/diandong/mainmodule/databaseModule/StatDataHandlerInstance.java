/*
 * Applies stat-data inserts and deletes on a background handler thread rather than on the caller's
 * thread. Callers enqueue single-entry maps into a bounded queue: key 1 holds comma-separated ids
 * to delete, key 2 holds a StatData to insert. start creates a HandlerThread and sends the first
 * what=1 message. Each running pass waits up to 30 seconds for one map, applies it through a
 * DBAdapter opened only when needed, then posts what=1 again while running stays true. stop
 * therefore ends the loop only after the current pass finishes.
 */
package com.nd.diandong.mainmodule.databaseModule;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StatDataHandlerInstance {
	
	private Context context;
	
	/**
	 * Created when the class loads, so the context is read from MainModuleInstance at that moment.
	 */
	public static StatDataHandlerInstance statDataInstance = new StatDataHandlerInstance();
	
	//MessageQueue消息队列
	private LinkedBlockingQueue messageQueue;
	
	/**
	 * Volatile because start and stop write it from caller threads while the handler thread reads
	 * it at the end of each pass.
	 */
	private volatile boolean running;
	
	private StatDataHandler handler;
	
	private HandlerThread handlerThread;
	private Message startMessage;
	private Looper looper;
	
	private static String logTag = "DataHandler";

	private StatDataHandlerInstance() {
		context=MainModuleInstance.getInstance().getContext();
		running = true;
		// A capacity of 10 means putMessage blocks the caller while 10 maps are already waiting.
		messageQueue = new LinkedBlockingQueue(10);
	}

	public static StatDataHandlerInstance getInstance() {
		return statDataInstance;
	}
	
	/**
	 * 添加要删除的上报过的统计数据
	 * @param ids 要删除的有统计数据的ID 逗号分隔
	 */
	public void addToDelete(String ids){
		HashMap hm = new HashMap();
		// Key 1 is the delete case in running; the ids are comma-separated.
		hm.put(1, ids);
		putMessage(hm);
	}
	
	/**
	 * 统计数据添加到数据库
	 * @param statData
	 */
	public void addToInsert(StatData statData){
		HashMap hm = new HashMap();
		// Key 2 is the insert case in running.
		hm.put(2, statData);
		putMessage(hm);
	}

	public void exitLooper() {
		// Only the looper from the latest start is quit here. The field is then cleared, so a
		// second call does nothing.
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

	public HashMap getMessageQueue() {
		HashMap hm = null;
		try {
			// Waits at most 30 seconds for a message. Null comes back on timeout or interruption,
			// and running treats that as a pass with nothing to do.
			hm = (HashMap) messageQueue.poll(30, TimeUnit.SECONDS);
		} catch (Exception ex) {
			LogUtil.d(logTag, "stat get MessageQueue", ex);
		}
		return hm;
	}

	public void putMessage(HashMap hm) {
		try {
			// Blocks while the queue is full. If the wait is interrupted, the exception is logged
			// and the map is not queued.
			messageQueue.put(hm);
		} catch (Exception ex) {
			LogUtil.d(logTag, "stat put MessageQueue", ex);
		}
	}
	
	/**
	 * DataHandler运行状态，如果running为true，handler执行完成后接着运行下次，
	 * 如果running为false，执行完后退出
	 */
	public void running(){
		// The handler is captured at the start of the pass so the check below can see whether
		// start replaced it meanwhile.
		StatDataHandler passHandler = handler;
		DBAdapter adapter = null;
		try {
			HashMap hm=getMessageQueue();
			if(hm!=null){
				Set entrys = hm.entrySet();
				for (Iterator i = entrys.iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					// Keys must be Integers. Any key other than 1 or 2 matches no case and is
					// skipped.
					switch((Integer)entry.getKey()){
						// delete reported stat data
						case 1:
							String ids = (String) entry.getValue();		
							// The adapter is opened on first need and shared by every entry in the
							// map; the finally block closes it even after an exception.
							if (adapter == null) {
								adapter = new DBAdapter(context);
							}
							// Builds the same bound "id in(?,...)" delete as
							// DBModuleInstance.deleteStat; for example, "2,6" gives "id in(?,?)"
							// with {"2","6"}.
							String[] idValues = splitIds(ids);
							adapter.deleteData("statData", "id in(" + inPlaceholders(idValues.length) + ")", idValues);
							break;
						// insert stat data
						case 2:
							StatData tempStatData=(StatData)entry.getValue();
							if (adapter == null) {
								adapter = new DBAdapter(context);
							}
							adapter.saveStat(tempStatData);
							break;
					}
				}			
			}
		}catch(Exception e){
			// An exception abandons the rest of this map, but control still reaches the
			// rescheduling step below.
			LogUtil.e(logTag, "statDataHandler Running Exception:", e);
		}finally{
			if (adapter != null) {
				adapter.close();
			}
		}
		
		// Posting what=1 back to the handler schedules the next pass, which keeps the loop going
		// on the handler thread. A pass whose handler a later start has replaced quits its own
		// looper.
		if (running && passHandler == handler) {
			//任务执行完后，如果需要执行Handler，调用
			Message msg=Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		} else{
			//Handler执行完后，如果不需要执行了，移除执行消息和handler线程
			passHandler.removeMessages(1);
			passHandler.getLooper().quit();
		}
	}
	
	/**
	 * 启动handler	
	 */
	public void start(){
		running = true;
		// Each call makes a fresh thread and replaces handler, looper and startMessage.
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
		// HandlerThread.getLooper waits until the new thread has prepared its looper, so the
		// handler can be built on it straight away.
		looper = handlerThread.getLooper();
		handler = new StatDataHandler(this,looper);
		startMessage = handler.obtainMessage(1);
		// This first what=1 message starts the first pass.
		startMessage.sendToTarget();
	}
	
	public void stop(){
		// Only the flag is cleared. A pass already waiting in poll can take up to 30 seconds
		// before it sees the flag and quits its looper.
		running = false;
	}
	
	/**
	 * Same rules as the copy in DBModuleInstance: null gives an empty array, and parts are
	 * comma-split and trimmed.
	 */
	private static String[] splitIds(String ids) {
		String[] values = ids == null ? new String[0] : ids.split(",");
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}
	
	/**
	 * One "?" per value, comma-joined: 2 gives "?,?" and 0 gives "".
	 */
	private static String inPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}
}
