/*
 * Common base for the app's screens: on creation it stores the LobbyApplication singleton, keeps
 * the screen on, and builds the ad page and analytics helpers, then forwards each lifecycle step
 * to them. It also records each resumed activity as the application's current activity and clears
 * that record on destroy only if it still points here.
 */
package com.renlalia.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.renlalia.lobby.LobbyApplication;

public class BaseActivity extends FragmentActivity {
	protected LobbyApplication mMyApp;
	private ActivityAdPage mActivityAdPage;
	private ActivityAnalytics mActivityAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before init() because onResume() and clearReferences() both read and write the
		// current-activity record through it.
		mMyApp = LobbyApplication.getInstance();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}
	
	private void init() {
	    // 注册统计
	    mActivityAnalytics = new ActivityAnalytics(this);
	    
	    // 注册推广
        mActivityAdPage = new ActivityAdPage(this, new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
                Toast.makeText(getApplicationContext(), "继续游戏", Toast.LENGTH_LONG).show();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume overwrites the record, so the most recently resumed subclass is the one the
		// application sees.
		mMyApp.setCurrentActivity(this);
        mActivityAdPage.onResume();
        // 在resume & pause中调用 ActivityAnalytics.onResume(context)
        mActivityAnalytics.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mActivityAdPage.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity的onPause()方法中调用此方法
        mActivityAdPage.onPause();
        // 在resume & pause中调用 ActivityAnalytics.onPause(context)
        mActivityAnalytics.onPause();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy() so the application stops holding this activity before it
		// is torn down.
		clearReferences();
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mActivityAdPage.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	private void clearReferences() {
		Activity currActivity = mMyApp.getCurrentActivity();
		// The equality check matters when a newer activity has already resumed and registered
		// itself; destroying the older one leaves that newer record in place.
		if (currActivity != null && this.equals(currActivity))
			mMyApp.setCurrentActivity(null);
	}
}
