package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.advModule.ClassificatedAdvTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdChoiceRulesTest {

	@Test
	public void tiesShareTheTopBit0WinsOver16AndDeleteFromTheMiddle() throws Exception {
		AdChoiceSupport.start();
		AdChoiceSupport.storeMaster("tie-a", 5);
		AdChoiceSupport.storeMaster("low", 3);
		AdChoiceSupport.storeMaster("tie-b", 5);
		AdChoiceSupport.storeMaster("lower", 2);
		// feetype 17: bit 0 makes it a timed ad, in its plan and window since midnight
		AdChoiceSupport.store("timed-self", 17, 1, 0, Long.MAX_VALUE, 0, 86400000L);
		ClassificatedAdvTask.getInstance().loadAdvType();
		MainModuleInstance m = MainModuleInstance.getInstance();
		assertEquals(0, m.getSelfAdvList().size());
		assertEquals("timed-self", ((TaskAdv) m.getTaskAdvTimer().get(0)).getTid());
		m.getTaskAdvTimer().clear();

		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 60; i++) {
			picked.add(AdChoiceSupport.pick());
		}
		assertEquals(Set.of("tie-a", "tie-b"), picked);

		List<TaskAdv> master = m.getTaskAdvList();
		assertEquals(4, master.size());
		ClassificatedAdvTask.deleteAdTask(new String[] { "low" });
		assertEquals(3, master.size());
		assertTrue(master.stream().noneMatch(t -> t.getTid().equals("low")));
		assertEquals(0, SdkHarness.count("select count(*) from taskadv where tid='low'"));
		assertEquals(0, SdkHarness.count("select count(*) from resourceadv where tid='low'"));
		assertEquals(4, SdkHarness.count("select count(*) from taskadv"));
	}
}
