package com.nd.diandong.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与时间差
 */
public class DateUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDatebyLong(long time) {
		return new SimpleDateFormat(PATTERN).format(new Date(time));
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间之差，如 "0天1小时2分3秒"
	 */
	public static String getDistanceTime(String str1, String str2) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(PATTERN);
			long diff = Math.abs(df.parse(str1).getTime() - df.parse(str2).getTime()) / 1000;
			return diff / 86400 + "天" + diff % 86400 / 3600 + "小时" + diff % 3600 / 60 + "分" + diff % 60 + "秒";
		} catch (Exception e) {
			return "";
		}
	}
}
