package com.nd.diandong.mainmodule.databaseModule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.android.entity.Register;
import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.android.entity.SizeNO;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库读写。SDK的各个线程共用MainModuleInstance中打开的同一个数据库DBInfo.DATABASE_NAME
 */
public class DBAdapter {

	private static final String[] CREATE_TABLES = { DBInfo.REGISTER_TABLE, DBInfo.STATDATA_TABLE, DBInfo.TASKADV_TABLE,
			DBInfo.XMLPATH_TABLE, DBInfo.RESOURCE_TABLE, DBInfo.SDKCONFIG, DBInfo.APPINFO, DBInfo.SIZENO };

	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		synchronized (DBAdapter.class) {
			MainModuleInstance m = MainModuleInstance.getInstance();
			db = m.getDb();
			if (db == null || !db.isOpen()) {
				db = context.openOrCreateDatabase(DBInfo.DATABASE_NAME, Context.MODE_PRIVATE, null);
				m.setDb(db);
			}
		}
	}

	/**
	 * 共用的数据库保持打开，供其他线程继续使用
	 */
	public void close() {
	}

	public boolean existTable(String tableName) {
		return count("select count(*) from sqlite_master where type='table' and name=?", new String[] { tableName }) > 0;
	}

	/**
	 * 执行DBInfo中该表的建表语句
	 */
	public void createTable(String tableName) {
		for (String sql : CREATE_TABLES) {
			if (sql.replace(" (", "(").startsWith("CREATE TABLE " + tableName + "(")) {
				db.execSQL(sql);
			}
		}
	}

	/**
	 * 执行给定的count查询，返回第一列的值
	 */
	public int countData(String sql) {
		return count(sql, null);
	}

	private int count(String sql, String[] values) {
		Cursor c = db.rawQuery(sql, values);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void deleteData(String tableName, String wheres, String[] whereValues) {
		db.delete(tableName, wheres, whereValues);
	}

	public void updateTable(String tableName, ContentValues cv, String wheres, String[] whereValues) {
		db.update(tableName, cv, wheres, whereValues);
	}

	private static int intOf(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static long longOf(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private static String stringOf(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	public List loadAppInfo() {
		List list = new ArrayList();
		Cursor c = db.query("appinfo", null, null, null, null, null, null);
		while (c.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setId(intOf(c, "id"));
			appInfo.setEventtype(intOf(c, "eventtype"));
			appInfo.setStime(longOf(c, "stime"));
			appInfo.setLasttime(longOf(c, "lasttime"));
			appInfo.setCount(intOf(c, "count"));
			list.add(appInfo);
		}
		c.close();
		return list;
	}

	public Register loadRegister() {
		Register register = null;
		Cursor c = db.query("register", null, null, null, null, null, null);
		if (c.moveToFirst()) {
			register = new Register();
			register.setId(intOf(c, "id"));
			register.setAndroidId(stringOf(c, "android_id"));
			register.setDrivesId(stringOf(c, "drives_id"));
			register.setDistributorId(stringOf(c, "distributorid"));
			register.setSec(stringOf(c, "sec"));
			register.setRegister_time(longOf(c, "register_time"));
		}
		c.close();
		return register;
	}

	public SdkConfig loadSdkConfig() {
		SdkConfig sdkConfig = null;
		Cursor c = db.query("sdkconfig", null, null, null, null, null, null);
		if (c.moveToFirst()) {
			sdkConfig = new SdkConfig();
			sdkConfig.setId(intOf(c, "id"));
			sdkConfig.setSdkfeature(intOf(c, "sdkfeature"));
			sdkConfig.setSwitchadrate(intOf(c, "switchadrate"));
			sdkConfig.setEnteradinterval(intOf(c, "enteradinterval"));
			sdkConfig.setReportinterval(intOf(c, "reportinterval"));
			sdkConfig.setAcquireinterval(intOf(c, "acquireinterval"));
			sdkConfig.setOp(intOf(c, "op"));
			sdkConfig.setName(stringOf(c, "name"));
			sdkConfig.setFileId(intOf(c, "fileId"));
			sdkConfig.setInsertDate(longOf(c, "insertDate"));
		}
		c.close();
		return sdkConfig;
	}

	public List loadSizeNO() {
		List list = new ArrayList();
		Cursor c = db.query("sizeno", null, null, null, null, null, null);
		while (c.moveToNext()) {
			SizeNO sizeNO = new SizeNO();
			sizeNO.setId(intOf(c, "id"));
			sizeNO.setSizeno(intOf(c, "sizeno"));
			sizeNO.setWidth(intOf(c, "width"));
			sizeNO.setHeight(intOf(c, "height"));
			list.add(sizeNO);
		}
		c.close();
		return list;
	}

	public List loadStat(String wheres, String[] whereValues) {
		List list = new ArrayList();
		Cursor c = db.query("statdata", null, wheres, whereValues, null, null, null);
		while (c.moveToNext()) {
			StatData statData = new StatData();
			statData.setId(intOf(c, "id"));
			statData.setTid(stringOf(c, "tid"));
			statData.setShowType(intOf(c, "show_type"));
			statData.setShowTime(longOf(c, "shwo_time"));
			statData.setShowEndTime(longOf(c, "show_endtime"));
			statData.setShowCount(intOf(c, "show_count"));
			statData.setClickCount(intOf(c, "click_count"));
			statData.setClickTime(longOf(c, "click_time"));
			list.add(statData);
		}
		c.close();
		return list;
	}

	/**
	 * where为列条件如"tid="，value为其值；where为null时取全部
	 */
	public List loadTaskAdv(String where, String value) {
		List list = new ArrayList();
		Cursor c = where == null ? db.query("taskadv", null, null, null, null, null, null)
				: db.query("taskadv", null, where + "?", new String[] { value }, null, null, null);
		while (c.moveToNext()) {
			TaskAdv taskAdv = new TaskAdv();
			taskAdv.setId(intOf(c, "id"));
			taskAdv.setAppId(stringOf(c, "app_id"));
			taskAdv.setTid(stringOf(c, "tid"));
			taskAdv.setApplimit(intOf(c, "applimit"));
			taskAdv.setPriValue(intOf(c, "pri_value"));
			taskAdv.setPstime(longOf(c, "pstime"));
			taskAdv.setPetime(longOf(c, "petime"));
			taskAdv.setStime(longOf(c, "stime"));
			taskAdv.setEtime(longOf(c, "etime"));
			taskAdv.setViewCount(intOf(c, "viewCount"));
			taskAdv.setTitle(stringOf(c, "title"));
			taskAdv.setShowType(intOf(c, "shwo_type"));
			taskAdv.setFeetype(intOf(c, "feetype"));
			taskAdv.setShowtime(longOf(c, "showtime"));
			taskAdv.setUid(stringOf(c, "uid"));
			list.add(taskAdv);
		}
		c.close();
		return list;
	}

	public ArrayList<ResourceAdv> loadResourceAdv(String wheres, String[] whereValues) {
		ArrayList<ResourceAdv> list = new ArrayList<ResourceAdv>();
		Cursor c = db.query("resourceadv", null, wheres, whereValues, null, null, null);
		while (c.moveToNext()) {
			ResourceAdv resourceAdv = new ResourceAdv();
			resourceAdv.setId(intOf(c, "id"));
			resourceAdv.setTaskId(stringOf(c, "tid"));
			resourceAdv.setImagePath(stringOf(c, "image_path"));
			resourceAdv.setClickUrl(stringOf(c, "click_url"));
			resourceAdv.setResType(intOf(c, "res_type"));
			resourceAdv.setWidth(intOf(c, "width"));
			resourceAdv.setHeight(intOf(c, "height"));
			resourceAdv.setAnimation(intOf(c, "animation"));
			resourceAdv.setSize(intOf(c, "size"));
			resourceAdv.setPosition(intOf(c, "position"));
			resourceAdv.setAdtext(stringOf(c, "adtext"));
			list.add(resourceAdv);
		}
		c.close();
		return list;
	}

	/**
	 * 已保存的广告列表xml文件路径
	 */
	public List loadXmlPath() {
		List list = new ArrayList();
		Cursor c = db.query("xmlpath", null, null, null, null, null, null);
		while (c.moveToNext()) {
			list.add(stringOf(c, "xml_path"));
		}
		c.close();
		return list;
	}

	public void saveAppInfo(AppInfo appInfo) {
		ContentValues cv = new ContentValues();
		cv.put("eventtype", appInfo.getEventtype());
		cv.put("stime", appInfo.getStime());
		cv.put("lasttime", appInfo.getLasttime());
		cv.put("count", appInfo.getCount());
		db.insert("appinfo", null, cv);
	}

	public boolean saveRegister(Register register) {
		ContentValues cv = new ContentValues();
		cv.put("android_id", register.getAndroidId());
		cv.put("drives_id", register.getDrivesId());
		cv.put("distributorid", register.getDistributorId());
		cv.put("sec", register.getSec());
		cv.put("register_time", register.getRegister_time());
		long id = db.insert("register", null, cv);
		register.setId((int) id);
		return id != -1;
	}

	public void saveSdkConfig(SdkConfig sdkConfig) {
		ContentValues cv = new ContentValues();
		cv.put("sdkfeature", sdkConfig.getSdkfeature());
		cv.put("switchadrate", sdkConfig.getSwitchadrate());
		cv.put("enteradinterval", sdkConfig.getEnteradinterval());
		cv.put("reportinterval", sdkConfig.getReportinterval());
		cv.put("acquireinterval", sdkConfig.getAcquireinterval());
		cv.put("op", sdkConfig.getOp());
		cv.put("name", sdkConfig.getName());
		cv.put("fileId", sdkConfig.getFileId());
		cv.put("insertDate", sdkConfig.getInsertDate());
		db.insert("sdkconfig", null, cv);
	}

	public void saveSizeNOConfig(SizeNO sizeNO) {
		ContentValues cv = new ContentValues();
		cv.put("sizeno", sizeNO.getSizeno());
		cv.put("width", sizeNO.getWidth());
		cv.put("height", sizeNO.getHeight());
		db.insert("sizeno", null, cv);
	}

	public void saveStat(StatData statData) {
		ContentValues cv = new ContentValues();
		cv.put("tid", statData.getTid());
		cv.put("show_type", statData.getShowType());
		cv.put("shwo_time", statData.getShowTime());
		cv.put("show_endtime", statData.getShowEndTime());
		cv.put("show_count", statData.getShowCount());
		cv.put("click_count", statData.getClickCount());
		cv.put("click_time", statData.getClickTime());
		db.insert("statdata", null, cv);
	}

	public void saveTaskAdv(TaskAdv taskAdv) {
		ContentValues cv = new ContentValues();
		cv.put("app_id", taskAdv.getAppId());
		cv.put("tid", taskAdv.getTid());
		cv.put("applimit", taskAdv.getApplimit());
		cv.put("pri_value", taskAdv.getPriValue());
		cv.put("pstime", taskAdv.getPstime());
		cv.put("petime", taskAdv.getPetime());
		cv.put("stime", taskAdv.getStime());
		cv.put("etime", taskAdv.getEtime());
		cv.put("viewCount", taskAdv.getViewCount());
		cv.put("title", taskAdv.getTitle());
		cv.put("shwo_type", taskAdv.getShowType());
		cv.put("feetype", taskAdv.getFeetype());
		cv.put("showtime", taskAdv.getShowtime());
		cv.put("uid", taskAdv.getUid());
		db.insert("taskadv", null, cv);
	}

	public void saveTaskResource(ResourceAdv resourceAdv) {
		ContentValues cv = new ContentValues();
		cv.put("tid", resourceAdv.getTaskId());
		cv.put("image_path", resourceAdv.getImagePath());
		cv.put("click_url", resourceAdv.getClickUrl());
		cv.put("res_type", resourceAdv.getResType());
		cv.put("width", resourceAdv.getWidth());
		cv.put("height", resourceAdv.getHeight());
		cv.put("animation", resourceAdv.getAnimation());
		cv.put("size", resourceAdv.getSize());
		cv.put("position", resourceAdv.getPosition());
		cv.put("adtext", resourceAdv.getAdtext());
		db.insert("resourceadv", null, cv);
	}

	public void saveXmlPath(String xmlPath) {
		ContentValues cv = new ContentValues();
		cv.put("xml_path", xmlPath);
		db.insert("xmlpath", null, cv);
	}
}
