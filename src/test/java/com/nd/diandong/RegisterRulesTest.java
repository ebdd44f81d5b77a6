package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.nd.diandong.example.Phone;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.registerModule.RegisterThread;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

	@Test
	public void noAnswerRetriesWhileBadOrRefusedRepliesRegisterNothing() throws Exception {
		AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
		AtomicInteger requests = new AtomicInteger();
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = probe.getLocalPort();
		probe.close();
		System.setProperty("adserver.url", "http://127.0.0.1:" + port);
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "test-appsec");
		DBModuleInstance.getInstance().checkDatabase();
		Phone.connect(true, ConnectivityManager.TYPE_WIFI);
		MainModuleInstance m = MainModuleInstance.getInstance();

		// nobody answers: the thread tries again a second later
		new RegisterThread().start();
		SdkHarness.waitFor(() -> m.getTryRegisterNum() < 9);

		// a reply that does not decrypt
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, reply.get().length);
			exchange.getResponseBody().write(reply.get());
			exchange.close();
			requests.incrementAndGet();
		});
		server.start();
		reply.set(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
		new RegisterThread().start();
		assertTrue(Phone.runUntil(() -> requests.get() > 0, 0, 10000));
		Thread.sleep(300);

		// a refusal: code 1
		int before = requests.get();
		reply.set(AdServer.seal(AdServer.REGISTER_KEY, "<response><code>1</code><did>d</did><sec>s</sec></response>"));
		new RegisterThread().start();
		assertTrue(Phone.runUntil(() -> requests.get() > before, 0, 10000));
		Thread.sleep(300);

		assertEquals(0, SdkHarness.count("select count(*) from register"));
		assertFalse(m.isRegisterFlag());
		server.stop(0);
	}
}
