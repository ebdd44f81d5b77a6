/*
 * AdServer: a plain stand-in for the SDK's ad server, which can't be had here (ad services are not
 * rebuilt). JDK only. Run it by itself with `java stubs/adserver/AdServer.java [port]` from the
 * project's root, or start it in-process with `new AdServer(0)` on a free loopback port.
 *
 * Wire format, as the SDK speaks it: each POST body is zlib-deflated, then AES/ECB with zero-byte
 * padding; replies the same way. /register uses the key 0123456789abcdef; every other path uses
 * the device's sec, which this server derives from the did in the query, so it keeps no device
 * state. It answers /register, /getconfig, /requestadv (one ad per size number in s=, whose zip it
 * serves under /zip/ from index.html and msg.xml beside this file), /statdata and /appinfo, and
 * prints and keeps each decoded request.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {

	public static final String REGISTER_KEY = "0123456789abcdef";

	/** The size table sent by /getconfig: size number, width, height. */
	static final int[][] SIZES = { { 1101, 240, 38 }, { 1201, 240, 320 }, { 1202, 320, 240 }, { 2101, 320, 50 },
			{ 2102, 480, 320 }, { 2103, 320, 480 }, { 8102, 468, 60 }, { 3101, 300, 250 } };

	/** One decoded request. */
	public static class Received {
		public final String path;
		public final String query;
		public final String body;

		Received(String path, String query, String body) {
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final List<Received> received = new ArrayList<>();
	private final AtomicInteger adCount = new AtomicInteger();

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[adserver] listening on " + adServer.url());
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The decoded requests received on a path, oldest first. */
	public List<Received> received(String path) {
		List<Received> list = new ArrayList<>();
		synchronized (received) {
			for (Received r : received) {
				if (r.path.equals(path)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	/** The key for a device: 16 hex characters derived from its did. */
	public static String secOf(String did) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(("sec:" + did).getBytes(StandardCharsets.UTF_8)))
				.substring(0, 16);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> params = new HashMap<>();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
			byte[] raw = ex.getRequestBody().readAllBytes();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/zip/") && path.endsWith(".zip")) {
				reply(ex, zip(base, path.substring(5, path.length() - 4)));
				return;
			}
			String key = "/register".equals(path) ? REGISTER_KEY : secOf(params.get("did"));
			String body = raw.length == 0 ? "" : open(key, raw);
			synchronized (received) {
				received.add(new Received(path, query, body));
			}
			System.out.println("[adserver] " + path + "?" + query + (body.isEmpty() ? "" : "\n" + body.trim()));
			String xml;
			switch (path) {
			case "/register":
				String did = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				xml = "<response><code>0</code><did>" + did + "</did><sec>" + secOf(did) + "</sec></response>";
				break;
			case "/getconfig":
				xml = config();
				break;
			case "/requestadv":
				xml = ads(base, params.getOrDefault("s", ""));
				break;
			case "/statdata":
			case "/appinfo":
				xml = "<response><code>0</code></response>";
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			reply(ex, seal(key, xml));
		} catch (Exception e) {
			System.out.println("[adserver] bad request " + ex.getRequestURI() + ": " + e);
			ex.sendResponseHeaders(400, -1);
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, byte[] data) throws IOException {
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	private static String config() {
		StringBuilder xml = new StringBuilder("<response><configuration><id>1</id><name>stub</name>"
				+ "<sdkfeature>1</sdkfeature><switchadrate>0</switchadrate><enteradinterval>10</enteradinterval>"
				+ "<reportinterval>60</reportinterval><acquireinterval>60</acquireinterval><op>0</op>");
		for (int[] size : SIZES) {
			xml.append("<mapping><sizeno>").append(size[0]).append("</sizeno><width>").append(size[1])
					.append("</width><height>").append(size[2]).append("</height></mapping>");
		}
		return xml.append("</configuration></response>").toString();
	}

	/** One ad for each known size number in the comma-separated list. */
	private String ads(String base, String sizeNos) {
		long nowSeconds = System.currentTimeMillis() / 1000;
		StringBuilder xml = new StringBuilder("<response>");
		for (String sizeNo : sizeNos.split(",")) {
			for (int[] size : SIZES) {
				if (String.valueOf(size[0]).equals(sizeNo.trim())) {
					String tid = "ad" + size[0] + "_" + adCount.incrementAndGet();
					xml.append("<ad><tid>").append(tid).append("</tid><app_id>stub</app_id><applimit>0</applimit>")
							.append("<pri_value>1</pri_value><stime>").append(nowSeconds - 3600)
							.append("</stime><etime>").append(nowSeconds + 30 * 86400)
							.append("</etime><viewCount>0</viewCount><title>Ad ").append(tid)
							.append("</title><shwo_type>8</shwo_type><feetype>2</feetype><showtime>15</showtime>")
							.append("<uid>stub</uid><click_url>").append(base).append("/click/").append(tid)
							.append("</click_url><res_type>1</res_type><width>").append(size[1])
							.append("</width><height>").append(size[2]).append("</height><url>").append(base)
							.append("/zip/").append(tid).append(".zip</url></ad>");
				}
			}
		}
		return xml.append("</response>").toString();
	}

	/** The ad's zip: the placeholder index.html and msg.xml, filled in for this ad. */
	private static byte[] zip(String base, String tid) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (String name : new String[] { "index.html", "msg.xml" }) {
				String text = new String(Files.readAllBytes(Paths.get("stubs", "adserver", name)), StandardCharsets.UTF_8)
						.replace("{click_url}", base + "/click/" + tid).replace("{title}", "Ad " + tid)
						.replace("{tid}", tid);
				zos.putNextEntry(new ZipEntry(name));
				zos.write(text.getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	/** Decrypts a body, strips the zero padding and inflates as far as the data goes. */
	public static String open(String key, byte[] data) throws Exception {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
		int end = plain.length;
		while (end > 0 && plain[end - 1] == 0) {
			end--;
		}
		Inflater inflater = new Inflater();
		inflater.setInput(plain, 0, end);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inflater.finished() && !inflater.needsInput()) {
			int n = inflater.inflate(buf);
			out.write(buf, 0, n);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Deflates and encrypts a reply. A newline is added while the deflated stream ends in a zero
	 * byte, as the SDK's padding strips trailing zeros and its inflater needs the stream's end.
	 */
	public static byte[] seal(String key, String xml) throws Exception {
		byte[] deflated;
		while (true) {
			Deflater deflater = new Deflater();
			deflater.setInput(xml.getBytes(StandardCharsets.UTF_8));
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			deflated = out.toByteArray();
			if (deflated[deflated.length - 1] != 0) {
				break;
			}
			xml += "\n";
		}
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(Arrays.copyOf(deflated, (deflated.length + 15) / 16 * 16));
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
