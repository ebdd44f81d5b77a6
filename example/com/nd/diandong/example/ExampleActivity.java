package com.nd.diandong.example;

import android.app.Activity;
import android.os.Bundle;

import com.nd.diandong.AdListener;
import com.nd.diandong.AdView;
import com.nd.diandong.DianDongPlatform;

/**
 * An app's Activity: starts the SDK, places a 320x50 banner at the bottom and listens to it.
 */
public class ExampleActivity extends Activity implements AdListener {

	public static final String APPSEC = "example-appsec";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DianDongPlatform.initAd(this, APPSEC);
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
		DianDongPlatform.setAdListener(this);
	}

	@Override
	protected void onDestroy() {
		DianDongPlatform.destoryAd();
		super.onDestroy();
	}

	public void receiveSucceed(AdView adView) {
		System.out.println("[app] receiveSucceed: AdView " + adView.getId());
	}

	public void receiveFailed(AdView adView) {
		System.out.println("[app] receiveFailed: AdView " + adView.getId());
	}
}
