/*
 * Stand-in for the Baidu game SDK's sign-in and billing (the SDK can't be had here, and sign-in and
 * billing services are not rebuilt). init answers 0; login answers 0 with a uid kept for this device
 * and a new access token, until logout clears them; pay answers unpaid with the order it got.
 * Only a test's own call sets loginAnswer (-20 cancels, another non-zero fails) or payAnswer.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	public static final int PAY_UNPAID = -1;

	public static int loginAnswer = 0;
	public static int payAnswer = PAY_UNPAID;

	private static Context sContext;
	private static String sUid;
	private static String sToken;

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		sContext = activity.getApplicationContext();
		response.onResponse(0, "init", null);
	}

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void login(IResponse<Void> response) {
		if (loginAnswer != 0) {
			response.onResponse(loginAnswer, "login", null);
			return;
		}
		sUid = deviceUid();
		sToken = UUID.randomUUID().toString();
		response.onResponse(0, "login", null);
	}

	public static void logout() {
		sUid = null;
		sToken = null;
	}

	public static String getLoginUid() {
		return sUid;
	}

	public static String getLoginAccessToken() {
		return sToken;
	}

	public static void pay(PayOrderInfo order, String notifyUri, IResponse<PayOrderInfo> response) {
		Log.d("BDGameSDK", "pay " + order.getCooperatorOrderSerial() + " " + order.getTotalPriceCent() + " -> " + payAnswer);
		response.onResponse(payAnswer, "pay", order);
	}

	private static String deviceUid() {
		if (sContext == null) {
			return UUID.randomUUID().toString();
		}
		SharedPreferences prefs = sContext.getSharedPreferences("bdgamesdk", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
