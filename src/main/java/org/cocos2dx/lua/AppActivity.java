/*
 * Registers the activity as LobbyApplication's current activity on each resume, and clears that on
 * destroy only while it is still this activity. A new intent replaces getIntent(), and when that
 * intent has the extra showLoading 1 it opens the loading dialog.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import com.renlalia.lobby.LobbyApplication;
import com.renlalia.utils.ToastUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面，承载引擎和Lua脚本
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onResume() {
		super.onResume();
		LobbyApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Util.bringToForground(1) asks for the loading dialog.
		if (intent.getIntExtra("showLoading", 0) == 1) {
			ToastUtil.showLoading("");
		}
	}

	@Override
	protected void onDestroy() {
		if (this.equals(LobbyApplication.getInstance().getCurrentActivity())) {
			LobbyApplication.getInstance().setCurrentActivity(null);
		}
		super.onDestroy();
	}
}
