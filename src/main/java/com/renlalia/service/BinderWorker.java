/*
 * Serves one client package's lobby requests: payment, the deprecated exchange, match ranking and
 * periodic match rewards. A request takes a per-key TaskLock entry and runs its network call off
 * the calling thread. Pay, ranking and reward requests report through doReplyToClient, which
 * releases the key and posts a Bundle to mHandler; the handler filters reward results and passes
 * the rest to the registered IResponse. init must run before any request, because it creates the
 * lock and the RewardService, and registerCallback must run before replies can reach the client.
 * dispose stops polling, drops queued replies and removes the package's match data.
 */
package com.renlalia.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.PayOrderInfo;
import com.renlalia.activity.PayActivity;
import com.renlalia.constant.Config;
import com.renlalia.constant.Const;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.model.DataManager;
import com.renlalia.model.ExchangeInfo;
import com.renlalia.model.IResponse;
import com.renlalia.model.LobbyOrderInfo;
import com.renlalia.model.MatchParcelable;
import com.github.kevinsawicki.http.HttpRequest;
import com.renlalia.net.Req;
import com.renlalia.net.Res;
import com.renlalia.net.Result;
import com.renlalia.utils.TaskLock;
import com.renlalia.utils.ToastUtil;
import com.renlalia.utils.Util;
import com.renlalia.views.ExchangeFail;
import com.renlalia.views.ExchangeSucc;

import java.io.StringWriter;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderWorker {

	public static final String TAG = "BinderWorker";
	private String mPackageName = "";
	/**
	 * The single client callback that receives replies; it is also registered in mCallbacks, but
	 * dispatch calls only this one.
	 */
	private IResponse cpCallback;
	/**
	 * Per-action guard keyed by action name; recreated on every init, so keys held before a
	 * re-init no longer block.
	 */
	private TaskLock lock;
	/**
	 * Polls match rewards for this package; created on the first init only, and later inits just
	 * stop the existing instance.
	 */
	private RewardService rewardService;
	
	public BinderWorker(){
	}
	
	/**
	 * The log line prints the previous package name. The name is stored before a RewardService is
	 * created, so a new service is tied to it; a second init stops the existing service's polling
	 * but keeps that instance.
	 */
	public void init(String packageName) {
		Log.i(TAG, "stub INIT " + mPackageName);
		this.mPackageName = packageName;
		if(rewardService != null){
    		rewardService.stopService();
		}else{
			rewardService = new RewardService(mPackageName);
		}
		lock = new TaskLock();
	}
	
	/**
	 * 
	 * 描述：退出比赛回收资源，最好是AIDL回调
	 * @throws RemoteException 
	 */
	public void callbackOnExit() throws RemoteException{
		Log.i(TAG, "callbackOnExit " + mPackageName);
		rewardService.stopService();
	}
	
	public void  registerCallback(final IResponse cb){
		Log.i(TAG, "registerCallback " + mPackageName);
		// A null callback is ignored and leaves any earlier callback in place.
		if (cb != null) {
			mCallbacks.register(cb);
			cpCallback = cb;
		}
	}

	public void unregisterCallback(){
		Log.i(TAG, "unregisterCallback " + mPackageName);
		if(this.cpCallback != null){
			mCallbacks.unregister(cpCallback);
			this.cpCallback = null;
		}
	}
	
	/**
	 * Posts a chessusers request first, and once it succeeds reads the user's diamond balance to
	 * pick the route: whole-yuan prices of at least 1 that the balance covers go to PayActivity,
	 * everything else goes to _doPay. No lock is taken here; a failure replies 'pay' with the HTTP
	 * status.
	 */
	public void pay(final LobbyOrderInfo orderInfo,final String debugCallBackUrl){
		Log.i(TAG, "pay " + mPackageName);
		Util.bringToForground(1);
		Req.postWithThread("chessusers", new Res() {
		
			@Override
			public void onSuccess(int statusCode, String action, Result result) {
				super.onSuccess(statusCode, action, result);
				int lobbypoint = DataManager.getInstance().getUser().kv().diamond();
				// Price is in cents: 500 gives 5.0 and goes to PayActivity when diamond is at
				// least 5; 150 gives 1.5, fails the whole-number test and goes to _doPay, as does
				// 50 (0.5 is below 1).
				float rmb = orderInfo.getTotalPrice() / 100f;
				if((rmb >= 1) && ((int)rmb <= lobbypoint) && (rmb == (int)rmb)){
					//移交给PayActivity
					Activity currentActivity = LobbyApplication.getInstance().getCurrentActivity();
					Intent intent = new Intent(currentActivity, PayActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderInfo", orderInfo); 
					intent.putExtra("packageName", mPackageName);
					currentActivity.startActivity(intent);
				}else{
					_doPay(orderInfo,debugCallBackUrl);
				}
			}

			@Override
			public void onFailure(int statusCode, String action) {
				super.onFailure(statusCode, action);
				doReplyToClient(statusCode, "pay", "");
			}
			
			@Override
			public void onFinish() {
				// Hides the loading indicator whether the request succeeded or failed.
				ToastUtil.hideLoading();
				return;
			}
		});
	}
	/**
	 * Creates a server charge order, then hands its serial to BDGameSDK.pay, and forwards the
	 * SDK's result code to the client as the 'pay' reply. The 'pay' key stays locked until a
	 * doReplyToClient for 'pay' runs; a second call while it is held returns with no reply.
	 */
	void _doPay(final LobbyOrderInfo orderInfo,final String debugCallBackUrl){
		if(!lock.entryLock("pay")){
			Log.d(TAG, "pay entryLock!!! " + mPackageName);
			return;
		}
		// Kept final so the finally block below can copy it into the debug callback form.
		final  Map<String, Object> params = new HashMap<String, Object>();
        params.put("chessid", Config.chessid);
        params.put("chesstoken", Config.chesstoken);
        params.put("chargecfgid", orderInfo.getChargecfgid());
        params.put("chargevalue", orderInfo.getTotalPrice());
        params.put("chargetype", orderInfo.getOrderType());
        params.put("cporder", orderInfo.getOrderId());
        params.put("cpappid", orderInfo.getAppid());
        params.put("activityid", DataManager.getInstance().getMatchParcelable(mPackageName).getActivityId());
        
        Req.postWithThread("chargeorder",params, new Res() {

        	@Override
        	public void onSuccess(final int statusCode, final String action,final Result result) {
        		JSONObject userData = result.getUserData();
				String orderid;
				try {
					// A missing chargeorder key throws JSONException, and the catch below turns it
					// into an HTTP_REQUEST_EXCEPTION reply, so the 'pay' lock is still released.
					orderid = userData.getString("chargeorder");
					PayOrderInfo info = new PayOrderInfo();
	        		info.setCooperatorOrderSerial(orderid);
	        		info.setProductName(orderInfo.getProductName());
	        		info.setTotalPriceCent(orderInfo.getTotalPrice()); //单位是分
	        		info.setRatio(orderInfo.getRatio());  //兑换比例,该数据针对点币或元宝的充值,表示一元能兑换的游戏币数量
	        		info.setExtInfo(orderInfo.getExtInfo());
	        		BDGameSDK.pay(info, "http://api.lobby-host.example/api/chargecallback", new com.baidu.gamesdk.IResponse<PayOrderInfo>() {

	        			@Override
	        			public void onResponse(int resultCode, String resultDesc,
	        					PayOrderInfo extraData) {
	        				// Every SDK result, success or not, ends the 'pay' request and
	        				// releases its lock.
	        				doReplyToClient(resultCode, "pay", "");
	        			}

	        		});
				} catch (Exception e) {
					// Only the cause is checked: a timeout or connection failure also shows a
					// toast, and any other cause gets the reply alone.
					Throwable cause = e.getCause();
					if (cause instanceof TimeoutException) {
						ToastUtil.showToastInThread("\u8d85\u65f6");
					} else if (cause instanceof ConnectException) {
						ToastUtil.showToastInThread("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
					}
					doReplyToClient(Const.ReturnCode.HTTP_REQUEST_EXCEPTION, "pay", "");
				}finally{
					// In build type 0, after each charge-order response, the order params are
					// posted to debugCallBackUrl on a new thread whether or not the SDK call
					// started; the copy lets chesstoken be removed without touching params, and
					// the response code is read only to complete the request.
					if(Config.buildType == 0){
						final Map<String, Object> callbackParams = new HashMap<String, Object>(params);
						callbackParams.remove("chesstoken");
						new Thread(){
							@Override
							public void run() {
								new HttpRequest(debugCallBackUrl, "POST").form(callbackParams).code();
							}
						}.start();
					}
				}
        		
        	}

			@Override
			public void onFailure(int statusCode, String action) {
				super.onFailure(statusCode, action);
				doReplyToClient(statusCode, "pay", "");
			}
			
			@Override
			public void onFinish() {
				ToastUtil.hideLoading();
				return;
			}
		});
        
        
	}
	
	/**
	 * Spends lobby beans for a client order through api/userpay on a new thread, and reports by
	 * showing ExchangeSucc or ExchangeFail on the current activity, not through doReplyToClient.
	 * It writes the shared resultCode field, not a local one.
	 */
	@Deprecated
	public void exchange(final ExchangeInfo info){
		Log.i(TAG, "exchange " + mPackageName);
		if(!lock.entryLock("exchange")){
			Log.d(TAG, "AIDL_EXCHANGE entryLock!!! " + mPackageName);
			return;
		}
		new Thread(){
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
		        params.put("appid", info.getAppid());
		        params.put("appkey", info.getAppkey());
		        // Rounded up, so a cost of 2.3 is sent as the double 3.0.
		        params.put("lobbybean", Math.ceil(info.getCostLobbyBean())); //向上取整
		        params.put("cporderid", info.getOrderId());
		        HttpRequest req = null;
		        
		        try {
		        	MatchParcelable match = DataManager.getInstance().getMatchParcelable(mPackageName);
		        	// The early return still runs the finally block, so a missing match or an
		        	// invalid activity id shows ExchangeFail with FAIL_ACTIVITY_ID_INVALID.
		        	if((match == null) || (match.getActivityId() == Const.Global.ACTIVITY_ID_INVALID)){
		        		resultCode = Const.ReturnCode.FAIL_ACTIVITY_ID_INVALID;
		        		return;
		        	}
					
		        	params.put("activityid", match.getActivityId());
		        	
					req = HttpRequest.post(Config.HOST + "api/userpay").form(params);
			        if (req.ok()) {
			            StringWriter out = new StringWriter();
			            req.receive(out);
			            String result = out.toString();
			            // An empty body leaves resultCode unchanged.
			            if (!result.isEmpty()) {
			                JSONObject ob = new JSONObject(result);
			                resultCode = ob.getInt("resultcode");
			            }
			        } else {
			        	resultCode = Const.ReturnCode.SERVER_NOT_FOUND;
			        }
		        } catch (Exception e) {
					e.printStackTrace();
					resultCode = Const.ReturnCode.FAIL_EXCEPTION;
				} finally {
					// 0 means success; any other code, including SERVER_NOT_FOUND and
					// FAIL_EXCEPTION, shows the failure dialog with that code.
					if (resultCode == 0) {
						//调用兑换成功对话框
						Activity currentActivity = LobbyApplication.getInstance().getCurrentActivity();
						// Dialogs have to be created on the UI thread, so both branches post to
						// the current activity.
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Dialog paySucc = new ExchangeSucc(LobbyApplication.getInstance().getCurrentActivity(), info, mPackageName);
			                	paySucc.show();
							}
						});
					} else {
						Activity currentActivity = LobbyApplication.getInstance().getCurrentActivity();
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Dialog payFail = new ExchangeFail(LobbyApplication.getInstance().getCurrentActivity(), resultCode, mPackageName);
			                	payFail.show();
							}
						});
			            
			        }
					// req is null when the request was never built, as after the early return.
					if(req != null){
						try {
							req.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 
	 * 描述：获取比赛排行榜
	 * @param appid
	 * @param begin
	 * @param count
	 */
	public void getMatchRank(final int appid,final int begin,final int count){
		// Checks the activity id on the calling thread and replies FAIL_ACTIVITY_ID_INVALID at
		// once. Otherwise it fetches api/activitytop on a new thread and always replies from the
		// finally block, so every path past the lock check releases 'getMatchRank'.
		Log.i(TAG, "getMatchRank " + mPackageName);
		if(!lock.entryLock("getMatchRank")){
			Log.d(TAG, "getMatchRank entryLock!!!" + mPackageName);
			return;
		}
		MatchParcelable matchInfo = DataManager.getInstance().getMatchParcelable(mPackageName);
		if(matchInfo.getActivityId() == Const.Global.ACTIVITY_ID_INVALID){
			doReplyToClient(Const.ReturnCode.FAIL_ACTIVITY_ID_INVALID, "getMatchRank", "");
			return;
		}
		new Thread(){
			public void run() {
				// Used only by the log line below.
				rankRequestCount++;
				Map<String, Object> params = new HashMap<String, Object>();
				MatchParcelable match = DataManager.getInstance().getMatchParcelable(mPackageName);
				params.put("appid", appid);
				params.put("activityid", match.getActivityId());
				params.put("begin", begin);
				params.put("count", count);
				HttpRequest req = null;
				// Stays HTTP_REQUEST_ERROR when an exception comes before a code is parsed, such
				// as a network error or malformed JSON; an empty body keeps it as well, with empty
				// data.
				int resultCode = Const.ReturnCode.HTTP_REQUEST_ERROR;
				String retData = "";
				try {
					req = HttpRequest.post(Config.HOST +"api/activitytop").form(params);
		            if (req.ok()) {
		            	Log.d(TAG,"HttpRequest responsed!!! " + rankRequestCount);
		                StringWriter out = new StringWriter();
		                req.receive(out);
		                String result = out.toString();
		                if(!result.isEmpty()){
		        			JSONObject ob = new JSONObject(result);
		        			resultCode = ob.getInt("resultcode");
		        			// userdata is passed to the client as a raw JSON string.
		        			retData = ob.getString("userdata");
		                }
		            }else{
		            	Log.d(TAG,"HttpRequest responsed FAILED!!!");
		        		resultCode = Const.ReturnCode.SERVER_NOT_FOUND;
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					doReplyToClient(resultCode, "getMatchRank", retData);
					if(req != null) {
						try {
							req.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Starts reward polling. Each result the service delivers, first or scheduled, becomes a
	 * 'getMatchRewards' reply, and each reply releases the lock again.
	 */
	public void getMatchRewards(final int appid){
		Log.i(TAG, "getMatchRewards " + mPackageName);
		
		if(!lock.entryLock("getMatchRewards")){
			Log.d(TAG, "getMatchRank entryLock!!!");
			return;
		}
		if(rewardService == null){ //单例无法service初始化
			doReplyToClient(Const.ReturnCode.FAIL_REWARD_SERVICE_NULL, "getMatchRewards", "");
		}else{
			rewardService.startService(appid, new IRewardResponse() {
				
				@Override
				public void onResponse(int returnCode,String data) {
					doReplyToClient(returnCode, "getMatchRewards", data);
				}
			});
		}
	}
	
	/**
	 * Order matters: polling stops first so no new results arrive, then queued replies are dropped
	 * (doReplyToClient sends what-0 messages), then the callback is detached and the list killed,
	 * after which it accepts no registrations, and last the package's match data is removed.
	 */
	public void dispose(){
		Log.d(TAG, "dispose called " + mPackageName);
		if(rewardService != null){
			rewardService.stopService();
		}
		mHandler.removeMessages(0);
		unregisterCallback();
		mCallbacks.kill();
		DataManager.getInstance().deleteMatchParcelable(mPackageName);
    }
	
	
	/**
	 * Holds the client callback registration; beginBroadcast and finishBroadcast on it bracket
	 * each dispatch.
	 */
	private RemoteCallbackList<IResponse> mCallbacks = new RemoteCallbackList<IResponse>();
	private int rankRequestCount = 0;
    
    /**
     * Written only by exchange threads; the handler and getMatchRank use local variables with the
     * same name.
     */
    int resultCode = Const.ReturnCode.HTTP_REQUEST_ERROR;
    /*-------------------------------分隔出来的内部方法----------------------------*/
    private Handler mHandler = new Handler() {

		// The handler comes from the no-arg Handler constructor, so it runs on the looper of the
		// thread that built this worker, and replies from network threads arrive there in order.
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int resultCode = b.getInt("resultcode");
			String resKey = b.getString("reskey");
			String resultdata = b.getString("resultdata");
			// A successful reward result goes on only when ingame is 1 and hasreward is not 2. For
			// example, ingame 1 with hasreward 0 is dispatched, while ingame 0 or hasreward 2 is
			// dropped with no reply. A body that can't be parsed becomes
			// FAIL_JSON_DECODE_EXCEPTION.
			if(resKey.equals("getMatchRewards")){
				if(resultCode == 0){
					try {
						JSONObject resultData = new JSONObject(resultdata);
						int inGame = resultData.getInt("ingame");
						int hasreward = resultData.getInt("hasreward");
						if(inGame == 1 && hasreward != 2)
						dispatchProcessingCompletedCallback(resultCode,resKey,resultdata);
					} catch (JSONException e) {
						e.printStackTrace();
						// 定时器线程处理错误
						dispatchProcessingCompletedCallback(Const.ReturnCode.FAIL_JSON_DECODE_EXCEPTION,resKey,"");
					}
				}else{
					dispatchProcessingCompletedCallback(resultCode,resKey,resultdata);
				}
			}else{
				dispatchProcessingCompletedCallback(resultCode,resKey,resultdata);
			}
			
			super.handleMessage(msg);
		}
    	
    };
    
    /**
     * 
     * 描述：完成处理后根据reskey进行对应的回调,将action统一到该处理方法中
     * @param returnCode
     * @param resKey
     */
    private void dispatchProcessingCompletedCallback(int returnCode,String resKey,String resultdata){
    	//所有的回调在该处执行
    	if(cpCallback != null){
    		// beginBroadcast and finishBroadcast must stay paired. The call goes straight to
    		// cpCallback, and a RemoteException is swallowed so finishBroadcast still runs.
    		mCallbacks.beginBroadcast();
    		try {
				cpCallback.onResponse(returnCode, resKey, resultdata);

			} catch (RemoteException e) {
			}
    		mCallbacks.finishBroadcast();
    	}
    	
    	
    }
    
    /**
     * 
     * 描述：通过handler.sendMessage及handleMessage回调
     * @param resultcode
     * @param data
     * @param resKey
     */
    public void doReplyToClient(int resultcode, String resKey,String data){
		Log.d(TAG,"doReplyToClient!!!"  + mPackageName);
		// Unlocking before the message is handled lets a new request with the same key start while
		// this reply is still queued.
		lock.unlock(resKey);
		// Messages keep what 0, which is what dispose removes.
		Message msg = new Message();
		Bundle d1 = new Bundle();
		d1.putInt("resultcode", resultcode);
		d1.putString("reskey", resKey);
		d1.putString("resultdata", data);
		msg.setData(d1);
		mHandler.sendMessage(msg);
		Log.d(TAG,"packageName = ["+mPackageName+"] action = ["+resKey+"] , code = ["+resultcode+"] , data = ["+data+"]");
	}

	public String getPackageName() {
		return mPackageName;
	}
	
	public void setPackageName(String packageName){
		mPackageName = packageName;
	}

}
