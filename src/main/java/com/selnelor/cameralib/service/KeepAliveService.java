/*
 * Runs an unbound service that sets the public running flag, starts a KeepAliveThread given this
 * service, a name and the value 8, and clears the flag again in onDestroy.
 */
package com.selnelor.cameralib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import common.KeepAliveThread;
import common.AppLogger;

public class KeepAliveService extends Service {
    public boolean running = false;
    public boolean keepAlive = true;
    public int counter = 0;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service can only be started, not bound.
        return null;
    }

    @Override
    public final void onCreate() {
        AppLogger.d("KeepAliveService", "onCreate");
        this.running = true;
        new KeepAliveThread(this, "KeepAliveThread", 8).start();
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        AppLogger.d("KeepAliveService", "onDestroy");
        this.running = false;
        super.onDestroy();
    }
}
