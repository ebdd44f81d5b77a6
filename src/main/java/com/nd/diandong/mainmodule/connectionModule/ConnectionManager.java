/*
 * Sends a byte array as the body of an HTTP POST and returns the response entity, or null when the
 * call fails or the status is not 200. sendData is the public entry point: it logs the URL, hands
 * off to postData and logs what came back. Some failures also restart registration through
 * RegisterModuleInstance.
 */
package com.nd.diandong.mainmodule.connectionModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.registerModule.RegisterModuleInstance;

import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ConnectionManager  {
	private static String logTag = "ConnectionModule";
	private static ConnectionManager instance = new ConnectionManager();
	
	private static HttpEntity postData(String urlStr, byte[] b){
		HttpEntity httpEntity = null;
		HttpResponse httpResponse = null;
		BasicHttpParams params = new BasicHttpParams();
		// Both limits are in milliseconds, so 30 * 1000 allows 30 seconds to connect and 30
		// seconds of read silence before a SocketTimeoutException.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		// A new client is built for every post, so no connection or setting carries over between
		// calls.
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(urlStr);
		// With Expect: 100-continue off, the body goes out with the headers instead of waiting for
		// the server's go-ahead.
		httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		ByteArrayEntity bae = new ByteArrayEntity(b);
		httpPost.setEntity(bae);
		try {
			httpResponse = httpClient.execute(httpPost);
			
		} catch (ClientProtocolException e) {
			LogUtil.e(logTag, "ClientProtocolException:", e);
			// A protocol error restarts registration only while the main module's register flag is
			// set; otherwise it is only logged.
			if(MainModuleInstance.getInstance().isRegisterFlag()){
				RegisterModuleInstance.getInstance().restartRegister();
			}
		}catch (SocketTimeoutException e) {
			// retry up to three times after a timeout
			for (int i = 0; i < 3; i++) {
				try {
					// The same request is replayed and the first success breaks out, so one
					// timeout leads to at most four attempts; if all three retries fail,
					// httpResponse stays null.
					httpResponse = httpClient.execute(httpPost);
					break;
				} catch (Exception e1) {
					LogUtil.e(logTag, "SocketTimeoutException Data(try again):", e1);
				}
			}
			LogUtil.e(logTag, "SocketTimeoutException", e);
		}catch (Exception e) {
			LogUtil.e(logTag, "send Data", e);
		}
		if(null != httpResponse){
			LogUtil.d(logTag, "code==" + httpResponse.getStatusLine().getStatusCode());
			// Only status 200 yields an entity; any other status leaves httpEntity null.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				httpEntity = httpResponse.getEntity();
			}else if(httpResponse.getStatusLine().getStatusCode() == 303 && 
					"50003".equals("")){
				RegisterModuleInstance.getInstance().restartRegister();
			}
		}else{
			LogUtil.w(logTag, "++++++ response is null.");
		}

		return httpEntity;
	}
	
	public static ConnectionManager getInstance(){
		return instance;
	}
	
	public HttpEntity sendData(String urlstr, byte[] b){
		LogUtil.d(logTag, "url==" + urlstr);
		LogUtil.d(logTag, "发送数据到服务器！");
		HttpEntity httpEntity = null;
		try {
			httpEntity = postData(urlstr, b);
		} catch (Exception e) {
			LogUtil.e(logTag, "sendRegisterDataException:", e);
		}
		LogUtil.d(logTag, "从服务器取回数据！");
		LogUtil.d(logTag, "httpEntity====" + httpEntity);
		return httpEntity;
	}
}
