/*
 * Substitutes a default for a null string; an empty string passes through unchanged.
 */
package com.nd.diandong.mainmodule.databaseModule;

public class DBUtils {

	public static String getValue(String str, String defaultStr) {
		if (str == null) {
			return defaultStr;
		} else {
			return str;
		}
	}
}
