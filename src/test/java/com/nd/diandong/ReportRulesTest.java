package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.reportInfoModule.ReportInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

	@Test
	public void clicksWithoutShowsAreReportedSequenceGrowsAndAFailedReportKeepsRows() throws Exception {
		AdServer server = Phone.startAdServer();
		SdkHarness.registeredEarlier("did-rules").isDevicesRegister();
		MainModule main = MainModule.getInstance();

		main.saveClickOP("clicked-only", 8);
		main.saveShowNum(1000, 2000, "shown", 8);
		new ReportInfo().run();
		String body = server.received("/statdata").get(0).body;
		assertTrue(server.received("/statdata").get(0).query.startsWith("seq=1&"));
		assertTrue(body, body.contains("<item><tid>clicked-only</tid><view><count>0</count></view><click><ccount>1</ccount>"));
		assertTrue(body, body.contains("<tid>shown</tid>"));
		assertEquals(0, SdkHarness.count("select count(*) from statdata"));

		main.saveShowNum(3000, 4000, "shown-again", 8);
		new ReportInfo().run();
		assertTrue(server.received("/statdata").get(1).query.startsWith("seq=2&"));
		assertEquals(0, SdkHarness.count("select count(*) from statdata"));

		server.stop();
		main.saveShowNum(5000, 6000, "unsent", 8);
		new ReportInfo().run();
		assertEquals(1, SdkHarness.count("select count(*) from statdata where tid='unsent'"));
	}
}
