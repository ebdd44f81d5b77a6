/*
 * Runs one ad request on its own thread. It sends a small acquire XML with the device id, deflated
 * and AES-encrypted with the registered secret, and lists the ad sizes from getSizeNoMap in the
 * URL. The reply is decrypted and inflated, written to a timestamped XML file under the app's data
 * directory, and its path is saved in the database before the download module is started. The
 * thread flag set by RequestModuleInstance.startRequestAdv is cleared on every exit path.
 */
package com.nd.diandong.mainmodule.requestAdvModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.config.ModuleConfig;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.connectionModule.ConnectionModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.downloadModule.DownloadModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.mainmodule.utils.AESUtils;
import com.nd.diandong.mainmodule.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class RequestAdv implements Runnable {

	/**
	 * Reads in 4096-byte chunks until read returns -1 and returns every byte; the stream is left
	 * open.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	@Override
	public void run() {

		DBModuleInstance db = DBModuleInstance.getInstance();
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		int tnum = db.getTaskNum();
		// The request is skipped when 100 or more tasks are stored; the flag is cleared so a later
		// pass can request again.
		if (tnum >= 100) {
			RequestModuleInstance.getInstance().setThreadFlag(false);
			return;
		}
		// 组装XML文档
		StringBuilder xml = new StringBuilder();
		String did = mmi.getRegister().getDrivesId();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><device><did>");
		xml.append(did + "</did></device><acquire/></request>");
		// 传输文档
		SecretKeySpec sks;
		BufferedWriter bw = null;
		try {
			// AES密钥（日志中不输出密钥）
			LogUtil.d("RequestAdv", "sec====***");
			sks = new SecretKeySpec(mmi.getRegister().getSec().getBytes(),
					"AES");

			// zip压缩传输
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 输入xml数据流
			// 压缩流
			DeflaterOutputStream dos = new DeflaterOutputStream(baos); // 压缩流
			PrintWriter out = new PrintWriter(new OutputStreamWriter(dos)); // 输出流
			out.print(xml.toString());

			LogUtil.e("RequestAdv", "请求广告发给服务器的xml："
					+ xml.toString());

			// Closing the writer finishes the deflate stream before baos is read for encryption.
			out.close();
			dos.close();
			// 对Zip后的数据进行AES加密
			byte[] data = AESUtils
					.encodeAsByteArray(baos.toByteArray(), sks);
			// 获取MD5
			String md5 = AESUtils.toMd5(data);
			// 拼接URL地址
			StringBuilder url = new StringBuilder("");

			// 获取已经读取的广告大小列表
			// 广告的大小，格式为：737,765,924...
			String s = "";
			HashMap sizeMap = mmi.getSizeNoMap();

			// With no sizes no request is sent; the return is inside try, so finally still clears
			// the thread flag.
			if (sizeMap == null || sizeMap.size() <= 0) {
				return;
			}
			url.append(ModuleConfig.REQUESTADV_URL + "?md5=" + md5
					+ "&len=" + data.length);
			url.append("&t=2");
			url.append("&did=").append(
					mmi.getRegister().getDrivesId());
			url.append("&appsec=").append(mmi.getAppsec());
			url.append("&sv=91");
			// 在URL后面拼接广告大小
			Iterator<Map.Entry<String, Integer>> sizeIte = sizeMap.entrySet()
					.iterator();
			while (sizeIte.hasNext()) {
				int v = sizeIte.next().getValue();
				// Sizes 737 and 765 give "737,765,", trailing comma kept, in HashMap iteration
				// order.
				s += v + ",";
			}
			url.append("&s=").append(s);
			 if(!"".equals(url.toString())){
				 LogUtil.e("RequestAdv", "请求广告的url以及参数："+url.toString());
				 // 记录流量:
				 // cmd:3002;
				 // 请求类型:1传出
				 NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_REQUESTADV, data.length);
				 StringBuilder recData = new StringBuilder();
				ConnectionModuleInstance cmi = ConnectionModuleInstance
						.getInstance();
				// 向web服务器发送信息
				HttpEntity entity = cmi.sendDataToServer(
						url.toString(), data);
				// With a null entity only failure is logged; no file is saved and no download
				// starts.
				if (entity != null) {
					// 返回返回数据信息
					InputStream is = entity.getContent();
					BufferedInputStream bf = new BufferedInputStream(is);
					byte[] repData = readAll(bf);
					// 记录流量:
					// cmd:3004;
					// 请求类型:2存入
					NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_DOWN, NetTrafficMointor.NODE_DOWNLOAD,
							repData.length);
					LogUtil.d("RequestAdv", "len===" + entity.getContentLength());
					
					LogUtil.d("RequestAdv", "bf length===" + repData.length);
					// 对返回的数据进行zip解压缩
					InflaterInputStream iis = new InflaterInputStream(
							new ByteArrayInputStream(AESUtils.decodeAsByte(
									repData, sks)));
					// 获取解压缩的数据，并输出
					BufferedReader in = new BufferedReader(
							new InputStreamReader(iis));
					while (true) {
						String t = in.readLine();
						if (t == null) {
							break;
						}
						recData.append(new String(t.getBytes()));
					}
					LogUtil.e("RequestAdv", "请求广告从服务器返回的数据是："+recData.toString());
					if (!"".equals(recData.toString())) {
						// The file name is the current time in milliseconds, so each reply gets
						// its own file.
						String path = "/data/data/"
								+ mmi.getContext().getPackageName()
								+ "/xml/"
								+ System.currentTimeMillis()
								+ ".xml";
						// The file is written only if both the directory and the file can be
						// created; startDownload is still called either way once the reply is
						// non-empty.
						if(FileUtils.createDire("/data/data/"
								+ mmi.getContext().getPackageName()
								+ "/xml/")){
							if(FileUtils.createFile(path)){
								File f = new File(path);
								// bw is flushed here, so startDownload below reads the whole XML, and
								// closed in finally.
								bw = new BufferedWriter(new FileWriter(f));
								bw.write(recData.toString());
								bw.flush();
								// The path is saved only after the content is written and flushed.
								db.saveXmlPath(path);
								LogUtil.d("RequestAdv", "finish save xml====");
								LogUtil.d("RequestAdv", "请求广告成功！");
							}
						}
						DownloadModuleInstance.getInstance().startDownload();
					}
				} else {
					LogUtil.w("RequestAdv", "=== RequestAdv is null!");
					LogUtil.d("RequestAdv", "请求广告失败！");
				}
			 }
		} catch (Exception e) {
			LogUtil.e("RequestAdv", "Exception:", e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
					LogUtil.e("RequestAdv", "Exception:", e);
				}
			}
			RequestModuleInstance.getInstance().setThreadFlag(false);
		}

	}
}
