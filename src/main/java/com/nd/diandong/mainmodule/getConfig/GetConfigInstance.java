/*
 * Fetches the SDK configuration from the server, decodes it and stores it in the local database,
 * and also loads the stored switch rate into MainModuleInstance. start sends a request with an
 * empty body, reads the whole response, decrypts it with AES using the registered secret, inflates
 * it, logs it and parses it as XML. parseConfigXml builds one SdkConfig per configuration element,
 * each carrying its own list of size-number mappings. The parsed values then update the stored
 * config row or are saved fresh, and each configuration's mappings are saved after that.
 * getsdkconfigswtichRate copies the stored switch rate, or -1 when none is stored, which the ad
 * selection reads.
 */
package com.nd.diandong.mainmodule.getConfig;

import android.content.ContentValues;

import com.nd.diandong.android.ConnManager;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.config.ModuleConfig;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.android.entity.SizeNO;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.connectionModule.ConnectionModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.mainmodule.utils.AESUtils;
import com.nd.diandong.mainmodule.utils.ObjectUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetConfigInstance {

	private static GetConfigInstance sInstance = new GetConfigInstance();

	private boolean startGetConfig = false;

	/**
	 * get sdk configuration and sizeno mappings from the response xml.
	 */
	private static List parseConfigXml(InputStream is) {
    	
    	List sdkConfigList = new ArrayList();
    	
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			SdkConfig info = null;
			SizeNO snInfo = null;
			int event = xmlPullParser.getEventType();
//			get insert date
			Date date=new Date();
			List sizenoList = new ArrayList();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = xmlPullParser.getName();
				
				switch (event) {
				case XmlPullParser.START_TAG:
					if("configuration".equals(name)){
						info = new SdkConfig();
						sizenoList = new ArrayList();
					}
					else if("mapping".equals(name)){
						snInfo = new SizeNO();
					} else if ("sizeno".equals(name)) {
						// nextText moves the parser to the element's end tag, so the matching
						// END_TAG event is not seen for these leaf elements.
						String text = xmlPullParser.nextText();
						// Text that is present but not numeric throws, ends the whole parse and stores
						// nothing.
						snInfo.setSizeno(Integer.parseInt(ObjectUtils.getValue(text, "0")));
					} 
					else if ("width".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							snInfo.setWidth(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					}
					else if ("height".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							snInfo.setHeight(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("reportinterval".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setReportinterval(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("acquireinterval".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setAcquireinterval(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("op".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setOp(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("name".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setName(ObjectUtils.getValue(text, "null"));
						}
					} 
					else if ("id".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setFileId(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("sdkfeature".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setSdkfeature(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("switchadrate".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setSwitchadrate(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					else if ("enteradinterval".equals(name)) {
						if(info != null){
							String text = xmlPullParser.nextText();
							info.setEnteradinterval(Integer.parseInt(ObjectUtils.getValue(text, "0")));
						}
					} 
					break;
				case XmlPullParser.END_TAG:
					// A mapping is added to the list of the configuration that is open when it
					// ends.
					if("mapping".equals(name)){
						sizenoList.add(snInfo);
					}
					// The configuration takes the mapping list built since its start tag.
					if("configuration".equals(name) && info != null){
//						add insert date to the config object
						info.setInsertDate(date.getTime());
						info.setSizeNOList(sizenoList);
						sdkConfigList.add(info);
					}
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (Exception e) {
			LogUtil.e("GetConfigInstance", "getXmlInfo Error:", e);
			// 解析出错时不返回只解析了一部分的配置
			sdkConfigList.clear();
		}
		return sdkConfigList;
	}

	public static GetConfigInstance getInstance() {
		return sInstance;
	}
	
	/**
	 * Reads the stored SdkConfig and publishes its switch rate to MainModuleInstance. It publishes
	 * -1 when nothing is stored.
	 */
	public void getsdkconfigswtichRate() {
    	DBModuleInstance databaseHandle = DBModuleInstance.getInstance();
    	MainModuleInstance mainModuleHandle = MainModuleInstance.getInstance();
    	
		SdkConfig info = databaseHandle.getAllSdkConfig();
    	
    	if (info == null) {
    		mainModuleHandle.setsdkconfigswitchadrate(-1);
    	} else {
    		mainModuleHandle.setsdkconfigswitchadrate(info.getSwitchadrate());
    	}
	}

	public boolean isStartGetConfig() {
		return startGetConfig;
	}
	
	public void setStartGetConfig(boolean startGetConfig) {
		this.startGetConfig = startGetConfig;
	}

	/**
	 * Runs one fetch-and-store cycle only when the device is registered and the connection monitor
	 * reports it is connecting. Any exception is logged and not rethrown, so storage steps already
	 * done stay in place.
	 */
	public void start() {
		MainModuleInstance mainModuleHandle = MainModuleInstance.getInstance();
		
		try {
			ConnectionModuleInstance connectionModuleHandle = ConnectionModuleInstance.getInstance();
			ConnManager connMonitor = ConnManager.getInstance();
			if (mainModuleHandle.isRegisterFlag() && connMonitor.isConnecting(mainModuleHandle.getContext())) {
				String url = ModuleConfig.GETCONFIG
							+ "?did=" + mainModuleHandle.getRegister().getDrivesId()
							+ "&t=7&appsec=" + mainModuleHandle.getAppsec() + "&sv=91";
				// Upload traffic is recorded as the URL's character count, since the body is
				// empty.
				NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_REQUESTCONFIG, url.length());
				LogUtil.e("GetConfigInstance", "请求SDK配置的url以及参数：" + url);
				LogUtil.e("GetConfigInstance", "请求SDK配置的发送xml为空！！！");
				HttpEntity entity = connectionModuleHandle.sendDataToServer(url,  "".getBytes());
				InputStream ism = null;
				
				if (entity != null) {
					ism = entity.getContent();
					// The key bytes come straight from the registered secret string, so its byte
					// length sets the AES key size.
					SecretKeySpec key = new SecretKeySpec(mainModuleHandle.getRegister().getSec().getBytes(), "AES");
					BufferedInputStream br = new BufferedInputStream(ism);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int n;
					// Reads the whole response into memory in 4096-byte chunks before decoding, so
					// the downloaded size can be recorded.
					while ((n = br.read(chunk)) != -1) {
						bos.write(chunk, 0, n);
					}
					byte[] buf = bos.toByteArray();
					NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_DOWN, NetTrafficMointor.NODE_DOWNLOADCONFIG, buf.length);
	
					// the response is decrypted twice: one stream for logging, one for parsing
					InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(buf, key)));
					InflaterInputStream logInput = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(buf, key)));
					BufferedReader reader = new BufferedReader(new InputStreamReader(logInput));
					StringBuilder builder = new StringBuilder();
					String aux = "";
					while ((aux = reader.readLine()) != null) {
						builder.append(new String(aux.getBytes()));
					}
					
					LogUtil.e("GetConfigInstance", "请求SDK配置返回的信息：" + builder.toString());
	
					// Parsing uses the first stream. A parse error yields an empty list, which
					// then stores nothing.
					List configList = parseConfigXml(input);
					
					DBModuleInstance databaseHandle = DBModuleInstance.getInstance();
					// When a config already exists, row id 1 is updated in place instead of adding
					// rows.
					if (databaseHandle.getAllSdkConfig() != null) {
						ContentValues values = new ContentValues();
						// A single ContentValues is reused, so with several configurations the
						// last one's values are the ones written.
						for (Iterator it = configList.iterator(); it.hasNext();) {
							SdkConfig sdkConfig = (SdkConfig) it.next();
							values.put("sdkfeature", sdkConfig.getSdkfeature());
							values.put("switchadrate", sdkConfig.getSwitchadrate());
							values.put("enteradinterval", sdkConfig.getEnteradinterval());
							values.put("reportinterval", sdkConfig.getReportinterval());
							values.put("acquireinterval", sdkConfig.getAcquireinterval());
							values.put("op", sdkConfig.getOp());
							values.put("name", sdkConfig.getName());
							values.put("fileId", sdkConfig.getFileId());
							values.put("insertDate", sdkConfig.getInsertDate());
						}
							databaseHandle.updateTable("sdkconfig", values, "id=?", new String[]{"1"});
					} else {
						// With no stored config, the parsed list is saved as new rows.
						databaseHandle.saveSdkConfig(configList);
					}
					
					// Each configuration's own mappings are saved.
					for (Iterator it = configList.iterator(); it.hasNext();) {
						SdkConfig sdkConfig = (SdkConfig) it.next();
						// Each configuration's own mapping list is saved, one call per
						// configuration.
						databaseHandle.saveSizeNo(sdkConfig.getSizeNOList());
					}
				}
				
			}
		} catch (Exception e) {
			LogUtil.e("GetConfigInstance", "getConfigError:", e);
		}
		
	}

}
