/*
 * Static entry points for Lua that bridge to local settings, the Baidu game SDK, network state,
 * app version and installed-package checks. Setting methods write an inverted flag into LocalDB
 * and save it through the current Activity, and the getters return those stored flags unchanged.
 * Account switching and payment are asynchronous: they chain an SDK call with a server request,
 * then report to Lua by passing a string code to a callback handle through Util.doCallBackToLua.
 * Activity and game lookups parse JSON strings held in ConfigDB.
 */
package com.renlalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.renlalia.constant.Config;
import com.renlalia.constant.Const;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.model.ConfigDB;
import com.renlalia.model.DataManager;
import com.renlalia.model.LocalDB;
import com.renlalia.model.MatchParcelable;
import com.renlalia.net.Req;
import com.renlalia.net.Res;
import com.renlalia.net.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaWrapper {
	
    /** Lua接口：
     *  imageSetting(int image_switch)
     *  1：显示图片
     *  0：不显示图片
     * @return 0：成功 -1：当前无Activity
     */
    public static int imageSetting(int image_switch) {
		LocalDB localdb = DataManager.getInstance().getLocalDB();
		// The stored flag is the inverse of the switch: 1 stores DISABLE_IMAGE 0, and any other
		// value stores 1. The flag changes in memory before the Activity check, so on -1 the new
		// value is held but not saved.
		localdb.setDISABLE_IMAGE(image_switch==1 ? 0 : 1);	
		Activity ctx = LobbyApplication.getInstance().getCurrentActivity();
		if (ctx != null) {
			localdb.save(ctx);
		} else {
			return -1;
		}
				
		return 0;
    }
    
    /** Lua接口：
     *  wifiSetting(int wifi_switch)
     *  1：非WIFI网络下也下载
     *  0：只在WIFI下下载
     * @return 0：成功 -1：当前无Activity
     */
    public static int wifiSetting(int wifi_switch) {
		LocalDB localdb = DataManager.getInstance().getLocalDB();
		// wifi_switch 1 stores ONLY_WIFI_DOWNLOAD 0, and any other value stores 1. It is saved
		// only when an Activity is present.
		localdb.setONLY_WIFI_DOWNLOAD(wifi_switch==1 ? 0 : 1);
		Activity ctx = LobbyApplication.getInstance().getCurrentActivity();
		if (ctx != null) {
			localdb.save(ctx);
		} else {
			return -1;
		}		    	
	    
		return 0;
    }
    
    /** Lua接口：
     *  messagePushSetting(int push_switch)
     *  1：打开推送
     *  0：关闭推送
     * @return 0：成功 -1：当前无Activity
     */
    public static int messagePushSetting(int push_switch) {
		LocalDB localdb = DataManager.getInstance().getLocalDB();
		// push_switch 1 stores DISABLE_PUSH 0, and any other value stores 1. It is saved only when
		// an Activity is present.
		localdb.setDISABLE_PUSH(push_switch==1 ? 0 : 1);	
		Activity ctx = LobbyApplication.getInstance().getCurrentActivity();
		if (ctx != null) {
			localdb.save(ctx);
		} else {
			return -1;
		}		    	
    	
		return 0;
    }
    
    
    /** Lua接口：
     *  getDisablePush() 1：关闭推送0：开启推送
     */
    public static int getDisablePush() {
		LocalDB localdb = DataManager.getInstance().getLocalDB();
		// Returns the inverted flag as stored, so Lua reads 1 after messagePushSetting(0).
		return localdb.getDISABLE_PUSH();
    }
    
    
    /** Lua接口：
     *  getDisableImage() 1：关闭图片0：开启图片
     */
    public static int getDisableImage() {
		LocalDB localdb = DataManager.getInstance().getLocalDB();
		return localdb.getDISABLE_IMAGE();
    }
    
    
    /** Lua接口：
     *  getOnlyWifiDownload()
     *  1：只用WIFI下下载
     *  其他：非WIFI下也可下载
     */
    public static int getOnlyWifiDownload() {
		LocalDB localdb = DataManager.getInstance().getLocalDB();
		return localdb.getONLY_WIFI_DOWNLOAD();
    }
    
    
    /**
     * exchangeAccount
     * lua接口：切换账号
     *
     */
    public static void exchangeAccount(final int onSucc, final int onFail) {
		// Clearing the logged-in account first makes the following login ask for an account again.
		BDGameSDK.logout(); // 切换账号，把已登录帐号信息清除
		
		
		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				final Activity ctx = LobbyApplication.getInstance().getCurrentActivity();
				
				// The loading dialog is requested for every result code, before the branch.
				ToastUtil.showLoading("");
				switch (resultCode) {
				case 0:
					// 登录成功，获取登录用户信息	
					Config.baiduid = BDGameSDK.getLoginUid();
					// On success, the Baidu uid and token are kept in Config and sent to the
					// server "login" action as bdid and bdtoken.
					Config.baiduToken = BDGameSDK.getLoginAccessToken();

					Map<String, Object> requestData = new HashMap<String, Object>();
					requestData.put("bdid", Config.baiduid);
					requestData.put("bdtoken", Config.baiduToken);

					Req.postWithThread("login", requestData, new Res(ctx) {
						@Override
						public void onSuccess(int code, String action, Result result) {
							JSONObject userdata = result.getUserData();

							// If userdata is null, onFail gets "-1".
							if (userdata != null) {
								try {
									// The server answer supplies chessid and chesstoken, which are
									// stored in both Config and the current user before onSucc
									// gets "0". If either key is missing, the JSONException sends
									// "-1" to onFail.
									Config.chessid = userdata.getString("chessid");
									Config.chesstoken = userdata.getString("chesstoken");

									// 更新个人信息
									DataManager.getInstance().getUser().setChessid(Config.chessid);
									DataManager.getInstance().getUser().setChesstoken(Config.chesstoken);
									

									Util.doCallBackToLua(onSucc, "0");
								} catch (JSONException e) {
									e.printStackTrace();
									Util.doCallBackToLua(onFail, "-1");
								}
							} else {
								Util.doCallBackToLua(onFail, "-1");
							}
						}
					});
					break;
				// The failure codes tell Lua which stage failed: "-20" means the login was
				// cancelled, "-21" means any other non-zero SDK result, and "-1" comes from the
				// server step.
				case -20:
					// 登录被取消
					ToastUtil.showToastInThread("取消登录");
					Util.doCallBackToLua(onFail, "-20");
					break;
				default:
					// 登录失败
					ToastUtil.showToastInThread("登录失败");
					Util.doCallBackToLua(onFail, "-21");
					break;
				}
			}
		});
	}
    
    
    /**
     * 启动APK(带参数)
     * @return -11：参数为空，否则为Util.launchApp的结果
     */
    public static int startAPK(String savefilepath, String pkgname, String startcmd, int waitapks) {
    	// Any null or empty argument returns the parameter-error code without trying to launch.
    	if (pkgname==null || pkgname.isEmpty() || startcmd==null || startcmd.isEmpty()
		|| savefilepath==null || savefilepath.isEmpty()) {
    		return Const.ReturnCode.FAIL_START_APP_PARAMS_ERROR;
    	}
    	return Util.launchApp(savefilepath, pkgname, startcmd, waitapks);
    }
    
    
    public static void teststartAPK() {
		try {
			// Launches the fixed package when it is installed, and otherwise installs the saved
			// APK if that file exists; every exception is swallowed.
			String savefilepath = Environment.getExternalStorageDirectory()+"/"+"test.apk";
			String pkgname = "cn.happypoker.ddz.bd";

			Activity ctx = LobbyApplication.getInstance().getCurrentActivity();

			if (Util.isAPKInstalled(ctx, pkgname)) {
				Util.launchAppByPackageName(pkgname);
				Util.launchAppNormal(pkgname);
			} else { // 未安装则安装已保存的APK安装包
				File apkfile = new File(savefilepath);
				if (apkfile.exists() && apkfile.isFile()) {
					Util.installApk(ctx, savefilepath, 10001);
				}
			}
		} catch(Exception e){
		}
    }
    
    /**
     * 调用支付
     * @param chargeCfgId 充值配置id
     * @param totalPriceCent 订单总金额，单位：分
     * @param succCallback 支付成功的lua回调
     * @param failCallback 支付失败的lua回调
     */
    public static void pay(final int chargeCfgId, final int totalPriceCent, final int succCallback, final int failCallback) {
		Map<String, Object> params = new HashMap<String, Object>();

		// The server first creates an order for this charge config; the "chargeorder" value it
		// returns becomes the order serial passed to the payment SDK.
		params.put("chessid",Config.chessid);
		params.put("chesstoken",Config.chesstoken);
		params.put("chargecfgid",chargeCfgId);
		params.put("chargetype", 0);

		Req.postWithThread("chargeorder", params, new Res() {
			@Override
			public void onSuccess(int statusCode, String action, Result result) {
				JSONObject userData = result.getUserData();
				try {
					String orderid = userData.getString("chargeorder");

					// 第三方订单
					PayOrderInfo orderInfo = new PayOrderInfo();
					
					//查找当前充值id对应的钻石数，作为支付显示的商品名称
					String configProduct = DataManager.getInstance().getConfigDB().getConfigProduct();
					// The product config is a JSON array of objects with "id" and "value_count".
					// The first entry whose id matches chargeCfgId names the product, so
					// value_count 60 gives "60钻石". If no entry matches, no product name is set.
					JSONArray jsonArray=new JSONArray(configProduct);	
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonData = jsonArray.getJSONObject(i);
						if (jsonData.getInt("id") == chargeCfgId) {
							orderInfo.setProductName(jsonData.getInt("value_count")+"钻石");
							break;
						}
					}
					
									
					orderInfo.setCooperatorOrderSerial(orderid); // 第三方平台订单号
					orderInfo.setTotalPriceCent(totalPriceCent); // 单位：分
					
					// 第三方支付结果回调
					String notifyUri = "http://api.game.example/api/chargecallback";
					
					// 第三方支付回调
					BDGameSDK.pay(orderInfo, notifyUri, new IResponse<PayOrderInfo>() {
						@Override
						public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
							// Result 0 sends "0" to succCallback; any other SDK code is passed as
							// a string to failCallback.
							if (resultCode == 0) {
								// 支付成功
								Util.doCallBackToLua(succCallback, ""+resultCode);
							} else {
								// 支付失败
								Util.doCallBackToLua(failCallback, ""+resultCode);
							}
						}
					});
				} catch(Exception e){
					// Any exception while building the order sends "-755" to failCallback, the
					// same code used when the order request itself fails. This includes a null
					// userData, a missing "chargeorder" and unparsable product JSON.
					Log.e("lobbypay", e.getMessage());
					Util.doCallBackToLua(failCallback, "-755");
				}
			}
			
			@Override
			public void onFailure(int statusCode, String action) {
				// 立即订单失败
				Util.doCallBackToLua(failCallback, "-755");
			}
		});
	}
    
    
    /** Lua接口：
     *  getConfig(string cfgJson)
     * @return ConfigDB.decodeConfig的结果
     */
    public static int getConfig(String cfgJson) {
    	ConfigDB config = DataManager.getInstance().getConfigDB();
    	return config.decodeConfig(cfgJson);
    		  
    }
    
    /** Lua接口：
     *  getNetType()
     * @return 当前网络类型(0、1、4、8或TYPE_ETHERNET)，其他情况为-1
     */
    public static int getNetType() {
    	// Stays -1 if there is no ConnectivityManager, no active network, a type outside the list,
    	// or a failed field lookup.
    	int netType = -1;
    	
        Context mContext = LobbyApplication.getInstance().getBaseContext();
    	ConnectivityManager connectivityManager = (ConnectivityManager) mContext
    	.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	if (connectivityManager!=null) {
    		try {
    			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    			
    			ArrayList<Integer> nettypes = new ArrayList<Integer>();
    			nettypes.add(ConnectivityManager.TYPE_MOBILE);
    			nettypes.add(ConnectivityManager.TYPE_WIFI);
    			nettypes.add(ConnectivityManager.TYPE_DUMMY);
    			nettypes.add(ConnectivityManager.TYPE_MOBILE_DUN);
    			// TYPE_ETHERNET is read by reflection. If the field is missing, the exception
    			// skips the rest and -1 is returned even when the type is in the list.
    			int ethernetType = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null);
    			nettypes.add(ethernetType);

    			// Only listed types are reported; for example, an active Wi-Fi connection returns
    			// ConnectivityManager.TYPE_WIFI (1).
    			if(activeNetInfo!=null && nettypes.contains(activeNetInfo.getType()) ) {
    				netType= activeNetInfo.getType();
    			}
    		} catch (Exception e) {

    		}
    	}
		return netType;
    }
    
    
    /**************************************
     * Lua接口：
     * @param activityId
     * 根据activityId获取活动配置，并记录对应游戏的活动信息
     * @return 0:成功  -1:传入的activityId有误或未找到配置
     **************************************/
    public static int enterActivity(int activityId) {
    	int isOk = -1;
    	ConfigDB config = DataManager.getInstance().getConfigDB();
    	// This config is a JSON object keyed by activity id strings. Each value is itself a JSON
    	// string holding gameid, activityid and activitytype.
    	String competitionLuckStr = config.getConfigCompetition();
    	if(StrUtil.isEmpty(competitionLuckStr)){
    		return isOk;
    	}
    	if (activityId == 0) {
    		return isOk;
    	}
    	
    	try {
    		String activityConfig = "";
    		JSONObject json=new JSONObject(competitionLuckStr);
			Iterator<String> it=json.keys();
			while(it.hasNext()){
				String key=it.next();
				String value=json.getString(key);
				// Keys are compared as integers, so key "12" matches activityId 12.
				if (activityId==Integer.parseInt(key)) {
					activityConfig = value;
					break;
				}
			}
			
			if (!StrUtil.isEmpty(activityConfig)) {
				json=new JSONObject(activityConfig);
				// The game id is turned into a package name; an empty name means the game is
				// unknown and -1 is returned.
				String packageName = Util.getPackageNameByGameId(json.getInt("gameid"));
				if(packageName.isEmpty() || packageName.equals("")){
					return isOk;
				}
				
				// 活动信息储存
				MatchParcelable matchParcelable = DataManager.getInstance().getMatchParcelable(packageName);
				// If an activity is already recorded for this package, it is kept and 0 is
				// returned. A new MatchParcelable is registered only when the stored id equals
				// ACTIVITY_ID_INVALID.
				if (matchParcelable.getActivityId() != Const.Global.ACTIVITY_ID_INVALID) {
					isOk = 0;
				}else{
					MatchParcelable matchInfo = new MatchParcelable();
					matchInfo.setActivityId(json.getInt("activityid"));
					matchInfo.setActivityType(json.getInt("activitytype"));
					DataManager.getInstance().addMatchParcelable(packageName, matchInfo);
					isOk = 0;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isOk;
    }
    
    
    /**
     * 返回当前app版本
     *
     * @return 按构建类型加前缀的版本号
     */
    public static String getVersion() {
    	String versionStr = "";
		try {
			Context context = LobbyApplication.getInstance().getApplicationContext();
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// buildType 1 or 3 gives the bare versionName, 2 adds a "T" prefix, and any other
			// value adds "I". For example, 2 with "1.0.3" gives "T1.0.3". Any exception leaves "".
			if( Config.buildType == 1 )
				versionStr = info.versionName;
			else if( Config.buildType == 2 )
				versionStr = "T"+info.versionName;
			else if( Config.buildType == 3 )
				versionStr = ""+info.versionName;
			else
				versionStr = "I"+info.versionName;
		} catch (Exception e) {
		}
		
		return versionStr;
	}
    
    
    /**
     * 返回当前package的build type
     *
     * @return meta-data中的buildtype
     */
    public static String getBuildType() {
    	String buildType = "";
		try {
			// Reads the "buildtype" application meta-data; any exception leaves "".
			buildType = Util.getApplicationMeta(LobbyApplication.getInstance().getBaseContext(), "buildtype");
		} catch (Exception e) {
		}
		
		return buildType;
	}
    
    /** Lua接口：
     *  isGameInstalled(int gameid)
     *
     *  1：已安装
     *  0：没安装
     */
    public static int isGameInstalled(int gameid) {
    	ConfigDB config = DataManager.getInstance().getConfigDB();
    	String gamestr = config.getConfigGames();
    	// This config is a JSON object keyed by game id strings, each value holding a "package"
    	// name. When the config is null or empty, the result is 0.
    	if(gamestr == null || gamestr.isEmpty()){
    		return 0;
    	}

    	try {
    		JSONObject json=new JSONObject(gamestr);
    		String pkgname = "";
    		Iterator<String> it=json.keys();
    		while(it.hasNext()){
    			String key=it.next();
    			if (Integer.parseInt(key) == gameid) {
    				JSONObject value = json.getJSONObject(key);
    				pkgname = value.getString("package");
    				break;
    			}
    		}
    		
    		// An id with no entry, a JSON error, or a package that is not installed all give 0.
    		if (pkgname.isEmpty()) {
    			return 0;
    		}
    		
    		Context ctx = LobbyApplication.getInstance().getBaseContext();
    		if (Util.isAPKInstalled(ctx, pkgname)) {
    			return 1;
    		} else {
    			return 0;
    		}
    		
    	} catch(JSONException e) {
    		e.printStackTrace();
    	}
		return 0;
    }
}
