/*
 * Persists and reads the SDK's local tables (register, stat data, task ads, resources, XML paths,
 * SDK config, app info, size numbers) through DBAdapter. Each method opens its own adapter, does
 * one read, write or delete, and closes it again. Most methods first check MainModuleInstance's
 * destroy flag and do nothing when it is set: they return an empty list, null or 0. checkDatabase
 * creates any table that is missing. Id-list deletes turn a comma-separated string into bound
 * arguments through splitIds and inPlaceholders, and never paste the ids into the SQL.
 */
package com.nd.diandong.mainmodule.databaseModule;

import android.content.ContentValues;
import android.content.Context;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.android.entity.Register;
import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.android.entity.SizeNO;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBModuleInstance {
	
	private Context context;	
	
	/**
	 * Created eagerly when the class loads, so the constructor reads MainModuleInstance's context
	 * at that moment. The stored context is never refreshed afterwards.
	 */
	private static DBModuleInstance instance=new DBModuleInstance();
	
	public static DBModuleInstance getInstance() {
		return instance;
	}

	public DBModuleInstance(){
		context=MainModuleInstance.getInstance().getContext();
	}
	
	/**
	 * Returns false when the register table had to be created or when any step threw; otherwise it
	 * returns true. An existing table is left as it is.
	 */
	public boolean checkDatabase() {
		boolean returnValue = true;
		try {
			MainModuleInstance m = MainModuleInstance.getInstance();

			DBAdapter adapter = new DBAdapter(context);
			// A missing register table also clears the register flag on MainModuleInstance before
			// the table is created.
			if(!adapter.existTable("register")){
				m.setRegisterFlag(false);
				adapter.createTable("register");
				adapter.close();
				returnValue = false;
			}
			
			adapter = new DBAdapter(context);
			if (!adapter.existTable("statdata")) {			
				adapter.createTable("statdata");
				adapter.close();
			}
			adapter = new DBAdapter(context);
			if (!adapter.existTable("taskadv")) {			
				adapter.createTable("taskadv");
				adapter.close();
			}
			adapter = new DBAdapter(context);
			if (!adapter.existTable("xmlpath")) {			
				adapter.createTable("xmlpath");
				adapter.close();
			}
			adapter = new DBAdapter(context);
			if (!adapter.existTable("resourceadv")) {			
				adapter.createTable("resourceadv");
				adapter.close();
			}
			adapter = new DBAdapter(context);
			if (!adapter.existTable("sdkconfig")) {			
				adapter.createTable("sdkconfig");
				adapter.close();
			}
			adapter = new DBAdapter(context);
			if (!adapter.existTable("appinfo")) {			
				adapter.createTable("appinfo");
				adapter.close();
			}
			adapter = new DBAdapter(context);
			if (!adapter.existTable("sizeno")) {			
				adapter.createTable("sizeno");
				adapter.close();
			}
		} catch (Exception e) {
			// An exception skips all remaining table checks, and the method reports false.
			LogUtil.e("DBModuleInstance", "checkData", e);
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * 
	 * 检查数据库是否有数据
	 * @return
	 */
	public boolean checkHaveSdkconfig() {
		// Unlike checkSdkconfig, this reads the config directly, without the destroy-flag check or
		// the table-existence check.
		DBAdapter adapter = new DBAdapter(context);
		SdkConfig sdkConfigDB=adapter.loadSdkConfig();
		if(sdkConfigDB==null){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 检查数据库是否有配置文件
	 * @return
	 */
	public boolean checkSdkconfig() {
		// Goes through getAllSdkConfig, so it also returns false when the destroy flag is set or
		// the sdkconfig table does not exist.
		SdkConfig sdkConfigDB=getAllSdkConfig();
		if(sdkConfigDB==null){
			return false;
		}else{
			return true;
		}
	}

	public int countData(String tableName) {
		MainModuleInstance m = MainModuleInstance.getInstance();
		int returnValue = 0;
		// When the destroy flag is set the result is 0, which cannot be told apart from an empty
		// table.
		if(!m.isDestoryFlag()){
			DBAdapter adapter = new DBAdapter(context);
			returnValue = adapter.countData(tableName);
			adapter.close();
		}
		return returnValue;
	}
	
	/**
	 * 删除已安装list中的app
	 * @param executeList
	 */
	public void deleteAppInfo(List executeList){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// Every element must be an AppInfo, or the cast throws. One adapter serves all the
			// deletes, one row per element.
			Iterator it = executeList.iterator();
			while (it.hasNext()) {
				AppInfo appInfo = (AppInfo) it.next();
				// The id is bound as text; for example, id 7 gives "id=?" with {"7"}.
				adapter.deleteData("appinfo", "id=?", 
						new String[] { Integer.toString(appInfo.getId())});
			}
			adapter.close();
		}
	}
	
	/**
	 * 删除D数据库中register表
	 */
	public void deleteRegister(){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// No where clause or arguments are passed, so this delete is not filtered by any
			// condition.
			adapter.deleteData("register", null, null);
			adapter.close();
		}
	}
	
	/**
	 * 删除上传成功的统计数据
	 * @param ids
	 */
	public void deleteStat(String ids){
		LogUtil.e("DBModuleInstance", "从数据库删除汇报过的数据！！！");
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// For example, "3, 5,9" becomes {"3","5","9"} and the clause "id in(?,?,?)".
			String[] idValues = splitIds(ids);
			adapter.deleteData("statData", "id in(" + inPlaceholders(idValues.length) + ")", idValues);
			adapter.close();
		}
	}
	
	/**
	 * Splits on commas and trims each part. Null gives an empty array, "" gives {""}, and trailing
	 * commas produce no element, so "1,2," gives {"1","2"}. Duplicates are kept.
	 */
	private static String[] splitIds(String ids) {
		String[] values = ids == null ? new String[0] : ids.split(",");
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}
	
	/**
	 * Builds one "?" per value, joined by commas: 3 gives "?,?,?" and 0 gives "".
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
	
	/**
	 * 删除执行完毕任务
	 * @param tids
	 */
	public void deleteTask(String tids){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			String[] tidValues = splitIds(tids);
			// The same clause and values are applied to both tables, so the resource rows of each
			// listed task are removed with it. For example, "4,8" deletes tid 4 and tid 8 from
			// taskadv and from resourceadv.
			String where = "tid in(" + inPlaceholders(tidValues.length) + ")";
			adapter.deleteData("taskadv", where, tidValues);
			adapter.deleteData("resourceadv", where, tidValues);
			adapter.close();
		}
	}
	
	/**
	 * 从上报完成后的list中删除任务，同时也需要删掉resouc 
	 * @param tids
	 */
	public void deleteTaskFromReport(String tids){
		// Runs the same pair of deletes as deleteTask.
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			String[] tidValues = splitIds(tids);
			String where = "tid in(" + inPlaceholders(tidValues.length) + ")";
			adapter.deleteData("taskadv", where, tidValues);
			adapter.deleteData("resourceadv", where, tidValues);
			adapter.close();
		}
	}
	
	/**
	 * The caller supplies the raw where clause and its values; they are passed through unchanged.
	 */
	public void deleteXmlPath(String wheres,String [] whereValues){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			adapter.deleteData("xmlpath", wheres, whereValues);
			adapter.close();
		}
	}
	
	/**
	 * 从数据库获取所有已安装的应用程序数据
	 * @return
	 */
	public List getAllAppInfo(){
		List array = new ArrayList();
		// The empty list is replaced only when the flag is clear, in which case the caller gets
		// whatever loadAppInfo returns.
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			array = adapter.loadAppInfo();
			adapter.close();
		}
		return array;
	}
	
	public SdkConfig getAllSdkConfig(){
		SdkConfig array = null;
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// The table is checked before reading. The result stays null when the flag is set,
			// when the table is missing, or when loadSdkConfig yields null.
			if(adapter.existTable("sdkconfig")){
				array = adapter.loadSdkConfig();
			}
			adapter.close();
		}
		return array;
	}
	
	public List getAllSizeNO(){
		List array = new ArrayList();
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// When the sizeno table is missing, the empty list is returned.
			if(adapter.existTable("sizeno")){
				array = adapter.loadSizeNO();
			}
			
			adapter.close();
		}
		return array;
	}
	
	/**
	 * 获取task数据表中所有的数据条数
	 * @return
	 */
	public int getTaskNum(){
		int returnValue=0;
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter;
			try{
				adapter = new DBAdapter(context);
				// Counts by loading every task row and taking the list size. Any exception is
				// logged and the count stays 0.
				List taskAdvs = adapter.loadTaskAdv(null, null);
				returnValue=taskAdvs.size();
				adapter.close();
			}catch(Exception e){
				LogUtil.e("DBModuleInstance", "EXCEPTION:", e);
			}
		}
		return returnValue;
	}
	
	public void isDevicesRegister(){
		MainModuleInstance m=MainModuleInstance.getInstance();
		// Runs regardless of the destroy flag.
		DBAdapter adapter = new DBAdapter(context);
		Register register = adapter.loadRegister();
		// Only a register with an id above 0 counts as registered. Null, or an id of 0 or less,
		// clears the flag but leaves any register already stored on MainModuleInstance in place.
		if ((register != null) && (register.getId() > 0)) {
			m.setRegister(register);
			m.setRegisterFlag(true);
		} else {
			m.setRegisterFlag(false);
		}
		adapter.close();
	}
	
	public List loadAllTaskRes(){
		ArrayList<ResourceAdv> returnList=new ArrayList<ResourceAdv>();
		if(!MainModuleInstance.getInstance().isDestoryFlag()){
			DBAdapter adapter = new DBAdapter(context);
			// Null where and values are passed so every resource row is loaded.
			returnList=adapter.loadResourceAdv(null, null);
			adapter.close();
		}
		return returnList;
	}
	
	public List loadResouceByLimit(String wheres,String[] whereValue){
		ArrayList<ResourceAdv> returnList=new ArrayList<ResourceAdv>();
		if(!MainModuleInstance.getInstance().isDestoryFlag()){
			DBAdapter adapter = new DBAdapter(context);
			// The where clause and values go straight to loadResourceAdv.
			returnList=adapter.loadResourceAdv(wheres, whereValue);
			adapter.close();
		}
		return returnList;
	}
	
	/**
	 * 从数据库里获取所有统计类数据
	 * @return
	 */
	public List loadStatData(){
		List returnList = new ArrayList();
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			returnList = adapter.loadStat(null, null);
			adapter.close();
			LogUtil.d("DBModuleInstance", "======loadStatData 取出所有数据=====");
		}
		return returnList;
	}
	
	public List loadTaskAdv(){
		MainModuleInstance m = MainModuleInstance.getInstance();
		List returnList = new ArrayList();
		if (!m.isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			returnList = adapter.loadTaskAdv(null, null);
			adapter.close();
		}
		return returnList;
	}
	
	/**
	 * 从数据库获取指定ID的任务
	 * @param tid
	 * @return
	 */
	public TaskAdv loadTaskAdvByTid(String tid){
		MainModuleInstance m = MainModuleInstance.getInstance();
		TaskAdv taskAdv=null;
		if (!m.isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// Returns the first row matched, or null when the list is empty or the destroy flag is
			// set.
			List list=adapter.loadTaskAdv("tid=", tid);
			if(list.size()>0){
				taskAdv=(TaskAdv)list.get(0);
			}
		}
		return taskAdv;
	}
	
	public List loadXmlPath(){
		List returnList = new ArrayList();
		MainModuleInstance m = MainModuleInstance.getInstance();
		DBAdapter adapter = new DBAdapter(context);
		if (!m.isDestoryFlag()) {
			returnList = adapter.loadXmlPath();
			adapter.close();
		}
		return returnList;
	}
	
	/**
	 * 保存应用安装到数据库
	 * @param appInfo
	 */
	public void saveAppInfo(AppInfo appInfo){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			adapter.saveAppInfo(appInfo);
			adapter.close();
		}
	}
	
	/**
	 * 保存register到数据库
	 * @param register
	 * @return
	 */
	public boolean saveRegister(Register register){
		boolean returnValue = false;
		// Not guarded by the destroy flag. The boolean comes straight from the adapter's save.
		DBAdapter adapter = new DBAdapter(context);
		returnValue = adapter.saveRegister(register);
		adapter.close();
		return returnValue;
	}
	
	/**
	 * 保存配置到数据库sdkConfig表中
	 * @param sdkConfig
	 */
	public void saveSdkConfig(SdkConfig sdkConfig){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			adapter.saveSdkConfig(sdkConfig);
			adapter.close();
		}
	}
	
	public void saveSdkConfig(List sdkConfig){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// Saves each element in list order. Elements must be SdkConfig. Existing rows are not
			// cleared first.
			for (int i = 0; i < sdkConfig.size(); i++) {
				adapter.saveSdkConfig((SdkConfig) sdkConfig.get(i));
			}
			adapter.close();
		}
	}
	
	public void saveSizeNO(SizeNO sizeNO){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			adapter.saveSizeNOConfig(sizeNO);
			adapter.close();
		}
	}
	
	public void saveSizeNo(List sizeNo){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// Clearing sizeno first makes the list replace the table's contents; an empty list
			// leaves the table empty.
			adapter.deleteData("sizeno", null, null);
			for (int i = 0; i < sizeNo.size(); i++) {
				adapter.saveSizeNOConfig((SizeNO) sizeNo.get(i));
			}
			adapter.close();
		}
	}
	
	/**
	 * 需要保存到数据库中的信息，存到数据库中
	 * @param statData
	 */
	public void saveStat(StatData statData){
		// Writes even when the destroy flag is set.
		DBAdapter adapter = new DBAdapter(context);
		adapter.saveStat(statData);
		adapter.close();
	}
	
	public void saveTaskAndResource(List taskAdv,List resourceAdv){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// Tasks are all saved before resources, and a null list is skipped.
			if (taskAdv != null) {
				for (Iterator i = taskAdv.iterator(); i.hasNext();) {
					TaskAdv temptaskAdv = (TaskAdv) i.next();
					adapter.saveTaskAdv(temptaskAdv);
				}
			}
			if (resourceAdv != null) {
				for (Iterator i = resourceAdv.iterator(); i.hasNext();) {
					ResourceAdv tempresourceAdv = (ResourceAdv) i.next();
					adapter.saveTaskResource(tempresourceAdv);
				}
			}
			adapter.close();
		}
	}
	
	public void saveXmlPath(String xmlPath){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			adapter.saveXmlPath(xmlPath);
			adapter.close();
		}
	}
	
	public void updateAppInfo(AppInfo appInfo){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// The AppInfo supplies its own column values, where clause and where arguments.
			adapter.updateTable("appinfo", appInfo.getValues(), appInfo.getWheres(), appInfo.getWhereValues());
			adapter.close();
		}
	}
	
	public void updateTable(String tableName, ContentValues cv,String wheres,String [] whereValues){
		if (!MainModuleInstance.getInstance().isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// A generic update, passed through for any table under the destroy-flag guard.
			adapter.updateTable(tableName, cv, wheres, whereValues);
			adapter.close();
		}
	}
}
