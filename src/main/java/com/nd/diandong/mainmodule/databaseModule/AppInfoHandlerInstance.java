/*
 * Queues app-info database changes and applies them on a background HandlerThread. addToDelete,
 * addToInsert and addToUpdate each wrap one payload in a one-entry map keyed 1, 2 or 3 and put it
 * on a bounded queue. start() creates the thread, its looper and an AppInfoHandler given this
 * instance, then sends message what=1. Each pass of running() takes at most one map, applies it to
 * the appinfo table through a DBAdapter, and sends what=1 again until stop() is called.
 */
package com.nd.diandong.mainmodule.databaseModule;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppInfoHandlerInstance {
	
	public static AppInfoHandlerInstance appInfoInstance = new AppInfoHandlerInstance();
	private Message pendingMessage;
	static String logTag = "DataHandler";
	private HandlerThread handlerThread;
	private Looper looper;
	private volatile boolean keepRunning= true;
	private AppInfoHandler handler;
	/**
	 * Holds at most 10 pending maps; putMessage blocks its caller while the queue is full.
	 */
	private LinkedBlockingQueue messageQueue = new LinkedBlockingQueue(10);
	/**
	 * Read once when the singleton is built, so it is whatever context MainModuleInstance held
	 * then; a later context is not picked up.
	 */
	private Context context = MainModuleInstance.getInstance().getContext();
	
	public static AppInfoHandlerInstance getInstance(){
		return appInfoInstance;
	}
	
	private AppInfoHandlerInstance(){
	}
	
	public void addToDelete(String[] appIds){
		HashMap messageMap = new HashMap();
		messageMap.put(1, appIds);
		putMessage(messageMap);
	}
	
	public void addToInsert(AppInfo appInfo){
		HashMap messageMap = new HashMap();
		messageMap.put(2, appInfo);
		putMessage(messageMap);
	}
	
	public void addToUpdate(AppInfo appInfo){
		HashMap messageMap = new HashMap();
		messageMap.put(3, appInfo);
		putMessage(messageMap);
	}
	
	public void exitLooper(){
			if (looper != null) {
				looper.quit();
				looper = null;
			}
	}
	
	public HashMap getMessageQueue(){
		HashMap messageMap = null;
		try {
			// Waits up to 30 seconds and returns null if nothing arrives, which running treats as
			// an empty pass.
			messageMap = (HashMap)messageQueue.poll(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			LogUtil.d(logTag, "stat get MessageQueue", e);
		}
		return messageMap;
	}
	
	public void putMessage(HashMap messageMap){
		try {
			messageQueue.put(messageMap);
		} catch (Exception e) {
			LogUtil.d(logTag, "stat put MessageQueue", e);
		}
	}
	
	public void running(){
		// Captured before the blocking poll, so the check at the end can see whether start()
		// installed a newer handler meanwhile.
		AppInfoHandler passHandler = handler;
		DBAdapter dbAdapter = null;
		try {
			HashMap messageMap = getMessageQueue();
			if(null != messageMap){
				Iterator iterator = messageMap.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry entry = (Map.Entry)iterator.next();
					// Keys match the add methods: 1 deletes with id=? bound to the String array, 2
					// saves an AppInfo, and 3 updates appinfo with the AppInfo's own values and
					// where clause.
					switch((Integer)entry.getKey()){
					case 1:
						// The adapter opens only when a map arrives and closes in finally, so an
						// idle 30-second pass opens no database.
						if(null == dbAdapter){
							dbAdapter = new DBAdapter(context);
						}
						dbAdapter.deleteData("appinfo", 
						"id=?", (String[])entry.getValue());
						break;
					case 2:
						if(null == dbAdapter){
							dbAdapter = new DBAdapter(context);
						}
						dbAdapter.saveAppInfo((AppInfo)entry.getValue());
						break;
					case 3:
						if(null == dbAdapter){
							dbAdapter = new DBAdapter(context);
						}
						AppInfo temp = (AppInfo)entry.getValue();
						dbAdapter.updateTable("appinfo", temp.getValues(), temp.getWheres(), temp.getWhereValues());
						break;
					}
				}
			}
		}catch (Exception e) {
			LogUtil.e(logTag, "statDataHandler Running Exception:", e);
		}finally{
			if(null != dbAdapter){
				dbAdapter.close();
			}
		}
		// Sending what=1 again keeps the loop going. After stop(), the next pass quits the looper,
		// so stopping can take up to one 30-second poll; so does a pass whose handler a later
		// start has replaced.
		if(keepRunning && passHandler == handler){
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);
		}else{
			passHandler.removeMessages(1);
			passHandler.getLooper().quit();
		}
		
	}
	
	public void start(){
		keepRunning = true;
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new AppInfoHandler(this, looper);
		pendingMessage = handler.obtainMessage(1);
		pendingMessage.sendToTarget();
	}
	
	public void stop(){
		keepRunning = false;
	}
}
