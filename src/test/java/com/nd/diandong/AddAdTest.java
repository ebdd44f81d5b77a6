package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddAdTest {

	@Test
	public void addedAdViewsArePlacedServedAndRotate() throws Exception {
		Activity activity = SdkHarness.startApp(true);
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Top_Left, 5, 7);
		DianDongPlatform.addAd(2, DianDongPlatform.AD_FILL_PARENT, DianDongPlatform.Bottom_Banner, 0, 0);

		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		AdView banner = (AdView) decor.findViewById(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(decor, banner.getParent());
		assertEquals(DianDongPlatform.Top_Left, lp.gravity);
		assertEquals(5, lp.leftMargin);
		assertEquals(7, lp.topMargin);
		assertEquals(320, lp.width);
		assertEquals(50, lp.height);
		AdView fill = (AdView) decor.findViewById(2);
		FrameLayout.LayoutParams fillLp = (FrameLayout.LayoutParams) fill.getLayoutParams();
		assertEquals(DianDongPlatform.Bottom_Banner, fillLp.gravity);
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), fillLp.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, fillLp.height);

		SdkHarness.waitFor(() -> SdkHarness.shownPage(banner) != null && SdkHarness.shownPage(fill) != null);
		assertTrue(SdkHarness.server.received("/requestadv").get(0).query.endsWith("&s=2101,"));
		AdvWebView page = SdkHarness.shownPage(banner);
		assertEquals(320, page.getResWidth());
		assertEquals(50, page.getResHeight());
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, new File(url.substring("file://".length())).isFile());
		assertEquals(1, SdkHarness.count("select count(*) from taskadv t, resourceadv r where t.tid=r.tid and t.tid='"
				+ page.getTid() + "' and r.image_path || '/index.html' = '" + url.substring("file://".length()) + "'"));
		assertEquals(320, SdkHarness.shownPage(fill).getResWidth());

		SdkHarness.waitFor(() -> SdkHarness.shownPage(banner) != page);
		assertNotNull(SdkHarness.shownPage(banner));
		assertEquals(AdView.INVISIBLE, page.getVisibility());
	}
}
