package com.nd.diandong.example;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.nd.diandong.AdView;
import com.nd.diandong.AdvWebView;
import com.nd.diandong.mainmodule.MainModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;

/**
 * Runs ExampleActivity on a phone played by Robolectric against the ad server's stand-in, and
 * prints what the phone shows and what the server received. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServer server = Phone.startAdServer();
		Phone.prepareDataFolder();
		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		Phone.showWindow(controller.get());
		AdView adView = (AdView) controller.get().getWindow().getDecorView().findViewById(1);
		Phone.runUntil(() -> MainModuleInstance.getInstance().isRegisterFlag(), 1000, 30000);
		System.out.println("[phone] registered: did " + MainModuleInstance.getInstance().getRegister().getDrivesId());
		AdvWebView[] showing = new AdvWebView[1];
		int[] shown = new int[1];
		// The phone's web engine: each ad page that comes into view finishes loading.
		Phone.runUntil(() -> {
			for (int i = 0; i < adView.getChildCount(); i++) {
				AdvWebView page = (AdvWebView) adView.getChildAt(i);
				if (page.getVisibility() == WebView.VISIBLE && page != showing[0]) {
					showing[0] = page;
					shown[0]++;
					shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
					System.out.println("[phone] AdView " + adView.getId() + " shows ad " + page.getTid() + " ("
							+ page.getResWidth() + "x" + page.getResHeight() + "): " + shadowOf(page).getLastLoadedUrl());
				}
			}
			return shown[0] >= 6;
		}, 1000, 60000);
		controller.pause().stop().destroy();
		for (String path : new String[] { "/register", "/getconfig", "/requestadv", "/statdata", "/appinfo" }) {
			System.out.println("[server] " + path + " received " + server.received(path).size() + " request(s)");
		}
		server.stop();
	}
}
