/*
 * Application entry point. On creation it records itself as the process-wide instance, copies
 * manifest metadata into the static Config fields, starts crash reporting and registers the data
 * stores in DataManager. The base URL depends on buildtype being read first, so setHost must stay
 * the last step of extractMetaData. It also holds whichever activity callers mark as current.
 */
package com.renlalia.lobby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.baidu.gamesdk.BDGameApplication;
import com.renlalia.constant.Config;
import com.renlalia.model.DataManager;
import com.renlalia.utils.Util;
import com.tencent.bugly.crashreport.CrashReport;

public class LobbyApplication extends BDGameApplication {
	private static LobbyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		extractMetaData();
		// Must follow extractMetaData(), which sets Config.buglyAppid.
		CrashReport.initCrashReport(getApplicationContext(), Config.buglyAppid, false);
		DataManager.getInstance().init();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	private void extractMetaData() {
		Config.buglyAppid = Util.getApplicationMeta(getApplicationContext(), "buglyappid");
		// Integer.parseInt throws NumberFormatException when a metadata value is not a plain
		// integer, and that would abort onCreate.
		Config.BaiduAppid = Integer.parseInt(Util.getApplicationMeta(getApplicationContext(), "baiduappid"));
		Config.BaiduAppKey = Util.getApplicationMeta(getApplicationContext(), "baiduappkey");
		Config.buildType = Integer.parseInt(Util.getApplicationMeta(getApplicationContext(), "buildtype"));
		setHost();
	}

	private void setHost() {
		// Build types 0 to 3 each pick a fixed base URL. Any other value leaves Config.HOST as it
		// was.
		switch (Config.buildType) {
		case 0:
			Config.HOST = "http://192.168.0.175:8080/";
			break;
		case 1:
			Config.HOST = "http://203.0.113.10:8080/";
			break;
		case 2:
			Config.HOST = "http://203.0.113.20:8080/";
			break;
		case 3:
			Config.HOST = "https://lobby-api.example/";
			break;
		default:
			break;
		}
	}

	public static LobbyApplication getInstance() {
		return mInstance;
	}

	private Activity mCurrentActivity = null;

	/**
	 * Null until some caller invokes setCurrentActivity.
	 */
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}

	private ProgressDialog dialog;
}
