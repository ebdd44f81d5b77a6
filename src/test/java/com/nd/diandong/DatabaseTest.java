package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.android.entity.Register;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.embeded.advModule.EmbededAdvModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void tablesRegisterRowAndStatRows() {
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "test-appsec");
		DBModuleInstance db = DBModuleInstance.getInstance();
		MainModuleInstance m = MainModuleInstance.getInstance();

		assertFalse("the register table is new", db.checkDatabase());
		assertTrue(db.checkDatabase());
		assertEquals(8, SdkHarness.count("select count(*) from sqlite_master where type='table' and name in "
				+ "('register','statdata','taskadv','xmlpath','resourceadv','sdkconfig','appinfo','sizeno')"));

		db.isDevicesRegister();
		assertFalse(m.isRegisterFlag());
		Register register = new Register();
		register.setDrivesId("did-1");
		register.setSec("0123456789abcdef");
		assertTrue(db.saveRegister(register));
		db.isDevicesRegister();
		assertTrue(m.isRegisterFlag());
		assertEquals("did-1", m.getRegister().getDrivesId());

		MainModule.getInstance().saveShowNum(1000, 2000, "it's", 8);
		MainModule.getInstance().saveShowNum(3000, 4000, "it's", 8);
		MainModule.getInstance().saveClickOP("it's", 8);
		EmbededAdvModuleInstance.getInstance().joinToList("it's", 0);
		assertEquals(2, ((AtomicInteger) m.getTaskStatMap().get("it's")).get());

		List stats = db.loadStatData();
		assertEquals(3, stats.size());
		db.deleteStat(((StatData) stats.get(0)).getId() + ", " + ((StatData) stats.get(2)).getId());
		stats = db.loadStatData();
		assertEquals(1, stats.size());
		assertEquals(3000, ((StatData) stats.get(0)).getShowTime());
	}
}
