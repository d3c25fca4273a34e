/*
 * Groups constant values into nested classes that act as namespaces, read as Const.ReturnCode.SUCC
 * and similar. The nested classes hold only static final fields, so their members are used without
 * an instance.
 */
package com.renlalia.constant;

public class Const {

	/**
	 * Method names sent back alongside a return code when answering a client; PayActivity pairs
	 * AIDL_EXCHANGE with a cancel code.
	 */
	public class AIDLMethodName {
		public static final String AIDL_INIT = "init";
		public static final String AIDL_EXCHANGE = "exchange";
		public static final String AIDL_CALLBACKONEXIT = "callbackOnExit";
		public static final String AIDL_GETUSERINFO = "getUserInfo";
		public static final String AIDL_GOTOSHOP = "gotoShop";
		public static final String AIDL_GETMATCHRANK = "getMatchRank";
		public static final String AIDL_GETMATCHREWARDS = "getMatchRewards";
		public static final String AIDL_GETMATCHINFO = "getMatchInfo";
		public static final String AIDL_PAY = "pay";
	}

	// 下载APK的状态分类
	public class ConstDownload {
		/**
		 * The four download states use the distinct values 0 to 3.
		 */
		public final static int undownLoad = 0;
		public final static int downloadComplete = 1;
		public final static int downInProgress = 2;
		public final static int downLoadPause = 3;
	}

	public class ConstEvent {
	    public final static String EVENT_HTTP_RETURN = "EVENT_HTTP_RETURN";
	}
	
	public class ConstNotification {
		/**
		 * NOTIFICATION_NONE (0) means no notification is shown, and values 1 to 3 select what
		 * tapping the notification does.
		 */
		public final static int NOTIFICATION_NONE = 0;
		public final static int NOTIFICATION_START_GAME = 1;// apk文件下载完成后提示，点击apk进行安装
		public final static int NOTIFICATION_SHOW_MATCH = 2;// 游戏主页显示比赛，比赛信息提示，点击后显示详情
		public final static int NOTIFICATION_START_URI = 3;
	}

	public class ConstAPKVersion {
		/**
		 * Values 0 to 2 describe whether an app is installed and current.
		 */
		public final static int NOT_INSTALLED = 0;// 未安装
		public final static int INSTALLED = 1; // 已经安装
		public final static int OLD_VERSION = 2;// 旧版本
	}

	public class ReturnCode {
		/**
		 * SUCC is 0 and every failure is negative. Codes -1 to -14 are consecutive, while the
		 * network and exception codes use separate values (-404, -755, -998, -999, -9999) outside
		 * that range.
		 */
		public static final int SUCC = 0;
		public static final int FAIL_UNKNOW = (-1); // 未知错误
		public static final int FAIL_AUTH = (-2); // 验证错误
		public static final int FAIL_VERSION = (-3); // 版本错误
		public static final int FAIL_ACCOUNT_BLACK = (-4);// 账户加黑
		public static final int FAIL_SERVER = (-5);// 服务器错误
		public static final int FAIL_ACTIVITY_ID_INVALID = (-6) ;// 活动ID是无效ID
		public static final int FAIL_JSON_DECODE_EXCEPTION = (-7) ;//json解析错误
		public static final int FAIL_REWARD_SERVICE_NULL = (-8);// 活动发奖服务为空
		public static final int FAIL_PACKAGE_NOT_INSTALLED = (-9);// 包没有安装
		public static final int FAIL_START_APP_EXCEPTION = (-10);// 打开应用异常
		public static final int FAIL_START_APP_PARAMS_ERROR = (-11);// 打开应用参数错误
		public static final int FAIL_START_APP_UNKNOWN_ARGS = (-12);// 打开应用未定义的参数
		public static final int FAIL_EXCHANGE_CANCELED = (-13);// 兑换操作被取消
		public static final int FAIL_MATCH_PARCELABBLE_NIL = (-14);// 比赛信息参数为空
		public static final int HTTP_REQUEST_ERROR = (-755);// 网络请求错误
		public static final int SERVER_NOT_FOUND = (-404);// 请求网络错误
		public static final int ACTIVITY_NO_REWARD = (-9999);// 对应活动没有可发的奖励
		public static final int HTTP_REQUEST_EXCEPTION = (-999);// 网络请求异常(http)
		public static final int FAIL_EXCEPTION = (-998);// 游戏内请求异常(lua端捕捉到的异常)
					
	}

	public class D {
		/**
		 * Item ids are kept as numeric strings rather than ints, for example LOBBY_DIAMOND is
		 * "1001".
		 */
		public static final String LEVEL = "1007";
		public static final String EXPR = "1006";
		// 钻石
		public static final String LOBBY_DIAMOND = "1001";
		// 话费券
		public static final String PHONE_REWARD_TICKET = "1002";
		// 门票
		public static final String TICKET_PASS_TICKET = "1003";

	}

	public class Global {
		public final static int CONNECT_TIME_OUT_TIME = 30000;
		public final static int GET_REWARD_DELAY_TIME = 5;
		/**
		 * Shares the value -1 with ReturnCode.FAIL_UNKNOW, so callers need the context to tell
		 * them apart.
		 */
		public final static int ACTIVITY_ID_INVALID = -1;
		// 大厅apk的下载地址
		public final static String APK_UPGRADE_URL = "http://cdn.lobby.example/youxidajiangsai/cpapk/v7/10001.apk";

	}
}
