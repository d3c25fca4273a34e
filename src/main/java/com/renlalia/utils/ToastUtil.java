/*
 * Shows toasts and one shared progress dialog from any thread. showToastInThread, showLoading and
 * hideLoading put their text in a Bundle under "TEXT" and send a Message to baseHandler, which
 * runs on the main looper. handleMessage then shows the toast, or opens or dismisses the dialog on
 * the current Activity's UI thread. The static dialog field holds that single dialog, so
 * showLoading does nothing while it is showing, and hideLoading dismisses it.
 */
package com.renlalia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.renlalia.lobby.LobbyApplication;

/**
 * @desc 统一处理Toast弹出
 *
 */
public class ToastUtil {
	private static Context mContext = null;
	private static ProgressDialog dialog = null;
	
	public static final int SHOW_TOAST = 0;
	public static final int SHOW_PROGRESS = 1;
	public static final int HIDE_PROGRESS = 2;
	
	/**
	 * The Handler binds to the main looper. The *InThread methods post here, so any thread can
	 * request a toast or dialog.
	 */
	private static Handler baseHandler = new Handler(Looper.getMainLooper()){
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case SHOW_TOAST:
	        	String text = msg.getData().getString("TEXT");
				showToast(text);
	            break;
	       
	        case SHOW_PROGRESS:
	        	final Activity ctx = LobbyApplication.getInstance()
						.getCurrentActivity();
	        	// A request that arrives while the dialog is showing is dropped, and so is one
	        	// made when no Activity is current.
	        	if ((dialog != null && dialog.isShowing()) || ctx == null) {
					return;
				}
	        	
	        	ctx.runOnUiThread(new Runnable() {
	        		@Override
					public void run() {
						dialog = ProgressDialog.show(LobbyApplication.getInstance()
								.getCurrentActivity(), "", msg.getData().getString("TEXT"),
								true);
						// Being cancelable lets the user close the dialog with back without
						// waiting for hideLoading.
						dialog.setCancelable(true);
					}
	        	});
	        	break;	        	
	        case HIDE_PROGRESS:
	        	Activity ctx1 = LobbyApplication.getInstance()
						.getCurrentActivity();
				if (ctx1 == null) {
					return;
				}
				ctx1.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Dismissal happens only while the dialog is showing, and any exception
						// from dismiss is swallowed.
						if (dialog != null && dialog.isShowing()) {
							if (dialog.getContext() != null) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}
					}
				});
	        	break;
	        }
	        
	        
	    }
	};

	
	public static void showToast(String text) {
		try{
			mContext = LobbyApplication.getInstance().getBaseContext();

			// An empty text shows nothing.
			if (StrUtil.isEmpty(text)) {
				return;
			}

			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void showToast(int resId) {
		// This overload calls Toast directly, so it must run on a looper thread; other threads use
		// showToastInThread.
		mContext = LobbyApplication.getInstance().getBaseContext();
		Toast.makeText(mContext, mContext.getResources().getText(resId) + "",
				Toast.LENGTH_SHORT).show();
	}

	public static void showToastInThread(int resId) {

		// Resolves the string resource on the calling thread and then sends only the finished text
		// to the main looper.
		mContext = LobbyApplication.getInstance().getBaseContext();
		if (mContext == null) {
			return;
		}
		Message msg = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle b = new Bundle();
        String text=mContext.getResources().getString(resId);
        b.putString("TEXT", text);//把需要显示的Toast文字传入Message
        msg.setData(b);
        baseHandler.sendMessage(msg);
		
	}
	
	/**
	 * @param text 弹出显示的字符串
	 */
	public static void showToastInThread(String text) {

		mContext = LobbyApplication.getInstance().getBaseContext();
		if (mContext == null) {
			return;
		}
		Message msg = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle b = new Bundle();
        b.putString("TEXT", text);//把需要显示的Toast文字传入Message
        msg.setData(b);
        baseHandler.sendMessage(msg);
	}

	

	public static void showLoading(final String text) {
		String  msgstr = text;
		// An empty string is replaced with the default "processing" message before it is sent.
		if (text.equals("")) {
			msgstr = "处理中,请稍后...";
		}
		Message msg = baseHandler.obtainMessage(SHOW_PROGRESS);
        Bundle b = new Bundle();
        b.putString("TEXT", msgstr);//把加载框显示的文字传入Message
        msg.setData(b);
        baseHandler.sendMessage(msg);
	}

	public static void hideLoading() {		
		// The empty bundle is enough, because the HIDE_PROGRESS branch reads no data.
		Message msg = baseHandler.obtainMessage(HIDE_PROGRESS);
        Bundle b = new Bundle();
        msg.setData(b);
        baseHandler.sendMessage(msg);
	}
}
