package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	@Test
	public void aLoadedAdThatLeavesStoresOneShowRow() throws Exception {
		Activity activity = SdkHarness.startApp(true);
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
		AdView adView = (AdView) activity.getWindow().getDecorView().findViewById(1);
		SdkHarness.waitFor(() -> SdkHarness.shownPage(adView) != null);
		AdvWebView page = SdkHarness.shownPage(adView);
		long loaded = System.currentTimeMillis();
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(0, SdkHarness.count("select count(*) from statdata"));

		SdkHarness.waitFor(() -> SdkHarness.shownPage(adView) != page);
		assertEquals(1, SdkHarness.count("select count(*) from statdata where tid='" + page.getTid()
				+ "' and show_count=1 and click_count=0 and shwo_time>=" + loaded + " and show_endtime>=shwo_time"));
		assertEquals(1, SdkHarness.count("select count(*) from statdata"));
	}
}
