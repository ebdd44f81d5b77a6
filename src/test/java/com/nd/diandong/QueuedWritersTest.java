package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.nd.diandong.android.entity.AppInfo;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.databaseModule.AppInfoHandlerInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DataHandlerInstance;
import com.nd.diandong.mainmodule.databaseModule.StatDataHandlerInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QueuedWritersTest {

	private static long liveWriterThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getName().equals("handler_thread")).count();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		assertTrue("timed out", Phone.runUntil(condition, 0, 10000));
	}

	@Test
	public void queuedWritesReachTheDatabaseAndQuitEndsTheThreads() throws Exception {
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "test-appsec");
		DBModuleInstance.getInstance().checkDatabase();
		DataHandlerInstance.getInstance().startAllHandler();
		assertEquals(3, liveWriterThreads());

		StatData stat = new StatData();
		stat.setTid("queued");
		stat.setShowCount(1);
		StatDataHandlerInstance.getInstance().addToInsert(stat);
		waitFor(() -> SdkHarness.count("select count(*) from statdata where tid='queued' and show_count=1") == 1);
		int statId = SdkHarness.count("select id from statdata where tid='queued'");
		StatDataHandlerInstance.getInstance().addToDelete(String.valueOf(statId));
		waitFor(() -> SdkHarness.count("select count(*) from statdata") == 0);

		AppInfo open = new AppInfo();
		open.setEventtype(5);
		open.setStime(42);
		open.setCount(1);
		AppInfoHandlerInstance.getInstance().addToInsert(open);
		waitFor(() -> SdkHarness.count("select count(*) from appinfo where stime=42 and count=1") == 1);
		AppInfo update = new AppInfo();
		ContentValues values = new ContentValues();
		values.put("count", 7);
		update.setValues(values);
		update.setWheres("stime=?");
		update.setWhereValues(new String[] { "42" });
		AppInfoHandlerInstance.getInstance().addToUpdate(update);
		waitFor(() -> SdkHarness.count("select count(*) from appinfo where stime=42 and count=7") == 1);
		int appId = SdkHarness.count("select id from appinfo where stime=42");
		AppInfoHandlerInstance.getInstance().addToDelete(new String[] { String.valueOf(appId) });
		waitFor(() -> SdkHarness.count("select count(*) from appinfo") == 0);

		DataHandlerInstance.getInstance().quitAllHandler();
		// each writer finishes the pass it is waiting in: these wake them
		StatDataHandlerInstance.getInstance().addToDelete("0");
		AppInfoHandlerInstance.getInstance().addToDelete(new String[] { "0" });
		waitFor(() -> liveWriterThreads() == 0);

		// started again, each writer keeps taking writes after its first pass
		DataHandlerInstance.getInstance().startAllHandler();
		for (int i = 1; i <= 2; i++) {
			final int n = i;
			StatData again = new StatData();
			again.setTid("again-" + n);
			StatDataHandlerInstance.getInstance().addToInsert(again);
			AppInfo appAgain = new AppInfo();
			appAgain.setStime(n);
			AppInfoHandlerInstance.getInstance().addToInsert(appAgain);
			waitFor(() -> SdkHarness.count("select count(*) from statdata where tid='again-" + n + "'") == 1
					&& SdkHarness.count("select count(*) from appinfo where stime=" + n) == 1);
		}
	}
}
