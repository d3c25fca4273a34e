/*
 * Static helpers that link the Android side of a Cocos2d-x Lua app to the platform. They read
 * manifest metadata and package info, copy a bundled APK out of assets, post notifications and run
 * Lua callbacks on the GL thread. They also install, launch and stop other apps, and look up a
 * game's package in stored config JSON. Many methods take their context from the LobbyApplication
 * singleton (base context or current activity) rather than a parameter, so the application must be
 * initialized, and the Lua and launch calls also need a current activity. Most failures are
 * swallowed and become an empty string, null, a failure code or no action.
 */
package com.renlalia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.renlalia.constant.Const;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.ConfigDB;
import com.renlalia.model.DataManager;
import com.renlalia.model.LocalDB;
import com.renlalia.net.IHttpRes;
import com.renlalia.net.Req;
import com.renlalia.net.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Reads an application-level meta-data entry and converts it with toString, so integer or
     * boolean values come back as text. A missing key, or an application with no meta-data bundle,
     * throws inside the try and yields "".
     */
    public static String getApplicationMeta(Context context, String metaName){
        String result = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.get(metaName).toString();
        }catch (Exception e){}
        return result;
    }
    /**
     * Returns the package info with its activities filled in, or null if the lookup throws, so
     * callers must check for null.
     */
    public static PackageInfo getPackageInfo(Context context){
        PackageInfo packInfo = null;
        try {
            String packageName = context.getPackageName();
            packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packInfo;
    }
    /**
     * Unlike getApplicationMeta this uses getString, so a non-string value gives null rather than
     * text. A missing bundle still gives "".
     */
    public static String getActivityMeta(Activity activity, String metaName){
        String result = "";
        try {
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            result = ai.metaData.getString(metaName);
        }catch (Exception e){}
        return result;
    }
    /**
     * Same lookup as getActivityMeta but for a service component. The service class must be
     * declared in the manifest, otherwise getServiceInfo throws and "" is returned.
     */
    public static String getServiceMeta(Activity activity, Class<?> service, String metaData){
        String result = "";
        try {
            ComponentName cn = new ComponentName(activity, service);
            ServiceInfo info = activity.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
            result = info.metaData.getString(metaData);
        }catch (Exception e){}
        return result;
    }

    /**
     * Parses an APK file on disk without installing it. Returns "" when the archive cannot be
     * parsed, because getPackageArchiveInfo then gives null.
     */
    public static String getPackageFromAPK(String apkPath){
        String result = "";
        Context ctx = LobbyApplication.getInstance().getBaseContext();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
        if (info != null) {
            result = info.applicationInfo.packageName;
        }
        return result;
    }
    /**
     * Maps "1" through "10" to Chinese ordinal place names. Any other key, such as "11", "01" or
     * null, returns null. The map is rebuilt on every call.
     */
    public static String rank2String(String rankNo){
        HashMap<String, String> cnArr = new HashMap<String, String>();
        cnArr.put("1", "第一名");
        cnArr.put("2", "第二名");
        cnArr.put("3", "第三名");
        cnArr.put("4", "第四名");
        cnArr.put("5", "第五名");
        cnArr.put("6", "第六名");
        cnArr.put("7", "第七名");
        cnArr.put("8", "第八名");
        cnArr.put("9", "第九名");
        cnArr.put("10", "第十名");

        return cnArr.get(rankNo);
    }
    /**
     * Lists assets under "cpapk" and copies only the entry named happyCow.apk into the app's
     * external files directory, returning that file's absolute path. It returns "" if the listing
     * fails, the entry is absent or the copy throws. The return inside the try still runs the
     * finally block, so both streams are closed before the path reaches the caller.
     */
    public static String copyAssets() {
        Context ctx = LobbyApplication.getInstance().getBaseContext();
        AssetManager assetManager = ctx.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("cpapk");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) for (String filename : files) {
            if(filename.equals("happyCow.apk")){
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open("cpapk/"+filename);
                    File outFile = new File(ctx.getExternalFilesDir(null), filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    return outFile.getAbsolutePath();
                } catch(IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                }
                finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
            }
        }
        return "";
    }
    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte stream is written as 1024,
     * 1024 and then 452 bytes. Neither stream is closed here, so the caller keeps ownership of
     * both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }



    /**
     * Posts a local notification whose tap opens AppActivity with the notification type and params
     * as extras. Nothing is shown when the stored local setting disables push.
     */
    public static void sendNotification(String ticker, String title, String content, int notificationType, String notificationParams) {
        LocalDB localDB = DataManager.getInstance().getLocalDB();
        int DISABLE_PUSH = localDB.getDISABLE_PUSH();
        if(DISABLE_PUSH == 1){//禁止接受推送
            return;
        }

        // Takes the low 32 bits of the current time in milliseconds and makes them non-negative.
        // The result serves as both the PendingIntent request code and the notification id, so
        // each notification gets its own PendingIntent. Without distinct codes,
        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's intent.
        int pushId = Math.abs((int)System.currentTimeMillis());
        Context context = LobbyApplication.getInstance().getBaseContext();
        Intent notificationIntent;
        PendingIntent contentIntent;
        notificationIntent = new Intent(context, org.cocos2dx.lua.AppActivity.class);
        // NEW_TASK is required because the activity is started from the application context.
        // SINGLE_TOP reuses an AppActivity already at the top, which then receives the extras
        // through onNewIntent instead of being recreated.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notificationtype", notificationType);
        notificationIntent.putExtra("notificationparams", notificationParams);

        contentIntent = PendingIntent.getActivity(context,pushId, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification));

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // getNotification is the older builder call that produces the finished Notification, like
        // build().
        Notification notification = builder.getNotification();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(pushId, notification);
    }

    /**
     * Runs the Lua function handle with the string on the current AppActivity's GL thread, then
     * releases the handle, so each handle is used once. A handle of 0 is treated as no callback.
     * If there is no current activity or it is not an AppActivity, nothing runs and the handle is
     * not released.
     */
    public static void doCallBackToLua(final int callback, final String callbackString){
        Activity mCurrentActivity = LobbyApplication.getInstance().getCurrentActivity();
        if(mCurrentActivity!=null && (mCurrentActivity instanceof org.cocos2dx.lua.AppActivity)){
            ((org.cocos2dx.lua.AppActivity) mCurrentActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if(callback != 0) {
                        try {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, callbackString);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Like doCallBackToLua, but funcId is not checked against 0. The value released afterwards is
     * the one returned by callLuaFunctionWithString, not funcId itself.
     */
    public static void callLuaFunc(final int funcId, final String args){
        Activity mCurrentActivity = LobbyApplication.getInstance().getCurrentActivity();
        if(mCurrentActivity!=null && (mCurrentActivity instanceof org.cocos2dx.lua.AppActivity)){
            ((org.cocos2dx.lua.AppActivity) mCurrentActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int mFunctionId = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, args);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(mFunctionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Calls a global Lua function by name on the GL thread and releases the value the bridge
     * returns. The call is dropped when the current activity is not an AppActivity.
     */
    public static void callLuaGlobal(final String funcName, final String args){
        Activity mCurrentActivity = LobbyApplication.getInstance().getCurrentActivity();
        if(mCurrentActivity!=null && (mCurrentActivity instanceof org.cocos2dx.lua.AppActivity)){
            ((org.cocos2dx.lua.AppActivity) mCurrentActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int mFunctionId = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, args);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(mFunctionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * 杀死进程
     */
    public static void killProcesses(Context context, int pid, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Strips any sub-process suffix after the colon, so "com.example.game:remote" becomes
            // "com.example.game".
            String packageName = processName.indexOf(":")==-1? processName:processName.split(":")[0];
            manager.killBackgroundProcesses(packageName);
            // forceStopPackage is not public API and is reached by reflection. If it is missing or
            // the caller lacks permission, the exception is printed after killBackgroundProcesses
            // has already run.
            Method forceStopPackage = manager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(manager, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same two-step stop as killProcesses, but takes the package name directly.
     */
    public static void killPackage(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            manager.killBackgroundProcesses(packageName);
            Method forceStopPackage = manager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(manager, packageName);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
     * shown hides it.
     */
    public static void showSoftInput(Context context){
        InputMethodManager imm =  (InputMethodManager)context.getSystemService (Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * The context must be an Activity, because the casts below throw otherwise. The method returns
     * early when no view has focus, since the window token comes from the focused view.
     */
    public static void closeSoftInput(Context context){
        InputMethodManager imm =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null)return;
        if(((Activity) context).getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * If the package is installed and openWay is "directOpen", the app is launched through its URI
     * scheme. Otherwise the installer is started for the APK at appPath, and 0 means the installer
     * was opened, not that installation finished. A missing file returns the params-error code,
     * and any exception returns the exception code. When the package is absent, openWay is never
     * evaluated, so a null openWay still reaches the install path.
     */
    public static int launchApp(String appPath, String packageName, String openWay, int gameid){
        int ret = Const.ReturnCode.FAIL_START_APP_EXCEPTION;
        try {
            Activity mCurrentActivity = LobbyApplication.getInstance().getCurrentActivity();
            if(isAPKInstalled(mCurrentActivity, packageName) && openWay.equals("directOpen")){
                return launchAppByPackageName(packageName);
            }
            else{
                File file = new File(appPath);
                if(file.exists() && file.isFile()){
                    installApk(mCurrentActivity, appPath, gameid);
                }
                else{
                    //apk文件不存在
                    return Const.ReturnCode.FAIL_START_APP_PARAMS_ERROR;
                }
            }
            ret = 0;
        }
        catch (Exception e) {
        }
        return ret;
    }
    public static int launchAppByPackageName(String appName){
        int ret = Const.ReturnCode.FAIL_START_APP_EXCEPTION;
        try {
            Activity mCurrentActivity = LobbyApplication.getInstance().getCurrentActivity();
            Uri uri = Uri.parse(appName+"://launcher");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mCurrentActivity.startActivity(it);
            ret = 0;
        }
        catch (Exception e) {
        }
        return ret;
    }
    /**
     * Uses the package's launcher intent. getLaunchIntentForPackage returns null for a package
     * that is not installed or has no launcher activity, and the resulting NullPointerException is
     * caught and returns the failure code.
     */
    public static int launchAppNormal(String packageName){
        int ret = Const.ReturnCode.FAIL_START_APP_EXCEPTION;
        try {
            Context context = LobbyApplication.getInstance().getBaseContext();
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ret = 0;
        }
        catch (Exception e) {
        }
        return ret;
    }
    /**
     * 安装apk
     * @param  context context
     * @param  filePath 文件路径
     */
    public static void installApk(final Context context, final String filePath, final int gameid) {
        // Opens the system installer for the file, then reports a "setup" task for the game to
        // "usertasknotify" on a background thread. The report is sent whether or not the user
        // completes the install, and its result is ignored.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("key", "setup");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameid", gameid);
            // The value is a JSON string; gameid 7 gives {"gameid":7}.
            params.put("value", jsonObject.toString());

            Req.postWithThread("usertasknotify", params, new IHttpRes() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, String content, Result res) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {

                }

                @Override
                public void onFinish() {
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Opens the system uninstall prompt for the package through a "package:" URI; the user still
     * has to confirm.
     */
    public static void uninstallApk(final Context context, final String packageName){
        Intent intent = new Intent(Intent.ACTION_DELETE);
        Uri packageURI = Uri.parse("package:"+packageName);
        intent.setData(packageURI);
        context.startActivity(intent);
    }
    /**
     * Scans every installed package with a case-insensitive name match and keeps scanning after a
     * hit. A null packageName never matches, because equalsIgnoreCase(null) is false.
     */
    public static boolean isAPKInstalled(Context context, String packageName){
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        boolean found = false;
        for ( int i = 0; i < pinfo.size(); i++)
        {
            PackageInfo p = pinfo.get(i);
            if(p.packageName.equalsIgnoreCase(packageName))
            {
                found = true;
            }
        }
        return found;
    }
    /**
     * Reads the package name from the APK file, then compares the installed versionCode with the
     * required one. With 10 required, an installed 12 gives INSTALLED and an installed 9 gives
     * OLD_VERSION. An unparsable APK gives "" and NOT_INSTALLED. The first check ignores case but
     * this loop uses exact equals, so a name that differs only in case stays NOT_INSTALLED.
     */
    public static int isAPKInstalled(Context context, String apk, int versionCode){
        int ret = Const.ConstAPKVersion.NOT_INSTALLED; // 没有安装
        String packageName = getPackageFromAPK(apk);
        if(isAPKInstalled(context, packageName))
        {
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            for ( int i = 0; i < pinfo.size(); i++)
            {
                PackageInfo p = pinfo.get(i);
                if(packageName.equals(p.packageName)){
                    if(p.versionCode >= versionCode){
                        ret = Const.ConstAPKVersion.INSTALLED; // 最新版已经安装
                    }
                    else{
                        //安装了低版本
                        ret = Const.ConstAPKVersion.OLD_VERSION;  // 安装过期版本
                    }
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Fires a PendingIntent at once to bring AppActivity to the front, with the "showLoading"
     * extra carrying type. CLEAR_TOP with SINGLE_TOP removes activities above an existing instance
     * and delivers the intent to it.
     */
    public static void bringToForground(int type){
        Context context = LobbyApplication.getInstance().getBaseContext();
        Intent notificationIntent = new Intent(context, org.cocos2dx.lua.AppActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("showLoading", type);
        int pushId = Math.abs((int)System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(context,pushId, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            contentIntent.send();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Ends the VM with status 0. The catch is reached only if System.exit itself throws, such as a
     * SecurityException from a security manager.
     */
    public static void exit(){
        try {
            System.exit(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The games config is a JSON object keyed by numeric id strings, each holding a "package"
     * field; {"7":{"package":"a.b"}} with gameid 7 returns "a.b". A missing "package" field raises
     * JSONException and returns "". A non-numeric key throws NumberFormatException, which this
     * catch does not handle, so it reaches the caller.
     */
    public static String getPackageNameByGameId(int gameid){
        ConfigDB configDB = DataManager.getInstance().getConfigDB();
        String gamesstr = configDB.getConfigGames();
        if(gamesstr != null && !gamesstr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(gamesstr);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    int id = Integer.parseInt(key);
                    if (id == gameid) {
                        return jsonObject.getJSONObject(key).getString("package");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Delegates to ToastUtil and prints any exception instead of passing it to the caller.
     */
    public static void showLoading(final String title){
        try{
            ToastUtil.showLoading(title);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same wrapper as showLoading, for hiding the indicator.
     */
    public static void hideLoading(){
        try {
            ToastUtil.hideLoading();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
