package com.nd.diandong;

import android.content.ContentValues;

import com.nd.diandong.android.AdvObject;
import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.getConfig.GetConfigInstance;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

/**
 * Stored ads of the 320x50 size, as a download leaves them, for the ad choice tests.
 */
public class AdChoiceSupport {

	public static final long NOW_SECONDS = System.currentTimeMillis() / 1000;

	public static void start() {
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "test-appsec");
		DBModuleInstance.getInstance().checkDatabase();
		MainModule.getInstance().getSizeNO();
		MainModule.getInstance().requestAd(DianDongPlatform.AD_SIZE_320_50, 8);
	}

	/** Stores an ad and its page. Times are those of the taskadv table (seconds for feetype 2). */
	public static void store(String tid, int feetype, int priValue, long pstime, long petime, long stime, long etime)
			throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), tid);
		dir.mkdirs();
		FileWriter page = new FileWriter(new File(dir, "index.html"));
		page.write("<a href='http://localhost/" + tid + "'>" + tid + "</a>");
		page.close();
		TaskAdv task = new TaskAdv();
		task.setTid(tid);
		task.setFeetype(feetype);
		task.setPriValue(priValue);
		task.setPstime(pstime);
		task.setPetime(petime);
		task.setStime(stime);
		task.setEtime(etime);
		task.setShowType(8);
		task.setShowtime(15);
		ResourceAdv resource = new ResourceAdv();
		resource.setTaskId(tid);
		resource.setImagePath(dir.getPath());
		resource.setWidth(320);
		resource.setHeight(50);
		DBModuleInstance.getInstance().saveTaskAndResource(Collections.singletonList(task),
				Collections.singletonList(resource));
	}

	/** Stores a master-list ad (feetype 2) whose window is open now. */
	public static void storeMaster(String tid, int priValue) throws Exception {
		store(tid, 2, priValue, 0, 0, NOW_SECONDS - 3600, NOW_SECONDS + 3600);
	}

	/** Stores the config's switch rate for self ads and has the SDK read it. */
	public static void switchRate(int rate) {
		SdkConfig config = new SdkConfig();
		config.setSwitchadrate(rate);
		if (DBModuleInstance.getInstance().getAllSdkConfig() == null) {
			DBModuleInstance.getInstance().saveSdkConfig(config);
		} else {
			ContentValues values = new ContentValues();
			values.put("switchadrate", rate);
			DBModuleInstance.getInstance().updateTable("sdkconfig", values, null, null);
		}
		GetConfigInstance.getInstance().getsdkconfigswtichRate();
	}

	/** The tid of the ad the SDK picks for a 320x50 view, or null. */
	public static String pick() {
		AdvObject adv = MainModule.getInstance().requestAd(DianDongPlatform.AD_SIZE_320_50, 8);
		return adv == null ? null : adv.getTid();
	}
}
