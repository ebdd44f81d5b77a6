package com.nd.diandong;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nd.diandong.android.LogUtil;

/**
 * 检查应用是否声明了SDK所需的权限，缺少的逐一记录日志
 */
public class PermissionJudge {

	private static final String[] PERMISSIONS = { "android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
			"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE" };

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void openSwitchFlag() {
		for (String permission : PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				LogUtil.e("PermissionJudge", "缺少权限:" + permission);
			}
		}
	}
}
