package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nd.diandong.example.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

	@Test
	public void initAdLogsEachMissingPermissionAndNoneWhenAllAreGranted() throws Exception {
		Phone.prepareDataFolder();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE");
		DianDongPlatform.initAd(activity, "test-appsec");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PermissionJudge");
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).msg.endsWith("android.permission.READ_PHONE_STATE"));
		assertTrue(logs.get(1).msg.endsWith("android.permission.WRITE_EXTERNAL_STORAGE"));

		ShadowLog.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE");
		DianDongPlatform.initAd(activity, "test-appsec");
		assertEquals(0, ShadowLog.getLogsForTag("PermissionJudge").size());
	}
}
