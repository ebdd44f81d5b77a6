package com.nd.diandong;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.nd.diandong.example.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilderImpl;
import org.robolectric.res.AttributeResource;
import org.robolectric.res.ResName;

@RunWith(RobolectricTestRunner.class)
public class LayoutAdViewTest {

	/** The attributes of <AdView android:layout_width="320dip" android:layout_height="50dip"/>, compiled as in an app's layout. */
	private static AttributeSet layoutAttributes(Resources res) {
		AttributeSetBuilderImpl.ResourceResolver resolver = new AttributeSetBuilderImpl.ResourceResolver() {
			public String getPackageName() {
				return "android";
			}

			public String getResourceName(Integer id) {
				return res.getResourceName(id);
			}

			public Integer getIdentifier(String name, String type, String packageName) {
				return res.getIdentifier(name, type, packageName);
			}

			public void parseValue(Integer attrId, ResName resName, AttributeResource attribute, TypedValue out) {
				out.type = TypedValue.TYPE_DIMENSION;
				out.data = Integer.parseInt(attribute.value.replace("dip", "")) << TypedValue.COMPLEX_MANTISSA_SHIFT
						| TypedValue.COMPLEX_UNIT_DIP;
			}
		};
		return new AttributeSetBuilderImpl(resolver) {
		}.addAttribute(android.R.attr.layout_width, "320dip").addAttribute(android.R.attr.layout_height, "50dip").build();
	}

	@Test
	public void adViewFromALayoutIsServedAfterInitAd() throws Exception {
		Phone.prepareDataFolder();
		SdkHarness.server = Phone.startAdServer();
		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// an AdView that addAd placed under id 2: the layout's id-less AdView takes another id
		AdView placed = new AdView(activity, 2);
		AdView adView = new AdView(activity, layoutAttributes(activity.getResources()));
		assertEquals(placed, DianDongPlatform.AD_MANAGER.mAdViewList.get(2));
		assertEquals(adView, DianDongPlatform.AD_MANAGER.mAdViewList.get(adView.getId()));
		activity.setContentView(adView);
		DianDongPlatform.initAd(activity, "test-appsec");
		Phone.showWindow(activity);
		SdkHarness.waitFor(() -> SdkHarness.shownPage(adView) != null);
		assertEquals(2101, adView.getSizeNo());
		assertEquals(50, SdkHarness.shownPage(adView).getResHeight());
	}
}
