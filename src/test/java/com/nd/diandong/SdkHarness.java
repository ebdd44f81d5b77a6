package com.nd.diandong;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBAdapter;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * What the tests share: an app's activity on a phone, pointed at the ad server's stand-in.
 */
public class SdkHarness {

	public static AdServer server;

	/** Starts the stand-in, gives the phone its data folder and a network (or none), and an app that called initAd. */
	public static Activity startApp(boolean connected) throws Exception {
		Phone.prepareDataFolder();
		server = Phone.startAdServer();
		Phone.connect(connected, ConnectivityManager.TYPE_WIFI);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Phone.showWindow(activity);
		DianDongPlatform.initAd(activity, "test-appsec");
		return activity;
	}

	/** Lets the phone's clock run a second at a time until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		assertTrue("timed out", Phone.runUntil(condition, 1000, 30000));
	}

	/** Runs a count query on the SDK's database, whatever the SDK's state. */
	public static int count(String sql) {
		return new DBAdapter(MainModuleInstance.getInstance().getContext()).countData(sql);
	}

	/** The page the AdView shows now, or null. */
	public static AdvWebView shownPage(AdView adView) {
		for (int i = 0; i < adView.getChildCount(); i++) {
			if (adView.getChildAt(i).getVisibility() == AdView.VISIBLE) {
				return (AdvWebView) adView.getChildAt(i);
			}
		}
		return null;
	}
}
