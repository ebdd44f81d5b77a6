package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.nd.diandong.android.entity.Register;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBAdapter;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void freshInstallRegistersOnALaterPassOnceTheNetworkIsThere() throws Exception {
		SdkHarness.startApp(false);
		MainModuleInstance m = MainModuleInstance.getInstance();
		assertEquals(8, SdkHarness.count("select count(*) from sqlite_master where type='table'"
				+ " and name in ('register','statdata','taskadv','xmlpath','resourceadv','sdkconfig','appinfo','sizeno')"));
		Phone.runUntil(() -> false, 1000, 200);
		assertFalse(m.isRegisterFlag());
		assertEquals(0, SdkHarness.server.received("/register").size());

		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		SdkHarness.waitFor(() -> m.isRegisterFlag());
		Register register = new DBAdapter(m.getContext()).loadRegister();
		assertEquals(16, register.getDrivesId().length());
		assertEquals(AdServer.secOf(register.getDrivesId()), register.getSec());
		assertEquals(1, SdkHarness.server.received("/register").size());
		assertTrue(SdkHarness.server.received("/register").get(0).body.contains("<os_type>android</os_type>"));
		DBModuleInstance.getInstance().isDevicesRegister();
		assertTrue(m.isRegisterFlag());
	}
}
