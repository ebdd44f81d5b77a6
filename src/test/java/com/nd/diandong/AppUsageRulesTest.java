package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUsageRulesTest {

	@Test
	public void aLaterLaunchSendsEarlierSessionsAndKeepsItsOwnUseTimeForItsEnd() throws Exception {
		// a later launch: registered earlier, with an earlier session's use time stored
		DBModuleInstance db = SdkHarness.registeredEarlier("did-later");
		AppInfo earlier = new AppInfo();
		earlier.setEventtype(6);
		earlier.setStime(1000000);
		earlier.setCount(3);
		earlier.setLasttime(2000000);
		db.saveAppInfo(earlier);

		SdkHarness.startApp(true);
		SdkHarness.waitFor(() -> SdkHarness.count("select count(*) from appinfo where eventtype=6 and stime=1000000") == 0
				&& SdkHarness.count("select count(*) from appinfo where eventtype=6 and lasttime=0") == 1);
		assertTrue(SdkHarness.server.received("/appinfo").get(0).body.startsWith("test-appsec\\f6\\f1000\\f3\\f2000\\f"));

		long before = System.currentTimeMillis();
		DianDongPlatform.destoryAd();
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=6 and lasttime>=" + before));
	}
}
