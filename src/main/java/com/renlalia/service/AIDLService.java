/*
 * Bound service that hands every client the one stub instance created with the service; unbinding
 * calls Util.bringToForground(0), and destruction disposes all DataManager data.
 */
package com.renlalia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renlalia.model.DataManager;
import com.renlalia.utils.Util;

public class AIDLService extends Service {
    public static final String TAG = "AIDLService";
    private LobbyStub stub = new LobbyStub();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "service onBind ");
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        Util.bringToForground(0);
        // Returning true asks Android to call onRebind, not onBind, when clients bind again later.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "service destroyed");
        DataManager.getInstance().disposeAll();
    }
}
