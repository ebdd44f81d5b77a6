package com.nd.diandong.mainmodule.registerModule;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.io.File;
import java.util.Locale;

/**操作系统IMSI读取等**/
public class AndroidMark {
	
private static String tag = "AndroidMark";
	
	/**是否有外部存储器**/
	public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
	/**转换数据为  X,XXXMiB 或者 X,XXXKiB 或者 X,XXX**/
	public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KiB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MiB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long
                .toString(size));
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
	/**获取android设备的唯一标识符**/
	public static String getAndroidId(){
		return Settings.System.getString(MainModuleInstance.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}
	/**获取手机可用外部存储空间**/
	public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }
	/**获取手机可用内部存储空间**/
	public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
	/**获得手机IMSI**/
	public static String getIMSIByGSM(){
		TelephonyManager tp = (TelephonyManager)MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi;
		try{
			imsi = tp.getSubscriberId();
		}catch(Exception e){imsi ="";
			LogUtil.e(tag, "getIMSIByGSMExceptione:", e);
		}
		return imsi;
	}
	/**获取系统软件版本号**/
	public static String getImeiSV(){
		TelephonyManager tm = (TelephonyManager) MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imeiSV = tm.getDeviceSoftwareVersion(); // 取出软件的版本号
        return imeiSV;
	}
	/**获取语言**/
	public static String getLanguage(){
		
		Locale locale = Locale.getDefault();
		
		return locale.getDisplayName();
	}
	/**获得PIN所在SIM卡运营商**/
	public static String getNetWorkCompany(){
		String company = "";
		TelephonyManager tp = (TelephonyManager)MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(tp!=null && !(tp.getNetworkOperatorName().equals(""))){
			company = tp.getNetworkOperatorName();
		}

		return company;
	}
	/**获取手机IMEI**/
	public static String getPhoneIMEI(){
		String imei;
		TelephonyManager tp = (TelephonyManager)MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try{
			imei = tp.getDeviceId();
		}catch(Exception e){imei ="";
			LogUtil.e(tag, "getPhoneIMEIException:", e);
		}
		return imei;
	}
	/**获得手机号**/
	public static String getPhoneNumber(){
		TelephonyManager tp = (TelephonyManager)MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		String phoneNumber;
		try{
			phoneNumber = tp.getLine1Number();
		}catch(Exception e){phoneNumber ="";
			LogUtil.e(tag, "getPhoneNumberException:", e);
		}
		return phoneNumber;
	}
	/**获得PIN所在SIM卡的序列号**/
	public static String getSIMNumber(){
		
		TelephonyManager tp = (TelephonyManager)MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String sim;
		try{
			sim = tp.getSimSerialNumber();
		}catch(Exception e){sim ="";
			LogUtil.e(tag, "getSIMNumberException:", e);
		}
		return sim;
	}
	/**获得PIN所在SIM卡的类型**/
	public static String getSIMType(){
		String simType = "";
		TelephonyManager tp = (TelephonyManager)MainModuleInstance.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
    	int networkType = tp.getNetworkType();  
        switch (networkType) {  
         case TelephonyManager.NETWORK_TYPE_UMTS:  
        	 simType = "USIM";  
             break;  
         case TelephonyManager.NETWORK_TYPE_GPRS:  
        	 simType = " SIM";  
             break;  
         case TelephonyManager.NETWORK_TYPE_EDGE:  
        	 simType = " SIM";  
             break;  
         default:  
        	 simType = " UIM";  
             break;  
        }   
        return simType;
	}
	/**获取手机外部总的存储空间**/
	public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }
	/**获取手机内部总的存储空间**/
	public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
	/**获取MAC 地址**/
	public static String getWIFIMac(){
		String str = "";
		WifiManager wifiManager = (WifiManager) MainModuleInstance.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		 str = wifiInfo.getMacAddress();  

		return str;
	}
	

}
