/*
 * Keeps one backup copy of the app's SZJService database file beside it in the package's databases
 * folder. copyDataBase overwrites the backup from the live file, and recoverDataBase replaces the
 * live file from the backup.
 */
package com.nd.diandong.mainmodule.utils;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.io.File;

public class DataBaseUtils {
	
	/***
	 * 复制数据库
	 */
	public static void copyDataBase() {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		// The old backup is deleted first, so a copy that fails before writing leaves no older
		// backup behind.
		File file = new File("data/data/"+instance.getContext().getPackageName()+"/databases/SZJServiceBak");
		if(file.exists()){
			file.delete();
		}
		File dbFile = new File("data/data/"+instance.getContext().getPackageName()+"/databases/SZJService");
		File bakFile = new File("data/data/"+instance.getContext().getPackageName()+"/databases/SZJServiceBak");
		try{
			ZipUtil.copyFile(dbFile, bakFile);
		}catch (Exception e) {
			LogUtil.e("DataBaseUtils.java", "copyDataBase Exception:",e);
		}
	}

	/***
	 * 恢复数据库
	 */
	public static void recoverDataBase() {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		File file = new File("data/data/"+instance.getContext().getPackageName()+"/databases/SZJService");
		// The live file is removed even when no backup exists, and in that case nothing is copied
		// back.
		if(file.exists()){
			file.delete();
		}
		file = new File("data/data/"+instance.getContext().getPackageName()+"/databases/SZJServiceBak");
		if (file.exists()){
			File bakFile = new File("data/data/"+instance.getContext().getPackageName()+"/databases/SZJService");
			try{
				ZipUtil.copyFile(file, bakFile);
			}catch (Exception e) {
				LogUtil.e("DataBaseUtils.java", "recoverDataBase Exception:",e);
			}
		}
	}

	
}
