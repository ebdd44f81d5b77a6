package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.diandong.android.entity.SizeNO;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddAdRulesTest {

	@Test
	public void aSizeNumberFromTheStoredTableTakesItsOwnSizeAndAnUnflippedViewDetaches() throws Exception {
		// a later launch: the size table fetched earlier is in the database
		Phone.prepareDataFolder();
		Phone.connect(false, ConnectivityManager.TYPE_WIFI);
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "test-appsec");
		DBModuleInstance.getInstance().checkDatabase();
		List sizes = new ArrayList();
		for (int[] row : new int[][] { { 3101, 300, 250 }, { 3105, 300, 100 }, { 2101, 320, 50 }, { 1202, 320, 240 } }) {
			SizeNO size = new SizeNO();
			size.setSizeno(row[0]);
			size.setWidth(row[1]);
			size.setHeight(row[2]);
			sizes.add(size);
		}
		DBModuleInstance.getInstance().saveSizeNo(sizes);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DianDongPlatform.initAd(activity, "test-appsec");

		DianDongPlatform.addAd(5, 3105, DianDongPlatform.Top_Right, 4, 6);
		View adView = activity.getWindow().getDecorView().findViewById(5);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(300, lp.width);
		assertEquals(100, lp.height);
		assertEquals(DianDongPlatform.Top_Right, lp.gravity);
		assertEquals(4, lp.rightMargin);
		assertEquals(6, lp.topMargin);

		DianDongPlatform.addAd(6, 4242, DianDongPlatform.Top_Right, 0, 0);
		assertNull(activity.getWindow().getDecorView().findViewById(6));

		// an AdView taken off the screen with an ad that has not flipped in yet
		AdView early = new AdView(activity, 7);
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		decor.addView(early);
		early.addView(new AdvWebView(activity), -1, null);
		decor.removeView(early);
		assertNull(DianDongPlatform.AD_MANAGER.mAdViewList.get(7));
	}
}
