/*
 * Polls whether the device is reachable on a background thread started in onCreate, and sends an
 * in-package MESSAGE_DV_ISALIVE_ACTION broadcast whose boolean extra says whether the link is up.
 * While the device answers, it checks every 5s and broadcasts true only when it recovers from a
 * lost state. While the device does not answer, it checks every 2s and broadcasts false after more
 * than MAX_TICK_COUNT failures in a row. onDestroy clears the running flag, which the thread reads
 * at the top of each loop.
 */
package com.taldeza.dv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.Utility;

/**
 * 检测设备网络是否断开
 */
public class KeepAliveService extends Service {

    private static final String TAG = "KeepAliveService";
    public static final String MESSAGE_DV_ISALIVE_ACTION = "com.selnelor.CAMERA_DEVICE.DV_ISALIVE_ACTION";
    /**
     * Loop guard for the polling thread; it is set before the thread starts so that the first
     * check runs.
     */
    private boolean bRuning = false;
    /**
     * Last reported state; it starts true, so a device that is reachable at startup causes no
     * broadcast.
     */
    private boolean bNetworkPast = true;
    public static final String MESSAGE_STRING_NETWORK_PAST = "networkpast";

    /**
     * Count of consecutive failed checks; only the polling thread touches it.
     */
    private int mTickCount = 0;
    private static final int FAST_CHECK_TICK_TIME = 2 * 1000;// 网络断开,2s检测一次
    private static final int MAX_TICK_COUNT = 3;// 连续检测失败超过3次,认为网络断开
    private static final int SLOW_CHECK_TICK_TIME = 5 * 1000;// 网络正常,5s检测一次

    @Override
    public void onCreate() {
        LogHelper.d(TAG, "onCreate");
        bRuning = true;
        startThread();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        // The thread sees this only after its current sleep, so one more check may run after
        // destruction.
        bRuning = false;
        super.onDestroy();
    }

    /**
     * 启动监测线程
     */
    private void startThread() {
        new Thread("KeepAliveThread") {
            @Override
            public void run() {
                while (bRuning) {
                    if (!Utility.isDeviceAvailable(KeepAliveService.this)) {
                        mTickCount++;
                        LogHelper.d(TAG, "isDeviceAvailable:false");
                        // Example: failures at 0s, 2s, 4s and 6s bring the count to 4, which
                        // exceeds 3, so the false broadcast goes out at about 6s. The count then
                        // resets, so a link that stays down repeats the broadcast on every fourth
                        // failure, about every 8s.
                        if (mTickCount > MAX_TICK_COUNT) {
                            mTickCount = 0;
                            bNetworkPast = false;
                            LogHelper.d(TAG, "bNetworkPast = " + bNetworkPast);
                            Intent intent = new Intent(
                                    MESSAGE_DV_ISALIVE_ACTION);
                            intent.setPackage(getPackageName());
                            intent.putExtra(MESSAGE_STRING_NETWORK_PAST,
                                    bNetworkPast);
                            sendBroadcast(intent);
                        }
                        try {
                            Thread.sleep(FAST_CHECK_TICK_TIME);
                        } catch (InterruptedException e) {
                            // An interruption is only logged and the loop carries on.
                            e.printStackTrace();
                        }
                    } else {
                        // Any success clears the failure streak, so only consecutive failures
                        // count.
                        mTickCount = 0;
                        LogHelper.d(TAG, "isDeviceAvailable true");
                        // Broadcasts only on the change from lost to reachable, not on every
                        // successful check.
                        if(!bNetworkPast){
                            bNetworkPast = true;
                            LogHelper.d(TAG, "bNetworkPast = " + bNetworkPast);
                            Intent intent = new Intent(
                                    MESSAGE_DV_ISALIVE_ACTION);
                            intent.setPackage(getPackageName());
                            intent.putExtra(MESSAGE_STRING_NETWORK_PAST,
                                    bNetworkPast);
                            sendBroadcast(intent);
                        }
                        try {
                            Thread.sleep(SLOW_CHECK_TICK_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
}
