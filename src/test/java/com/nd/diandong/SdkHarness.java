package com.nd.diandong;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.nd.diandong.android.entity.Register;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBAdapter;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** A later launch: the database holds the register row that the server gave the device earlier. */
	public static DBModuleInstance registeredEarlier(String did) throws Exception {
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "test-appsec");
		DBModuleInstance db = DBModuleInstance.getInstance();
		db.checkDatabase();
		Register register = new Register();
		register.setDrivesId(did);
		register.setSec(AdServer.secOf(did));
		db.saveRegister(register);
		return db;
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
