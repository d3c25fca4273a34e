/*
 * Stand-in for Bugly crash reporting (served only as an AAR, which Maven puts on no class path):
 * it sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.d("CrashReport", "init " + appId);
	}
}
