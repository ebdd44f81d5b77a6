/*
 * Small helpers for reading a nullable value, the system screen brightness setting and whether an
 * su binary exists.
 */
package com.nd.diandong.mainmodule.utils;

import android.provider.Settings;

import com.nd.diandong.mainmodule.MainModuleInstance;

import java.io.File;

public class ObjectUtils {
	public static String getValue(Object object,String defaultValue)
	{
		String ret = defaultValue;
		if(object !=null)
		{
			// Any non-null value must be a String, otherwise the cast throws.
			ret = (String) object;
			
		}
		return ret;
	}
	
	/**
	 * 获取背光
	 * @return
	 */
	public  static int getBackgroundLight()
	{
		// -1 is returned when the setting cannot be read.
		int light = -1;
		try {
			light = Settings.System.getInt(MainModuleInstance.getInstance().getContext()
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			
		}
		return light;
	}
	
	
	/**
	 * 判断用户是否ROOT 
	 * @return
	 */
	public static int isRoot() {
		int flag = 0;
		File su = new File("/system/bin/su");
		if (su.exists()) {//判断文件是否存在
			flag = 1;
		}
		return flag;
	}
}
