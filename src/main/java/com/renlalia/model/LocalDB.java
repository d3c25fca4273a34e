/*
 * Holds three device-level switches (push, Wi-Fi-only download, images) as public int fields and
 * writes them to private SharedPreferences on save. The inherited key/value map is not part of
 * what is saved.
 */
package com.renlalia.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置点，记录本机的系统设置
 */
public class LocalDB extends DataBase{
	
	public int DISABLE_PUSH = 0;
	public int ONLY_WIFI_DOWNLOAD = 0;
	public int DISABLE_IMAGE = 0;

	public LocalDB() {
		super("LocalDB");
	}

	public int getDISABLE_IMAGE() {
		return DISABLE_IMAGE;
	}

	public void setDISABLE_IMAGE(int dISABLE_IMAGE) {
		DISABLE_IMAGE = dISABLE_IMAGE;
	}

	public void setONLY_WIFI_DOWNLOAD(int oNLY_WIFI_DOWNLOAD) {
		ONLY_WIFI_DOWNLOAD = oNLY_WIFI_DOWNLOAD;
	}

	public int getONLY_WIFI_DOWNLOAD() {
		return ONLY_WIFI_DOWNLOAD;
	}

	public int getDISABLE_PUSH() {
		return DISABLE_PUSH;
	}

	public void setDISABLE_PUSH(int dISABLE_PUSH) {
		DISABLE_PUSH = dISABLE_PUSH;
	}

	@Override
	public void save(Activity context) {
		super.save(context);
		// Each save rewrites all three values under fixed keys. commit writes synchronously, and
		// its boolean result is not checked here.
		SharedPreferences settings = context.getSharedPreferences("lobbysetting.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("DISABLE_PUSH", this.DISABLE_PUSH);
		editor.putInt("ONLY_WIFI_DOWNLOAD", this.ONLY_WIFI_DOWNLOAD);
		editor.putInt("DISABLE_IMAGE", this.DISABLE_IMAGE);
		editor.commit();
	}
}
