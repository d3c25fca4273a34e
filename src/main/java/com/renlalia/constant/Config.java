/*
 * Holds the endpoints, storage folder names and mutable global state. The launcher writes the SDK
 * and chess login ids and tokens here, and buildType steers both the version string sent at
 * startup and the SDK domain.
 */
package com.renlalia.constant;

public class Config {
	// 接口
	static public final String HOST_INNER_TEST = "http://192.168.0.175:8080/"; // 测试地址(内网)
	static public final String HOST_OUTER_TEST = "http://203.0.113.10:8080/"; // 测试地址
	static public final String HOST_LOGIN_PRODUCT = "https://api.lobby.example/";
	static public final String HOST_OUTER = "http://203.0.113.20:8080/"; // 外网地址

	static public final String API = "api/";
	static public final String RES = "res/";
	/**
	 * Built from the product host, the api path and "chargecallback".
	 */
	static public final String PAY_CALL_BACK = HOST_LOGIN_PRODUCT + API + "chargecallback";

	/**
	 * Not final, unlike the host constants, so the active host can be reassigned at runtime.
	 */
	static public String HOST = HOST_LOGIN_PRODUCT;
	static public String IMAGE_HOST = HOST_LOGIN_PRODUCT + "icons/";

	// 共享参数保存的文件路径
	static public String SHARED_PATH = "app_share";
	// 下载目录
	static public String DOWNLOAD_ROOT_DIR = "download";
	static public String DOWNLOAD_IMAGE_DIR = "images";
	static public String DOWNLOAD_FILE_DIR = "files";
	// 缓存目录
	static public String CACHE_DIR = "cache";

	static public String DB_DIR = "db";

	static public String buglyAppid;

	// 百度账号
	static public String baiduid = "";
	static public String baiduToken = "";
	static public String chessid = "";
	static public String chesstoken = "";

	// 百度appid & appkey
	static public int BaiduAppid = -1;
	static public String BaiduAppKey = "";

	/**
	 * A value of 0 selects the SDK debug domain, 2 strips the version's first character, and any
	 * other value uses release.
	 */
	static public int buildType = 0;
}
