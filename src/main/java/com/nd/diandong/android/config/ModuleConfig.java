package com.nd.diandong.android.config;

/**
 * 服务器地址配置。所有地址都在同一个广告服务器上，由系统属性adserver.url指定（默认http://localhost:8080）
 */
public class ModuleConfig {

	public static final String SERVER_URL = System.getProperty("adserver.url", "http://localhost:8080");

	public static final String REGISTER_URL = SERVER_URL + "/register";

	public static final String GETCONFIG = SERVER_URL + "/getconfig";

	public static final String REQUESTADV_URL = SERVER_URL + "/requestadv";

	public static final String STATDATA_URL = SERVER_URL + "/statdata";

	public static final String APPINFO_URL = SERVER_URL + "/appinfo";

	public static final String OSTYPE = "android";
}
