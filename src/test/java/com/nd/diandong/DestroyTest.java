package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

		// with no ad ready, the banner asks again every second until destoryAd
		int[] failed = new int[1];
		DianDongPlatform.setAdListener(new AdListener() {
			public void receiveSucceed(AdView adView) {
			}

			public void receiveFailed(AdView adView) {
				failed[0]++;
			}
		});
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
		assertTrue(Phone.runUntil(() -> failed[0] >= 3, 1000, 10000));

		long before = System.currentTimeMillis();
		DianDongPlatform.destoryAd();
		// the destroyed activity and its views are let go
		assertNull(DianDongPlatform.AD_MANAGER.mActivity);
		assertEquals(0, DianDongPlatform.AD_MANAGER.mAdViewList.size());

		DBModuleInstance db = DBModuleInstance.getInstance();
		assertEquals(0, db.getAllAppInfo().size());
		db.saveAppInfo(new AppInfo());
		assertEquals(4, SdkHarness.count("select count(*) from appinfo"));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=6 and count=1 and lasttime>=" + before));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=4 and count=80"));

		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		int failedBefore = failed[0];
		Phone.runUntil(() -> false, 10000, 1000);
		assertEquals(0, SdkHarness.server.received("/register").size());
		assertEquals(failedBefore, failed[0]);
	}
}
