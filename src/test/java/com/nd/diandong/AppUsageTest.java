package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.appinfo.AppInfoInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {

	@Test
	public void firstPassRecordsUsageWhoseEndedRowsAreSentOnceRegisteredThenDeleted() throws Exception {
		AdServer absent = Phone.startAdServer();
		int port = URI.create(absent.url()).getPort();
		absent.stop();
		Phone.prepareDataFolder();
		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 120);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DianDongPlatform.initAd(activity, "test-appsec");

		assertTrue(Phone.runUntil(() -> SdkHarness.count("select count(*) from appinfo") == 5, 0, 10000));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=5 and count=1"));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=6"));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=4 and count=120"));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=3 and stime>0"));
		assertEquals(1, SdkHarness.count("select count(*) from appinfo where eventtype=7 and count=1"));

		// once registered, the open and screen rows are sent and deleted; this session's use time,
		// backlight and network rows stay for their updates
		AdServer server = new AdServer(port);
		SdkHarness.waitFor(() -> server.received("/appinfo").size() == 1
				&& SdkHarness.count("select count(*) from appinfo") == 3);
		String lines = server.received("/appinfo").get(0).body;
		assertEquals(2, lines.split("\n").length);
		assertTrue(lines, lines.startsWith("test-appsec\\f"));
		assertEquals(3, SdkHarness.count("select count(*) from appinfo where eventtype in (6, 4, 3)"));

		// A send the server does not answer keeps the rows.
		server.stop();
		AppInfo open = new AppInfo();
		open.setEventtype(5);
		open.setCount(1);
		DBModuleInstance.getInstance().saveAppInfo(open);
		AppInfoInstance.getInstance().sendAppInfo();
		assertEquals(4, SdkHarness.count("select count(*) from appinfo"));
	}
}
