/*
 * Starts and stops the SDK's modules, serves the ad-size table and SDK config, turns an ad request
 * into a local ad page, and records click and show statistics. All shared state lives in the
 * MainModuleInstance singleton: initValue stores the context and appsec there, start clears the
 * destroy flag and warms the size cache, and destory sets the flag again. requestAd uses the size
 * map held there to decide whether a size has been asked for before. Statistics go to the database
 * module as StatData rows.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;

import com.nd.diandong.DianDongPlatform;
import com.nd.diandong.android.AdvObject;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.android.entity.SizeNO;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.mainmodule.advModule.ClassificatedAdvTask;
import com.nd.diandong.mainmodule.appinfo.AppInfoInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.embeded.advModule.EmbededAdvModuleInstance;
import com.nd.diandong.mainmodule.quartz.QuartzInstance;
import com.nd.diandong.mainmodule.registerModule.RegisterModuleInstance;
import com.nd.diandong.mainmodule.requestAdvModule.RequestModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainModule {
	private static final String TAG="SZJModuleImpl_mainmodule";
	private static MainModule instance;
	
	/**
	 * Created lazily on first call; this class keeps no state of its own beyond the instance.
	 */
	public static MainModule getInstance(){
		if(instance==null){
			instance=new MainModule();
		}
		return instance;
	}
	
	/**
	 * Records exit-time app data first, then stops the register thread and the scheduler. An
	 * exception in any step is logged and skips the steps after it.
	 */
	public void destory(){
		try {
			MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
			AppInfoInstance appInfoInstance = AppInfoInstance.getInstance();
			appInfoInstance.saveExitAppTime();
			appInfoInstance.updateAppBackgroundLight();
			appInfoInstance.updateInternetTime();
			mainModuleInstance.setDestoryFlag(true);
			RegisterModuleInstance registerModuleInstance = RegisterModuleInstance.getInstance();
			registerModuleInstance.stopRegister();
			registerModuleInstance.setThreadFlag(false);
			QuartzInstance quartzInstance = QuartzInstance.getInstance();
			quartzInstance.stop();
			mainModuleInstance.setSendAppInfoFlag(false);
		} catch (Exception e) {
			LogUtil.e(TAG, "destory Exception:", e);
		}
	}
	
	/**
	 * Returns a map with one key, "sizeno", that holds a second map of five config values. If the
	 * lookup throws, including a NullPointerException on a null config, the outer map comes back
	 * empty.
	 */
	public HashMap getSdkconfig(){
		HashMap resultMap = new HashMap();
		HashMap sdkconfigmap = new HashMap();
		try {
			DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
			SdkConfig sdkConfig = dbModuleInstance.getAllSdkConfig();
			sdkconfigmap.put("sdkfeature", sdkConfig.getSdkfeature());
			sdkconfigmap.put("switchadrate", sdkConfig.getSwitchadrate());
			sdkconfigmap.put("enteradinterval", sdkConfig.getEnteradinterval());
			sdkconfigmap.put("op", sdkConfig.getOp());
			sdkconfigmap.put("name", sdkConfig.getName());
			resultMap.put("sizeno", sdkconfigmap);
		} catch (Exception e) {
			LogUtil.e(TAG, "getSdkConfig Exception:", e);
		}
		return resultMap;
	}
	
	
	/**
	 * The first call builds a map from size number to "width,height" (width 320, height 50 gives
	 * "320,50") and caches it in MainModuleInstance. Later calls return that cached map unchanged.
	 * Database exceptions are not caught here.
	 */
	public HashMap getSizeNO(){
		MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
		HashMap map = mainModuleInstance.getSizeNoHashMap();
		if (map == null) {
			DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
			List allSizeNo = dbModuleInstance.getAllSizeNO();
			map = new HashMap();
			if (allSizeNo.size() > 0) {
				for (int i = 0, isize = allSizeNo.size(); i < isize; i++) {
					SizeNO sizeNo = (SizeNO) allSizeNo.get(i);
					map.put(sizeNo.getSizeno(), sizeNo.getWidth()+","+sizeNo.getHeight());
				}
			}else{
				map.put(DianDongPlatform.AD_SIZE_240_38, "240,38");
				map.put(DianDongPlatform.AD_SIZE_240_320, "240,320");
				map.put(DianDongPlatform.AD_SIZE_320_240, "320,240");
				map.put(DianDongPlatform.AD_SIZE_320_50, "320,50");
				map.put(DianDongPlatform.AD_SIZE_320_480, "320,480");
				map.put(DianDongPlatform.AD_SIZE_480_320, "480,320");
				map.put(DianDongPlatform.AD_SIZE_768_1024, "768,1024");
				map.put(DianDongPlatform.AD_SIZE_1024_768, "1024,768");
				map.put(DianDongPlatform.AD_SIZE_468_60, "468,60");
				map.put(DianDongPlatform.AD_SIZE_480_800, "480,800");
				map.put(DianDongPlatform.AD_SIZE_800_480, "800,480");
			}
			mainModuleInstance.setSizeNoHashMap(map);
		}
		return map;
	}
	
	/**
	 * A null argument leaves the earlier stored value in place, so calling it again with null does
	 * not clear anything.
	 */
	public void initValue(Context context,String appsec){
		try {
			MainModuleInstance mainModuleInstance=MainModuleInstance.getInstance();
			if (context != null) {
				mainModuleInstance.setContext(context);
			}
			if (appsec != null) {
				mainModuleInstance.setAppsec(appsec);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "initValue Exception:", e);
		}
	}
	
	
	public AdvObject requestAd(int sizeNo, int flag){
		String indexPath = "";
		String indexStr = "";
		String content = "";
		String resPath="";
		String tid="";
		int h=0,w=0,showType=0;
		long showTime=0;
		LogUtil.i(TAG, "requestAd()>>>sizeNo="+sizeNo+">>>flag="+flag);
		try{
			EmbededAdvModuleInstance embededAdvModuleInstance=EmbededAdvModuleInstance.getInstance();
			MainModuleInstance mainModuleInstance=MainModuleInstance.getInstance();
			// With flag 8 and a nonzero size, the first request for a size only records it, keyed
			// by the boxed Integer, and starts the ad request module, then returns null. Only
			// repeat requests reach the lookup below.
			if(flag==8){
				if(sizeNo!=0){
					HashMap map=mainModuleInstance.getSizeNoMap();
					if(map==null){
						map=new HashMap();
					}
					if(map.get(sizeNo)==null){
						map.put(sizeNo, sizeNo);
						mainModuleInstance.setSizeNoMap(map);
						RequestModuleInstance requestModuleInstance=RequestModuleInstance.getInstance();
						requestModuleInstance.startRequestAdv();
						return null;
					}
				}
			}
			HashMap resourceMap=embededAdvModuleInstance.getTaskByApp(flag,sizeNo);
			
			// resPath is filled only when flag is 8, so any other flag always ends with the null
			// return below.
			if(flag==8){
				if(resourceMap!=null&&resourceMap.size()>0){
					resPath=(String)resourceMap.get("resPath");
					// These casts require the stored value types; a mismatch throws
					// ClassCastException, which the outer catch turns into a null result.
					showTime=(Long) resourceMap.get("time");
					w=(Integer)resourceMap.get("width");
					h=(Integer)resourceMap.get("height");
					tid=(String)resourceMap.get("tid");
					showType=(Integer)resourceMap.get("showtype");
				}else{
					LogUtil.d(TAG, "从数据库没有找到合适的广告！！！");
					resPath="";
				}
			}
			if("".equals(resPath)){
				LogUtil.d(TAG, "从数据库取到的广告的下载地址url为空！！！");
				return null;
			}

			// msg.xml is optional. A missing file or a parse failure leaves the title and content
			// as empty strings.
			File file = new File(resPath + "/msg.xml");

			if (file.exists()) {
				FileInputStream in=null;
				try {
					in=new FileInputStream(file);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser pullParser = factory.newPullParser();
					pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
					int eventType = pullParser.getEventType();
					indexStr = "";
					content = "";
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String nodeName=pullParser.getName();
						switch(eventType){
							case XmlPullParser.START_TAG:
								if("title".equals(nodeName)){
									indexStr=pullParser.nextText();
								}else if("content".equals(nodeName)){
									content=pullParser.nextText();
								}
								break;
							default:break;
						}
						eventType = pullParser.next();
					}

				} catch (Exception e) {
					LogUtil.e("embededAdvModule", "Exception:", e);
				} finally {
					if(in!=null){
						// If close throws, the outer catch makes the whole request return null.
						in.close();
					}
				}
			}
			indexPath = resPath + "/index.html";
			file = new File(indexPath);
			// An AdvObject is returned only when index.html exists under the resource path.
			if (file.exists()) {
				return new AdvObject(indexPath, showTime, w,h,indexStr,content,tid,showType);
			}
		}catch(Exception e){
			LogUtil.e(TAG, "requestAd Exception:", e);
		}
		return null;
	}
	
	/**
	 * Writes a click row: show count 0, click count 1, and both times set to now.
	 */
	public void saveClickOP(String tid,int showtype){
		LogUtil.e(TAG, " 保存到数据库点击的view的tid："+tid);
		try {
			StatData statData=new StatData();
			statData.setTid(tid);
			statData.setShowType(showtype);
			statData.setShowTime(System.currentTimeMillis());
			statData.setShowCount(0);
			statData.setClickCount(1);
			statData.setClickTime(System.currentTimeMillis());
			DBModuleInstance dbModuleInstance=DBModuleInstance.getInstance();
			dbModuleInstance.saveStat(statData);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveClickOp Exception:", e);
		}
	}
	
	/**
	 * Writes a show row: show count 1, click count 0, click time 0, and the caller's start and end
	 * times.
	 */
	public void saveShowNum(long startshowtime,long endshowtime,String tid,int showtype){
		LogUtil.e(TAG, " 保存到数据库显示的view的tid："+tid);
		try {
			StatData statData=new StatData();
			statData.setTid(tid);
	        statData.setShowType(showtype);
	        statData.setShowTime(startshowtime);
	        statData.setShowEndTime(endshowtime);
	        statData.setShowCount(1);
	        statData.setClickCount(0);
	        statData.setClickTime(0);
	        DBModuleInstance dbModuleInstance=DBModuleInstance.getInstance();
        	dbModuleInstance.saveStat(statData);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveShowNum Exception:", e);
		}
	}
	
	/**
	 * Only the database check is guarded. Failures in the traffic monitor, ad types, scheduler or
	 * size cache reach the caller. When checkDatabase returns false, registration runs on its own
	 * thread instead of the device check.
	 */
	public void start(){
		MainModuleInstance.getInstance().setDestoryFlag(false);
		DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
		try {
			if (dbModuleInstance.checkDatabase()) {
				dbModuleInstance.isDevicesRegister();
			} else {
				RegisterModuleInstance registerModuleInstance = RegisterModuleInstance.getInstance();
				registerModuleInstance.startRegisterThread();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "databaseException:", e);
		}
		NetTrafficMointor.getInstance().start();
		ClassificatedAdvTask.getInstance().loadAdvType();
		QuartzInstance quartzInstance = QuartzInstance.getInstance();
		quartzInstance.start();
		getSizeNO();
	}
}
