package com.nd.diandong;

import static org.junit.Assert.assertEquals;

import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.advModule.ClassificatedAdvTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdChoiceTest {

	@Test
	public void selfThenTimedThenTopMasterThenThirdParty() throws Exception {
		AdChoiceSupport.start();
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long day = 86400000L, sinceMidnight = System.currentTimeMillis() - midnight.getTimeInMillis();
		// a plan from today on, whose window opens in a minute and closes a minute later
		AdChoiceSupport.store("timed", 1, 1, midnight.getTimeInMillis() - 1, midnight.getTimeInMillis() + day,
				sinceMidnight + 60000, sinceMidnight + 120000);
		AdChoiceSupport.store("self", 16, 1, 0, 0, 0, 0);
		AdChoiceSupport.store("third", 64, 9, 0, 0, 0, 0);
		AdChoiceSupport.storeMaster("master-low", 3);
		AdChoiceSupport.storeMaster("master-top", 5);
		AdChoiceSupport.store("master-ended", 2, 9, 0, 0, AdChoiceSupport.NOW_SECONDS - 7200,
				AdChoiceSupport.NOW_SECONDS - 3600);
		ClassificatedAdvTask.getInstance().loadAdvType();

		AdChoiceSupport.switchRate(100);
		assertEquals("self", AdChoiceSupport.pick());
		AdChoiceSupport.switchRate(0);
		assertEquals("master-top", AdChoiceSupport.pick());

		List timer = MainModuleInstance.getInstance().getTaskAdvTimer();
		SdkHarness.waitFor(() -> timer.size() == 1);
		assertEquals("timed", AdChoiceSupport.pick());
		SdkHarness.waitFor(() -> timer.isEmpty());
		assertEquals("master-top", AdChoiceSupport.pick());

		ClassificatedAdvTask.deleteAdTask(new String[] { "master-top", "master-low" });
		assertEquals("third", AdChoiceSupport.pick());
	}
}
