package com.nd.diandong;

import static org.junit.Assert.assertTrue;

import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void storedShowsAndClicksAreReportedThenDeletedWithTheirTask() throws Exception {
		SdkHarness.startApp(true);
		SdkHarness.waitFor(() -> MainModuleInstance.getInstance().isRegisterFlag()
				&& SdkHarness.server.received("/getconfig").size() == 1);
		TaskAdv task = new TaskAdv();
		task.setTid("rep-1");
		ResourceAdv resource = new ResourceAdv();
		resource.setTaskId("rep-1");
		DBModuleInstance.getInstance().saveTaskAndResource(Collections.singletonList(task),
				Collections.singletonList(resource));
		MainModule.getInstance().saveShowNum(1000, 2000, "rep-1", 8);
		MainModule.getInstance().saveClickOP("rep-1", 8);

		SdkHarness.waitFor(() -> SdkHarness.server.received("/statdata").size() == 1);
		String report = SdkHarness.server.received("/statdata").get(0).body;
		assertTrue(report, report.contains("<item><tid>rep-1</tid><view><count>1</count><vitem><showtype>8</showtype>"
				+ "<time>1000</time></vitem></view><click><ccount>1</ccount><citem>"));
		SdkHarness.waitFor(() -> SdkHarness.count("select count(*) from statdata") == 0
				&& SdkHarness.count("select count(*) from taskadv where tid='rep-1'") == 0
				&& SdkHarness.count("select count(*) from resourceadv where tid='rep-1'") == 0);
	}
}
