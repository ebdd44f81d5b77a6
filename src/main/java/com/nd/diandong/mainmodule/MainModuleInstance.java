/*
 * Holds the SDK's shared mutable state as one eagerly created singleton: the context, appsec,
 * database handle, registration data, ad lists, statistics, report and resource maps, size maps
 * and lifecycle flags. Its accessors get and set fields directly, and getters return the live
 * objects, so callers change shared maps in place. Only setTaskStatMap is synchronized, and it
 * merges rather than replaces.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.diandong.android.entity.Register;
import com.nd.diandong.mainmodule.advModule.AdvScheduleHandler;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MainModuleInstance {
	private static MainModuleInstance instance=new MainModuleInstance();
	private boolean registerFlag;
	private Context context;
	private AdvScheduleHandler advHandler;
	private ConcurrentHashMap taskStatMap=new ConcurrentHashMap(100);
	/**
	 * Starts at 10 until a caller sets another value.
	 */
	private int tryRegisterNum=10;
	private boolean debug=false;
	private SQLiteDatabase db=null;
	private List taskAdvList;
	private Register register;
	private String appsec;
	private List selfAdvList;
	private List thirdAdvList;
	private List taskAdvTimer;
	
	/**
	 * Set true by MainModule.destory and back to false by MainModule.start.
	 */
	private boolean destoryFlag=false;
	
	private ConcurrentHashMap reportMap=new ConcurrentHashMap(100);
	/**
	 * Cleared by MainModule.destory.
	 */
	private boolean sendAppInfoFlag=false;
	private ConcurrentHashMap resourceMap=new ConcurrentHashMap(100);
	/**
	 * Size numbers that MainModule.requestAd has already asked the request module for; null until
	 * the first such request.
	 */
	private HashMap sizeNoMap;
	/**
	 * Cache that MainModule.getSizeNO builds, from size number to "width,height"; null until
	 * built.
	 */
	private HashMap sizeNoHashMap;
	private int sdkconfigswitchadrate;
	
	
	private MainModuleInstance() {

	}

	public static MainModuleInstance getInstance() {
		
		return instance;
	}
	
	public AdvScheduleHandler getAdvHandler() {
		return advHandler;
	}

	public String getAppsec() {
		return appsec;
	}

	public Context getContext() {
		return context;
	}

	public SQLiteDatabase getDb() {
		return db;
	}
	
	public Register getRegister() {
		return register;
	}
	
	public ConcurrentHashMap getReportMap() {
		return reportMap;
	}


	public ConcurrentHashMap getResourceMap() {
		return resourceMap;
	}

	public List getSelfAdvList() {
		return selfAdvList;
	}
	
	public HashMap getSizeNoHashMap() {
		return sizeNoHashMap;
	}
	
	public HashMap getSizeNoMap() {
		return sizeNoMap;
	}
	
	public List getTaskAdvList() {
		return taskAdvList;
	}

	public List getTaskAdvTimer() {
		return taskAdvTimer;
	}
	public ConcurrentHashMap getTaskStatMap() {
		return taskStatMap;
	}

	public List getThirdAdvList() {
		return thirdAdvList;
	}

	public int getTryRegisterNum() {
		return tryRegisterNum;
	}
	
	public int getsdkconfigswitchadrate() {
		return sdkconfigswitchadrate;
	}

	public boolean isDebug() {
		return debug;
	}


	public boolean isDestoryFlag() {
		return destoryFlag;
	}

	public boolean isRegisterFlag() {
		return registerFlag;
	}

	public boolean isSendAppInfoFlag() {
		return sendAppInfoFlag;
	}

	public void setAdvHandler(AdvScheduleHandler advHandler) {
		this.advHandler = advHandler;
	}

	public void setAppsec(String appsec) {
		this.appsec = appsec;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
	
	public void setDebug(boolean isdebug) {
		this.debug = isdebug;
	}

	public void setDestoryFlag(boolean destoryFlag) {
		this.destoryFlag = destoryFlag;
	}
	
	public void setRegister(Register register) {
		this.register = register;
	}

	public void setRegisterFlag(boolean isRegister) {
		this.registerFlag = isRegister;
	}

	public void setReportMap(ConcurrentHashMap reportMap) {
		this.reportMap = reportMap;
	}

	
	
	public void setResourceMap(ConcurrentHashMap resourceMap) {
		this.resourceMap = resourceMap;
	}

	public void setSelfAdvList(List selfAdvList) {
		this.selfAdvList = selfAdvList;
	}

	public void setSendAppInfoFlag(boolean sendAppInfoFlag) {
		this.sendAppInfoFlag = sendAppInfoFlag;
	}
	
	public void setSizeNoHashMap(HashMap sizeNoHashMap) {
		this.sizeNoHashMap = sizeNoHashMap;
	}
	
	public void setSizeNoMap(HashMap sizeNoMap) {
		this.sizeNoMap = sizeNoMap;
	}
	
	public void setTaskAdvList(List taskAdvList) {
		this.taskAdvList = taskAdvList;
	}
	
	
	public void setTaskAdvTimer(List taskAdvTimer) {
		this.taskAdvTimer = taskAdvTimer;
	}
	
	/**
	 * Adds the incoming entries to the existing map, so earlier entries remain. The field starts
	 * non-null and is replaced only when it is null, so calls merge. ConcurrentHashMap.putAll
	 * rejects a null argument.
	 */
	public synchronized void setTaskStatMap(ConcurrentHashMap taskStatMap) {
		if(this.taskStatMap!=null){
			this.taskStatMap.putAll(taskStatMap);
		}else{
			this.taskStatMap = taskStatMap;
		}
			
	}
	
	public void setThirdAdvList(List thirdAdvList) {
		this.thirdAdvList = thirdAdvList;
	}
	
	public void setTryRegisterNum(int tryRegisterNum) {
		this.tryRegisterNum = tryRegisterNum;
	}
	public void setsdkconfigswitchadrate(int switchadrate) {
		this.sdkconfigswitchadrate = switchadrate;
	}
}
