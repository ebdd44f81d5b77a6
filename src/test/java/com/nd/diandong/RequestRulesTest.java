package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.requestAdvModule.RequestModuleInstance;
import com.nd.diandong.mainmodule.utils.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

	@Test
	public void aFullTaskStoreSkipsTheRequestUntilTasksAreDeleted() throws Exception {
		AdServer server = Phone.startAdServer();
		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		DBModuleInstance db = SdkHarness.registeredEarlier("did-full");
		db.isDevicesRegister();
		List tasks = new ArrayList();
		for (int i = 0; i < 100; i++) {
			TaskAdv task = new TaskAdv();
			task.setTid("t" + i);
			tasks.add(task);
		}
		db.saveTaskAndResource(tasks, new ArrayList());
		HashMap sizes = new HashMap();
		sizes.put(DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.AD_SIZE_320_50);
		MainModuleInstance.getInstance().setSizeNoMap(sizes);

		RequestModuleInstance.getInstance().startRequestAdv();
		SdkHarness.waitFor(() -> !RequestModuleInstance.getInstance().isThreadFlag());
		assertEquals(0, server.received("/requestadv").size());

		db.deleteTask("t0");
		RequestModuleInstance.getInstance().startRequestAdv();
		SdkHarness.waitFor(() -> server.received("/requestadv").size() == 1);
	}

	@Test
	public void anAdArchiveWithFoldersIsExtractedWhole() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File zip = new File(dir, "ad.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("img/"));
		out.putNextEntry(new ZipEntry("img/logo.png"));
		out.write(new byte[] { 1, 2, 3 });
		out.putNextEntry(new ZipEntry("index.html"));
		out.write("<img src='img/logo.png'>".getBytes());
		out.close();

		File to = new File(dir, "ad");
		to.mkdir();
		ZipUtil.doExtract(zip, to);
		assertEquals(3, Files.readAllBytes(new File(to, "img/logo.png").toPath()).length);
		assertTrue(new File(to, "index.html").isFile());
	}
}
