/*
 * Keeps one shared record of the current app session: its start time, open count, orientation,
 * backlight, and current network type with that link's start time. Lifecycle and timer calls
 * become AppInfo rows keyed by start time and eventtype: 2 and 3 mobile and wifi time, 4
 * backlight, 5 opens, 6 use time, 7 orientation. Update methods locate rows by that key, so each
 * depends on an earlier insert under the same pair. sendAppInfo signs each finished row, deflates
 * and AES-encrypts the batch, uploads it and deletes the rows on a reply. sendOpenNum does the
 * same for a single open.
 */
package com.nd.diandong.mainmodule.appinfo;

import android.content.ContentValues;
import android.content.res.Configuration;

import com.nd.diandong.android.ConnManager;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.config.ModuleConfig;
import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.connectionModule.ConnectionModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.mainmodule.utils.AESUtils;
import com.nd.diandong.mainmodule.utils.FileUtils;
import com.nd.diandong.mainmodule.utils.ObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * APP操作相关信息
 * 
 * 1.记录APP使用信息
 * 		openAPPNum		打开次数
 * 		AppUseTime		使用时长
 * 		InternetTime	Wifi联网与流量联网分别计时
 * 		BackgroundLight	背光
 * 		ScreenType		横竖屏
 * 
 * 2.向服务器发送
 * 
 * 3.发送成功后删表
 * 
 * </pre>
 * 
 */
public class AppInfoInstance {

	private static final String classTag = "AppInfoInstance";

	public final static int SP = 0;
	public final static int HP = 1;
	
	/**
	 * Holds the last orientation saveScreeInfo saw; its start of 0 matches neither
	 * ORIENTATION_PORTRAIT (1) nor ORIENTATION_LANDSCAPE (2), so a first portrait or landscape
	 * reading always writes a row.
	 */
	private  int screenType = SP;

	/**
	 * Session key: eventtype 4, 5 and 6 rows are stored with this value as stime, and sendAppInfo
	 * uses it to hold back rows still being updated.
	 */
	private long stime; // APP打开时间
	/**
	 * Raised by one on each updateAppLastTime and written as the count of the eventtype 6 row.
	 */
	private int hitcount; // 每次使用APP的使用次数

	/**
	 * 0 when offline, 3 for wifi, 2 for mobile; the value doubles as the eventtype of the network
	 * row.
	 */
	private int internetType; // 保存联网类型,wifi或流量
	/**
	 * Start of the current network row and its stime key; reset to 0 on disconnect.
	 */
	private long useInternetTime; // 开始使用网络的时间
	private int internetHitCount; // 网络使用统计的更新次数

	private int backgroundlight;

	public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}

	public void setHitcount(int hitcount) {
		this.hitcount = hitcount;
	}

	public void setInternetType(int internetType) {
		this.internetType = internetType;
	}

	public void setInternetHitCount(int internetHitCount) {
		this.internetHitCount = internetHitCount;
	}

	public int getInternetType() {
		return internetType;
	}

	public int getInternetHitCount() {
		return internetHitCount;
	}

	public void setUseInternetTime(long useInternetTime) {
		this.useInternetTime = useInternetTime;
	}

	public long getUseInternetTime() {
		return useInternetTime;
	}

	public int getHitcount() {
		return hitcount;
	}

	public void setBackgroundlight(int backgroundlight) {
		this.backgroundlight = backgroundlight;
	}

	public int getBackgroundlight() {
		return backgroundlight;
	}

	/**
	 * Public and eagerly created; the methods below reach the same object through this field or
	 * getInstance.
	 */
	public static AppInfoInstance appInstance = new AppInfoInstance();

	public static AppInfoInstance getInstance() {
		return appInstance;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	
	public void saveScreeInfo() {
		try {

			int tempScreenType = MainModuleInstance.getInstance().getContext()
					.getResources().getConfiguration().orientation;			
			
			// Only a change from the stored value writes a row, so repeated calls in one
			// orientation add nothing.
			if(tempScreenType!=AppInfoInstance.getInstance().getScreenType()){					
				
				AppInfo appInfo = new AppInfo();
				appInfo.setEventtype(7);	//7 : 改变屏幕展示方式
				appInfo.setStime(System.currentTimeMillis());
				appInfo.setLasttime(0);
				
				// The stored value is updated before the insert, so a save that throws is not
				// retried on the next call.
				AppInfoInstance.getInstance().setScreenType(tempScreenType);
				
				if(tempScreenType==Configuration.ORIENTATION_PORTRAIT){
					appInfo.setCount(1);
				}else if(tempScreenType==Configuration.ORIENTATION_LANDSCAPE){
					appInfo.setCount(0);
				}
				
				DBModuleInstance.getInstance().saveAppInfo(appInfo);
			}
			
		}catch(Exception e){
			LogUtil.e(classTag, "saveScreeInfo Exception:", e);
		}		
	}

	/**
	 * 
	 * @注：该方法为每次切入后台信息保存
	 * 
	 */
	public void updateAppLastTime() {

		try {

			DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
			AppInfoInstance appInstance = AppInfoInstance.getInstance();

			// Count and lasttime are rewritten on the row openAppTime inserted for this stime;
			// e.g. starting from hitcount 0, the third call writes count 3.
			appInstance.setHitcount(appInstance.getHitcount() + 1);

			// 更新时间与次数
			ContentValues values = new ContentValues();
			values.put("lasttime", System.currentTimeMillis());
			values.put("count", appInstance.getHitcount());

			AppInfo appInfo = new AppInfo();
			appInfo.setValues(values);
			appInfo.setWheres("stime=? and eventtype=?");
			appInfo.setWhereValues(new String[] {
					appInstance.getStime() + "", "6" });

			dbModuleInstance.updateAppInfo(appInfo);
		} catch (Exception e) {
			LogUtil.e(classTag, "updateAppLastTime:", e);
		}

	}

	/**
	 * @注：该方法为每次切入前台信息保存
	 */
	public void openAppTime() {

		try {
			AppInfo appInfo = new AppInfo();
			appInfo.setEventtype(6);
			// Inserts the eventtype 6 row that updateAppLastTime later updates; stime must already
			// be set, since it is the row's key.
			appInfo.setStime(appInstance.getStime());
			appInfo.setCount(appInstance.getHitcount());
			DBModuleInstance.getInstance().saveAppInfo(appInfo);
		} catch (Exception e) {
			LogUtil.e(classTag, "openAppTime Exception:", e);
		}

	}

	/**
	 * @注：该方法为保存APP最后退出时间点
	 */
	public void saveExitAppTime() {

		// Exit only refreshes the same eventtype 6 row, adding one to its count.
		updateAppLastTime();
	}

	/**
	 * 
	 * @注：该方法为每次定时更新联网信息
	 * 
	 */
	public void updateInternetTime() {

		try {

			MainModuleInstance instance = MainModuleInstance.getInstance();

			ConnManager cm = ConnManager.getInstance();
			AppInfoInstance appInstance = AppInfoInstance.getInstance();

			if (cm.isConnecting(instance.getContext())) {

				// 联网类型改变时新增记录，否则刷新联网时间与次数
				boolean saveFlag = true;

				// E.g. wifi first seen inserts a type 3 row with count 0 and sets the counter to
				// 1; the next tick with wifi still up raises it to 2 and writes count 2 and a new
				// lasttime to that row.
				if (cm.isWifiConnected(instance.getContext())) {
					if (3 != appInstance
							.getInternetType()) {
						appInstance
								.setInternetType(3);
						appInstance.setUseInternetTime(System
								.currentTimeMillis());
						appInstance.setInternetHitCount(1);
					} else {
						saveFlag = false;
					}
				} else if (cm.isGprsConnected(instance.getContext())) {
					if (2 != appInstance
							.getInternetType()) {
						appInstance
								.setInternetType(2);
						appInstance.setUseInternetTime(System
								.currentTimeMillis());
						appInstance.setInternetHitCount(1);
					} else {
						saveFlag = false;
					}
				} else {
					saveFlag = false;
				}

				// When connected but neither wifi nor mobile, the row with the type and start time
				// still held is refreshed, as for an unchanged link.
				if (saveFlag) {
					AppInfo appInfo = new AppInfo();
					appInfo.setEventtype(appInstance.getInternetType());
					appInfo.setStime(appInstance.getUseInternetTime());
					appInfo.setLasttime(System.currentTimeMillis());
					appInfo.setCount(0);

					DBModuleInstance.getInstance().saveAppInfo(appInfo);
				} else {

					DBModuleInstance dbModuleInstance = DBModuleInstance
							.getInstance();

					appInstance
							.setInternetHitCount(appInstance
									.getInternetHitCount() + 1);

					ContentValues values = new ContentValues();
					values.put("lasttime", System.currentTimeMillis());
					values.put("count", appInstance.getInternetHitCount());

					// The update targets the row by the start time and type held in this object,
					// so it relies on an earlier insert under the same pair.
					dbModuleInstance.updateTable("appinfo", values,
							"stime=? and eventtype=?", new String[] {
									appInstance.getUseInternetTime() + "",
									appInstance.getInternetType() + "" });

				}
			} else {
				// Resetting the type to 0 makes the next connection count as a change, so it
				// starts a new row rather than extend the old one.
				if (appInstance.getInternetType() != 0) {
					appInstance.setInternetType(0);
					appInstance.setInternetHitCount(0);
					appInstance.setUseInternetTime(0);
				}
			}
		} catch (Exception e) {
			LogUtil.e(classTag, "updateInternetTime:", e);
		}

	}

	/**
	 * 
	 * @注：该方法为第一次开始联网信息保存
	 * 
	 */
	public void saveInternetTime() {

		try {

			MainModuleInstance instance = MainModuleInstance.getInstance();

			ConnManager cm = ConnManager.getInstance();
			AppInfoInstance appInstance = AppInfoInstance.getInstance();

			if (cm.isConnecting(instance.getContext())) {

				AppInfo appInfo = new AppInfo();

				// When connected through neither wifi nor mobile, no eventtype is set on the row
				// and internetType keeps its prior value.
				if (cm.isWifiConnected(instance.getContext())) {
					appInfo.setEventtype(3);
					appInstance
							.setInternetType(3);
				} else if (cm.isGprsConnected(instance.getContext())) {
					appInfo.setEventtype(2);
					appInstance
							.setInternetType(2);
				}

				appInstance.setUseInternetTime(System.currentTimeMillis());
				appInfo.setStime(appInstance.getUseInternetTime());

				appInfo.setLasttime(System.currentTimeMillis());
				appInfo.setCount(appInstance.getInternetHitCount());

				DBModuleInstance.getInstance().saveAppInfo(appInfo);
			}

		} catch (Exception e) {
			LogUtil.e(classTag, "saveInternetTime:", e);
		}

	}

	/**
	 * 
	 * @注：联网且已注册时直接发送打开次数，否则或发送失败时保存到本地
	 * 
	 */
	public void saveOpenApp() {

		try {

			MainModuleInstance instance = MainModuleInstance.getInstance();

			ConnManager cm = ConnManager.getInstance();

			// Opens recorded offline, or whose send gets no reply, are stored as eventtype 5 with
			// count 1 and sent later by sendAppInfo.
			if (!cm.isConnecting(instance.getContext())
					|| !instance.isRegisterFlag() || !sendOpenNum()) {
				// Because || short-circuits, sendOpenNum runs only when connected and registered,
				// and a failed send falls through to this local save.
				AppInfo appInfo = new AppInfo();
				appInfo.setEventtype(5);
				appInfo.setCount(1);
				appInfo.setStime(appInstance.getStime());

				DBModuleInstance.getInstance().saveAppInfo(appInfo);
			}
		} catch (Exception e) {
			LogUtil.e(classTag, "saveOpenApp Exception:", e);
		}
	}

	/**
	 * 
	 * @注：背光变化时更新本地背光记录
	 * 
	 */
	public void updateAppBackgroundLight() {

		try {

			AppInfoInstance appInstance = AppInfoInstance.getInstance();
			int bl = ObjectUtils.getBackgroundLight();

			// A reading of -1 is skipped without touching the stored value or the database.
			if (bl == -1) {
				return;
			}

			// Only a changed reading rewrites the count of this session's eventtype 4 row, the one
			// saveBackgroundLight inserted.
			if (bl != appInstance.getBackgroundlight()) {
				DBModuleInstance dbModuleInstance = DBModuleInstance
						.getInstance();

				appInstance.setBackgroundlight(bl);

				ContentValues values = new ContentValues();
				values.put("count", bl);

				AppInfo appInfo = new AppInfo();
				appInfo.setValues(values);
				appInfo.setWheres("stime=? and eventtype=?");
				appInfo.setWhereValues(new String[] {
						appInstance.getStime() + "", "4" });

				dbModuleInstance.updateAppInfo(appInfo);
			}
		} catch (Exception e) {
			LogUtil.e(classTag, "updateAppBackground Exception:", e);
		}

	}

	/**
	 * 
	 * @注：该方法为APP本地背光信息保存
	 * 
	 */
	public void saveBackgroundLight() {
		try {
			int bl = ObjectUtils.getBackgroundLight();

			if (bl == -1) {
				return;
			}

			AppInfoInstance appInstance = AppInfoInstance.getInstance();
			// The in-memory value is set first so updateAppBackgroundLight compares against this
			// reading.
			appInstance.setBackgroundlight(bl);

			AppInfo appInfo = new AppInfo();
			appInfo.setEventtype(4);
			appInfo.setStime(appInstance.getStime());
			appInfo.setCount(bl);
			DBModuleInstance.getInstance().saveAppInfo(appInfo);
		} catch (Exception e) {
			LogUtil.e(classTag, "saveBackgroundLight:", e);
		}
	}

	/**
	 * 
	 * @注：该方法为发送openAPP次数，服务器有回复时返回true
	 * 
	 */
	public boolean sendOpenNum() {

		try {

			StringBuilder buf = new StringBuilder();

			MainModuleInstance instance = MainModuleInstance.getInstance();

			StringBuilder temp = new StringBuilder();

			// appsec+eventtype+规范开始时间
			AppInfoInstance appInstance = AppInfoInstance.getInstance();
			// The line holds appsec, 5 and the start time in seconds, then a SHA of those fields.
			// The separator is the two characters backslash and f, as the literal is escaped. E.g.
			// stime 1,700,000,123,456 ms becomes 1,700,000,123.
			buf.append(instance.getAppsec()).append("\\f").append(5)
					.append("\\f").append(appInstance.getStime() / 1000L);
			String sh = FileUtils.Encode("SHA", buf.toString());

			temp.append(buf.toString()).append("\\f").append(sh).append("\n");

			// The AES key is the bytes of the registration's sec string.
			SecretKeySpec key = new SecretKeySpec(instance.getRegister()
					.getSec().getBytes(), "AES");

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(output);
			// Closing the PrintWriter flushes and closes the DeflaterOutputStream, which writes
			// the final compressed block; toByteArray is read only after that.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(dos));
			out.print(temp.toString());
			out.close();
			dos.close();

			byte[] data = AESUtils.encodeAsByteArray(output.toByteArray(), key);

			String md5 = AESUtils.toMd5(data);

			
			NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_STARTAPP,data.length);	
			
			// The query carries the MD5 and byte length of the encrypted body, the device id and
			// appsec, with t=6 and sv=91 fixed.
			String url = ModuleConfig.APPINFO_URL + "?md5=" + md5 + "&len="
					+ data.length + "&t=6&did=" + instance.getRegister().getDrivesId() + "&appsec="
					+ instance.getAppsec() + "&sv=91";

			// Any non-null reply counts as success; an exception anywhere yields false, so
			// saveOpenApp stores the open locally.
			return ConnectionModuleInstance.getInstance().sendDataToServer(url, data) != null;
		} catch (Exception e) {
			LogUtil.e(classTag, "sendOpenNum Exception:", e);
		}
		return false;
	}

	/**
	 * 
	 * @注：该方法为向后台服务器发送APP信息（注册后触发）
	 * 
	 */
	public void sendAppInfo() {
		try {
			MainModuleInstance instance = MainModuleInstance.getInstance();
			ConnManager cm = ConnManager.getInstance();

			// Both conditions are required, as the key and the device id come from the
			// registration.
			if (cm.isConnecting(instance.getContext())
					&& instance.isRegisterFlag()) {

				DBModuleInstance dbModuleInstance = DBModuleInstance
						.getInstance();
				List<AppInfo> appList = dbModuleInstance.getAllAppInfo();
				// 本次会话仍在更新的使用时长、背光与联网记录不发送也不删除，留待以后发送
				for (Iterator<AppInfo> it = appList.iterator(); it.hasNext();) {
					AppInfo row = it.next();
					// && binds tighter than ||: a row is held back if it has this session's stime
					// and eventtype 6 or 4, or if it matches the current network start time and
					// type.
					if (row.getStime() == appInstance.getStime() && (row.getEventtype() == 6 || row.getEventtype() == 4)
							|| row.getStime() == appInstance.getUseInternetTime() && row.getEventtype() == appInstance.getInternetType()) {
						it.remove();
					}
				}

				StringBuilder bodyBuf = new StringBuilder();

				// 对bodyBuf的处理
				for (AppInfo appInfo : appList) {
					StringBuilder tempBuf = new StringBuilder();

					// 对使用时长与联网时长进行采集
					if (appInfo.getEventtype() == 6
							|| appInfo.getEventtype() == 3
							|| appInfo.getEventtype() == 2) {

						// appsec+eventtype+规范开始时间+次数+结束时间

						tempBuf.append(instance.getAppsec()).append("\\f")
								.append(appInfo.getEventtype()).append("\\f")
								.append(appInfo.getStime() / 1000L)
								.append("\\f").append(appInfo.getCount())
								.append("\\f")
								.append(appInfo.getLasttime() / 1000L);
						String signature = FileUtils.Encode("SHA",
								tempBuf.toString());

						bodyBuf.append(tempBuf.toString()).append("\\f")
								.append(signature).append("\n");
					}
					// 对已启动的进行采集
					else if (appInfo.getEventtype() == 5) {

						// appsec+eventtype+规范开始时间
						tempBuf.append(instance.getAppsec()).append("\\f")
								.append(appInfo.getEventtype()).append("\\f")
								.append(appInfo.getStime() / 1000L);

						String signature = FileUtils.Encode("SHA",
								tempBuf.toString());

						bodyBuf.append(tempBuf.toString()).append("\\f")
								.append(signature).append("\n");

					}

					// 对背光数据进行采集
					else if (appInfo.getEventtype() == 4) {

						// appsec+eventtype+规范开始时间+背光
						tempBuf.append(instance.getAppsec()).append("\\f")
								.append(appInfo.getEventtype()).append("\\f")
								.append(appInfo.getStime() / 1000L)
								.append("\\f").append(appInfo.getCount());

						String signature = FileUtils.Encode("SHA",
								tempBuf.toString());

						bodyBuf.append(tempBuf.toString()).append("\\f")
								.append(signature).append("\n");

					}
					
					// 对横竖屏数据进行采集
					else if (appInfo.getEventtype() == 7) {

						// appsec+eventtype+规范开始时间+横竖屏
						tempBuf.append(instance.getAppsec()).append("\\f")
								.append(appInfo.getEventtype()).append("\\f")
								.append(appInfo.getStime() / 1000L)
								.append("\\f").append(appInfo.getCount());

						String signature = FileUtils.Encode("SHA",
								tempBuf.toString());

						bodyBuf.append(tempBuf.toString()).append("\\f")
								.append(signature).append("\n");

					}

				}

				// With no lines to send, nothing is uploaded and nothing deleted.
				if (!"".equals(bodyBuf.toString())) {

					SecretKeySpec key = new SecretKeySpec(instance
							.getRegister().getSec().getBytes(), "AES");

					ByteArrayOutputStream output = new ByteArrayOutputStream();
					DeflaterOutputStream dos = new DeflaterOutputStream(output);
					PrintWriter out = new PrintWriter(new OutputStreamWriter(
							dos));
					out.print(bodyBuf.toString());
					out.close();
					dos.close();

					// 对要要进行AES加密
					byte[] data = AESUtils.encodeAsByteArray(
							output.toByteArray(), key);

					// 计算MD5
					String md5 = AESUtils.toMd5(data);

					
					NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_REPORTAPPTIME,data.length);	

					String url = ModuleConfig.APPINFO_URL + "?md5=" + md5
							+ "&len=" + data.length + "&t=6&did="
							+ instance.getRegister().getDrivesId() + "&appsec="
							+ instance.getAppsec() + "&sv=91";

					// Rows are deleted only after a non-null reply; on failure they remain and go
					// out with the next batch.
					if (ConnectionModuleInstance.getInstance()
							.sendDataToServer(url, data) != null) {

						dbModuleInstance.deleteAppInfo(appList);

					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(classTag, "sendAppInfo===", e);
		}

	}

}
