/*
 * Default IHttpRes handler. On a successful result it stores user data for the chessusers action,
 * then broadcasts the action name through EventBus. On failure it always logs, and when built with
 * an Activity it also shows a toast on that Activity's UI thread.
 */
package com.renlalia.net;

import android.app.Activity;
import android.util.Log;

import com.renlalia.event.EventBus;
import com.renlalia.model.DataManager;
import com.renlalia.utils.ToastUtil;

public class Res implements IHttpRes {
    private Activity activity;

    public Res() {
    }

    public Res(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, String action, Result result) {
        if (result != null && result.isSuccess()) {
            if (action.equals(API.chessusers)) {
                // User data is initialized before the event is sent, so chessusers listeners see
                // the updated user.
                DataManager.getInstance().getUser().init(result.getData());
            }
            EventBus.getInstance().send(action);
        } else {
            onFailure(result.getResultcode(), action);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFailure(int statusCode, final String action) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastInThread("http request [" + action + "] fail:" + statusCode);
                }
            });
        }
        Log.e("HTTP Request Fail", "http request [" + action + "] fail:" + statusCode);
    }
}
