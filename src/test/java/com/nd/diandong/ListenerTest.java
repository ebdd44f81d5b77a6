package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {

	@Test
	public void listenerHearsFailedUntilAdsArriveThenSucceed() throws Exception {
		Activity activity = SdkHarness.startApp(true);
		List<String> heard = new CopyOnWriteArrayList<String>();
		DianDongPlatform.setAdListener(new AdListener() {
			public void receiveSucceed(AdView adView) {
				heard.add("succeed " + adView.getId());
			}

			public void receiveFailed(AdView adView) {
				heard.add("failed " + adView.getId());
			}
		});
		DianDongPlatform.addAd(3, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
		assertEquals("failed 3", heard.get(0));

		SdkHarness.waitFor(() -> heard.contains("succeed 3"));
		int firstSucceed = heard.indexOf("succeed 3");
		assertTrue(heard.subList(0, firstSucceed).stream().allMatch(s -> s.equals("failed 3")));
		assertTrue(SdkHarness.shownPage((AdView) activity.getWindow().getDecorView().findViewById(3)) != null);
	}
}
