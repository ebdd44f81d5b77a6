package com.nd.diandong.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The host's part that Robolectric leaves to the caller: the app's data folder, a network, the ad
 * server's address, and time passing on the phone's clock.
 */
public class Phone {

	/** Creates /data/data/<package>/, which a phone gives every app. */
	public static void prepareDataFolder() {
		new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
	}

	/** Starts the ad server's stand-in on a free loopback port and points the SDK at it. */
	public static AdServer startAdServer() throws Exception {
		AdServer server = new AdServer(0);
		System.setProperty("adserver.url", server.url());
		return server;
	}

	/** Connects the phone to a network of the given type (ConnectivityManager.TYPE_*), or disconnects it. */
	public static void connect(boolean connected, int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Shows the activity's window, as the phone's window manager does once the app is in front. */
	public static void showWindow(Activity activity) {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper and moves the clock on by stepMillis at a time, letting the SDK's
	 * threads work between steps, until the condition holds or timeoutMillis of real time pass.
	 */
	public static boolean runUntil(BooleanSupplier condition, long stepMillis, long timeoutMillis) throws Exception {
		for (long waited = 0; waited <= timeoutMillis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
			ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
		}
		return false;
	}
}
