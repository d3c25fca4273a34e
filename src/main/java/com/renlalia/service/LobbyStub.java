/*
 * Implements the lobby's AIDL interface for client packages. init, pay, exchange, getMatchRank,
 * getMatchRewards, callbackOnExit and dispose act through the package's BinderWorker from
 * DataManager, while getUserInfo, getMatchInfo and gotoShop read DataManager directly. init must
 * come first, because it builds the worker and registers the client callback.
 */
package com.renlalia.service;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.renlalia.lobby.ILobbyAIDL;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.model.DataManager;
import com.renlalia.model.ExchangeInfo;
import com.renlalia.model.IResponse;
import com.renlalia.model.LobbyOrderInfo;
import com.renlalia.model.MatchParcelable;
import com.renlalia.model.UserParcelable;
import com.renlalia.utils.Util;

/**
 * 
 * @menu 大厅与cp之间调用的中间类
 *
 */
public class LobbyStub extends ILobbyAIDL.Stub{
	
	public static final String TAG = "LobbyStub";
	
	@Override
	public void init(final String packageName,final IResponse response) throws RemoteException {
		// init is asynchronous: it posts to the UI thread and returns, so the worker may not exist
		// yet when the next call arrives; with no current activity, nothing is built or
		// registered.
		Activity mActivity = LobbyApplication.getInstance().getCurrentActivity();
		if(mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 // Any worker constructed here is built on the main thread, so its Handler
					 // binds to the main looper.
					 BinderWorker binder = DataManager.getInstance().buildWorker(packageName);
					 binder.init(packageName);
					 binder.registerCallback(response);
				}
			});
		}
	}
	
	@Override
	public UserParcelable getUserInfo() {
		return DataManager.getInstance().getUser().getUserParcelable();
	}
	
	@Override
	public MatchParcelable getMatchInfo(String packageName) {
		 MatchParcelable match = DataManager.getInstance().getMatchParcelable(packageName);
		 // Reading the activity id requires match data to exist for packageName.
		 Log.d(TAG, "getMatchInfo " + packageName + " " + match.getActivityId());
		 return match;
	}
	
	@Override
	public void gotoShop(String packageName) {
		Util.bringToForground(0);
		// Brings the lobby forward and passes the package's activity id, as a string, to the Lua
		// global toJavaShowTreasure.
		Util.callLuaGlobal("toJavaShowTreasure", "" + DataManager.getInstance().getMatchParcelable(packageName).getActivityId());
	}
	
	@Override
	public void callbackOnExit(String packageName) throws RemoteException {
		// Relies on init having built a worker for packageName.
		BinderWorker binder = DataManager.getInstance().getBinder(packageName);
		binder.callbackOnExit();
	}
	
	@Override
	public void dispose(String packageName) throws RemoteException {
		BinderWorker binder = DataManager.getInstance().getBinder(packageName);
		binder.dispose();
	}
	
	@Override
	public void pay(String packageName,LobbyOrderInfo orderInfo,String debugCallBackUrl) {
		BinderWorker binder = DataManager.getInstance().getBinder(packageName);
		binder.pay(orderInfo,debugCallBackUrl);
	}

	@Override
	public void exchange(String packageName,ExchangeInfo info){
		BinderWorker binder = DataManager.getInstance().getBinder(packageName);
		binder.exchange(info);
	}
	
	@Override
	public void getMatchRank(String packageName, int appid,
			int begin, int count) {
		BinderWorker binder = DataManager.getInstance().getBinder(packageName);
		binder.getMatchRank(appid, begin, count);
	}
	
	@Override
	public void getMatchRewards(String packageName, int appid) {
		BinderWorker binder = DataManager.getInstance().getBinder(packageName);
		binder.getMatchRewards(appid);
	}
	
	
}
