package com.nd.diandong;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenCloseTest {

	@Test
	public void closeAndOpenHideAndShowTheAddedAdViews() throws Exception {
		Activity activity = SdkHarness.startApp(false);
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Top_Banner, 0, 0);
		DianDongPlatform.addAd(2, DianDongPlatform.AD_SIZE_468_60, DianDongPlatform.Bottom_Banner, 0, 0);
		View first = activity.getWindow().getDecorView().findViewById(1);
		View second = activity.getWindow().getDecorView().findViewById(2);

		DianDongPlatform.closeAdView(1);
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		DianDongPlatform.openAdView(1);
		assertEquals(View.VISIBLE, first.getVisibility());

		DianDongPlatform.closeAllAdView();
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(View.INVISIBLE, second.getVisibility());
		DianDongPlatform.openAllAdView();
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
	}
}
