package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickTest {

	@Test
	public void followingALinkStoresAClickAndOpensIt() throws Exception {
		Activity activity = SdkHarness.startApp(true);
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
		AdView adView = (AdView) activity.getWindow().getDecorView().findViewById(1);
		SdkHarness.waitFor(() -> SdkHarness.shownPage(adView) != null);
		AdvWebView page = SdkHarness.shownPage(adView);
		String link = SdkHarness.server.url() + "/click/" + page.getTid();

		assertEquals(true, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		assertEquals(1, SdkHarness.count("select count(*) from statdata where tid='" + page.getTid()
				+ "' and click_count=1 and show_count=0 and show_type=8"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
	}
}
