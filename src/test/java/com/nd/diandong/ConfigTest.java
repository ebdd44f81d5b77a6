package com.nd.diandong;

import static org.junit.Assert.assertEquals;

import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void configAndSizeTableAreFetchedAndStoredAfterRegistration() throws Exception {
		SdkHarness.startApp(true);
		DBModuleInstance db = DBModuleInstance.getInstance();
		SdkHarness.waitFor(() -> db.getAllSdkConfig() != null && db.getAllSizeNO().size() == 8);

		HashMap config = (HashMap) MainModule.getInstance().getSdkconfig().get("sizeno");
		assertEquals("stub", config.get("name"));
		assertEquals(1, config.get("sdkfeature"));
		assertEquals(10, config.get("enteradinterval"));
		assertEquals(60, db.getAllSdkConfig().getReportinterval());
		assertEquals(1, SdkHarness.server.received("/getconfig").size());
		assertEquals(1, SdkHarness.count("select count(*) from sizeno where sizeno=3101 and width=300 and height=250"));
	}
}
