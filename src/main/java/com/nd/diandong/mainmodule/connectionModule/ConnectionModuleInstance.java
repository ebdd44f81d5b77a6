/*
 * Posts bytes to a URL through a fresh ConnectionManager and returns the response entity, or null
 * if sending fails.
 */
package com.nd.diandong.mainmodule.connectionModule;

import com.nd.diandong.android.LogUtil;

import org.apache.http.HttpEntity;

public class ConnectionModuleInstance {
	private static String logTag = "ConnectionModuleInstance";
	private static ConnectionModuleInstance instance = new ConnectionModuleInstance();
	
	public static ConnectionModuleInstance getInstance(){
		return instance;
	}
	
	public HttpEntity sendDataToServer(String url, byte[] b){
		// ConnectionManager holds only static fields, so a new one behaves the same as the shared
		// instance.
		ConnectionManager connectionManager = new ConnectionManager();
		HttpEntity httpEntity = null;
		try {
			httpEntity = connectionManager.sendData(url, b);
		} catch (Exception e) {
			LogUtil.e(logTag, "EXCEPTION:", e);
		}
		return httpEntity;
	}
}
