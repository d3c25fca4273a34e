/*
 * Polls the server's queryawards action for one package's match rewards and delivers each outcome
 * to an IRewardResponse through a Handler. startService runs the first request at once. Each
 * successful answer with a non-negative remaintime schedules the next request after that many
 * seconds plus GET_REWARD_DELAY_TIME. Failures, parse errors, an invalid activity id or a
 * no-reward answer end the cycle. stopService sets the stop flag, drops pending results and
 * cancels the scheduled poll.
 */
package com.renlalia.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renlalia.constant.Config;
import com.renlalia.constant.Const;
import com.renlalia.model.DataManager;
import com.renlalia.model.MatchParcelable;
import com.renlalia.net.IHttpRes;
import com.renlalia.net.Req;
import com.renlalia.net.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @menu 奖励信息
 *
 */
public class RewardService {
	private IRewardResponse mResponse;
	private int mAppid;
	private String packageName = "";
	/**
	 * volatile because stopService sets it while the request callback, which may run on another
	 * thread, reads it.
	 */
	private volatile boolean mStopped = false;
	
	public RewardService(String packageName){
		this.packageName = packageName;
	}
	
	/**
	 * Clearing the stop flag lets a stopped service poll again; each call replaces the callback
	 * and the appid used by later polls.
	 */
	public void startService(int appid,IRewardResponse response){
		mAppid = appid;
		mResponse = response;
		mStopped = false;
		doRequest(mAppid);
	}
	
	private void doRequest(final int appid){
		MatchParcelable matchInfo = DataManager.getInstance().getMatchParcelable(packageName);
		// With an invalid activity id no request is sent and nothing is scheduled.
		if(matchInfo.getActivityId() == Const.Global.ACTIVITY_ID_INVALID){
			postMessage(Const.ReturnCode.FAIL_ACTIVITY_ID_INVALID, "");
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("activityid", matchInfo.getActivityId());
			params.put("chessid", Config.chessid);
	        params.put("chesstoken", Config.chesstoken);
			params.put("appid", appid);
			Req.postWithThread("queryawards",params , new IHttpRes(){
		
				@Override
				public void onStart() {
					return ;
				}
			
				@Override
				public void onSuccess(int statusCode,String action, Result result) {
					try {
						JSONObject resultData = new JSONObject(result.getData());
						long next_period = resultData.getLong("remaintime");
						
						// Both the ACTIVITY_NO_REWARD sentinel and any negative remaintime are
						// reported as ACTIVITY_NO_REWARD, and polling stops.
						if(next_period == Const.ReturnCode.ACTIVITY_NO_REWARD || next_period < 0L){ 
							//-9999不处理
							postMessage(Const.ReturnCode.ACTIVITY_NO_REWARD, "");
						}else{//正常情况
							postMessage(0,result.getData());
							// A remaintime of 60 schedules the next poll after (60 +
							// GET_REWARD_DELAY_TIME) seconds, converted to milliseconds.
							long next_period_disturbed = next_period + Const.Global.GET_REWARD_DELAY_TIME;
							// A response that arrives after stopService still posts its result but
							// schedules no further poll.
							if (!mStopped) {
								mHandler.postDelayed(runnable , next_period_disturbed * 1000L);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						postMessage(Const.ReturnCode.FAIL_JSON_DECODE_EXCEPTION, "");
					}
				}
			
				@Override
				public void onFailure(int statusCode,String action) {
					postMessage(statusCode, "");
				}
			
				@Override
				public void onFinish() {
					return ;
				}
			});
			
		}
		
	}
	/**
	 * Built with the no-arg constructor, so results and scheduled polls run on the looper of the
	 * thread that created this service; startService must set mResponse before any message
	 * arrives.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int resultCode = b.getInt("resultcode");
			String resultdata = b.getString("resultdata");
			if(resultCode != 0){
				Log.d("RewardService","get reward fail:" + resultCode);
			}else{
				Log.d("RewardService","get reward succ:" + resultCode);
			}
			
			mResponse.onResponse(resultCode,resultdata);
			
			super.handleMessage(msg);
		}
		
	};
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			doRequest(mAppid);
		}
	};
	private void postMessage(int resultcode,String resultdata) {
		Message msg = new Message();
		Bundle d = new Bundle();
		d.putInt("resultcode", resultcode);
		d.putString("resultdata", resultdata);
		msg.setData(d);
		mHandler.sendMessage(msg);
	}
	
	public void stopService(){
		mStopped = true;
		// postMessage sends what-0 messages, so this drops queued results, and removeCallbacks
		// cancels the next scheduled poll.
		mHandler.removeMessages(0);
		mHandler.removeCallbacks(runnable);
	}
	
}
