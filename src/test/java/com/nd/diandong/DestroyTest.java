package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.provider.Settings;

import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DestroyTest {

	@Test
	public void destroySavesExitTimeAndStopsRegistrationSchedulerAndDatabase() throws Exception {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 120);
		SdkHarness.startApp(false);
		assertTrue(Phone.runUntil(() -> SdkHarness.count("select count(*) from appinfo") == 4, 0, 10000));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=6 and lasttime=0 and count=0"));
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 80);

		long before = System.currentTimeMillis();
		DianDongPlatform.destoryAd();

		DBModuleInstance db = DBModuleInstance.getInstance();
		assertEquals(0, db.getAllAppInfo().size());
		db.saveAppInfo(new AppInfo());
		assertEquals(4, SdkHarness.count("select count(*) from appinfo"));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=6 and count=1 and lasttime>=" + before));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=4 and count=80"));

		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		Phone.runUntil(() -> false, 10000, 1000);
		assertEquals(0, SdkHarness.server.received("/register").size());
	}
}
