/*
 * Keeps the app in the foreground with a notification titled with the app name, and sets up the
 * Wi-Fi socket layer while it runs. onCreate builds the notification, registering a channel on
 * Android O and later, and enters the foreground. It then registers two ScreenStateReceiver
 * instances and configures and starts the WifiSocketManager singleton. onDestroy reverses this: it
 * leaves the foreground, stops the manager's timer, closes the socket client if one is set and
 * unregisters both receivers. onStartCommand re-enters the foreground with the same notification
 * and id.
 */
package com.selnelor.cameralib.service;

import notification.NotificationChannelHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.taldeza.dv.R;
import com.selnelor.cameralib.utils.CameraConfig;

import foreground.ServiceBinder;
import foreground.ForegroundNotifier;

import common.AppLogger;

import platform.OsVersionHelper;

import socket.SocketClient;

import helpers.SettingsHelper;
import helpers.ScreenStateReceiver;

import wifi.WifiSocketManager;

import listener.SocketListener;

public class MessageService extends Service {
    /**
     * Assigned once in the static initializer, so it is always 0.
     */
    public static final int DEFAULT_FLAGS;
    public final ServiceBinder binder = new ServiceBinder(this);
    public ForegroundNotifier notifier;
    public ScreenStateReceiver screenReceiver, communicationReceiver;
    public SocketClient socketClient = null;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        AppLogger.d(MessageService.class.getSimpleName(), "waycansocket  onCreate");
        SettingsHelper.isEnabled(this).booleanValue();
        this.notifier = new ForegroundNotifier(this);
        // The notification is built only when the notifier lacks a manager or a notification, so a
        // notifier that already holds both is used as it is.
        if (this.notifier.notificationManager == null || this.notifier.notification == null) {
            this.notifier.notificationManager = (NotificationManager) getSystemService("notification");
            try {
                // These lookups only probe for the methods; a NoSuchMethodException is caught and
                // ignored, so execution always reaches the check below.
                MessageService.class.getMethod("startForeground", ForegroundNotifier.START_FOREGROUND_SIGNATURE);
                MessageService.class.getMethod("stopForeground", ForegroundNotifier.STOP_FOREGROUND_SIGNATURE);
            } catch (NoSuchMethodException e) {}
            try {
                // If neither setForeground nor startForeground can be found, onCreate throws
                // IllegalStateException before the service reaches the foreground.
                getClass().getMethod("setForeground", ForegroundNotifier.SET_FOREGROUND_SIGNATURE);
            } catch (NoSuchMethodException e) {
                try {
                    MessageService.class.getMethod("startForeground", ForegroundNotifier.START_FOREGROUND_SIGNATURE);
                } catch (NoSuchMethodException e2) {
                    throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
                }
            }
            Notification.Builder builder = new Notification.Builder(this);
            this.notifier.title = getString(R.string.changhong_app_name);
            // From API 26 a notification must belong to a registered channel to be shown, so the
            // channel is created from the app title and attached to the builder before build().
            if (Build.VERSION.SDK_INT >= 26) {
                OsVersionHelper.prepare();
                NotificationChannel channel = NotificationChannelHelper.createChannel(this.notifier.title);
                NotificationChannelHelper.applyChannel(builder);
                this.notifier.notificationManager.createNotificationChannel(channel);
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.camera_blue));
            builder.setSmallIcon(R.drawable.camera_blue);
            builder.setTicker(getString(R.string.changhong_app_name));
            builder.setContentTitle(getString(R.string.changhong_app_name));
            this.notifier.notification = builder.build();
        }
        // Id 1 is the same id that onStartCommand passes, so each later call reuses this one
        // notification.
        this.notifier.service.startForeground(1, this.notifier.notification);
        // The two receivers differ only by the mode argument: mode 1 gets the system-dialog and
        // screen on/off broadcasts, and mode 2 gets the app's own exit and init actions.
        this.screenReceiver = new ScreenStateReceiver(1);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(this.screenReceiver, intentFilter);
        this.communicationReceiver = new ScreenStateReceiver(2);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("action.exit.service");
        intentFilter2.addAction("action.communication.init");
        registerReceiver(this.communicationReceiver, intentFilter2);
        // Only the mode-2 receiver is given a SocketListener bound to this service.
        communicationReceiver.socketListener = new SocketListener(this);
        WifiSocketManager wifiSocketManager = WifiSocketManager.getInstance();
        // The context must be set before the next lines run, because the wifi_head_list read below
        // goes through this field and start() is called after it.
        wifiSocketManager.context = this;
        wifiSocketManager.wifiManager = (WifiManager) getSystemService("wifi");
        // The stored setting, or else the built-in default, is split on commas into the array;
        // repeated entries in it stay as separate elements.
        CameraConfig.INSTANCE.wifiHeadList = ((String) SettingsHelper.getValue(wifiSocketManager.context, "wifi_head_list", "fvDvr,HiDvr,HimDvr,Cardvr1079,SUNLINK-C029HM,WJC,HS-DVR,GOLIFE-DVR,LLD,SUNLINK-C029HY,BDMF-S,HS-DVR,HiMdvr,Bentu,LN-DVR,DVR-XP,ROGA,carDvr1108,LN-4KDVR,JCR,HimtDvr,HimdDvr,HimeDvr,HimesDvr,HimecDvr,SZTT-,STZZ-,car_dvr1108,CARDV-HA5S54,CARDV,DVR-MG,carDvrH,Sieco,HimedDvr,SUNLINK-C029HYM,HimcDvr,YZS,YZH,YZ,YZM,YZDVR01,YZDVR02,carDV08,WIFI_DVR,CWM,Hime3Dvr,AX2V,CLZ,CarDv,HimesrDvr,HimaeDvr,HimbeDvr,S25,DSGK,BDMF-H,R250,E25,SUNLINK_C029HYS,DX-DVR1-M4K,BDMF,LAENMOU,MCD,KleuoWIFI,Hiddvr-LSA,Hi2K,BJK,4K46,4K20,Marbella-EX2Mini,DVR-MT,XMY,PHILIPS-F1,HieDvr,2K_CarDV_MKD,YADZ,DVR-MSS,DVR-MSD,HimesrlDvr,HimeslDvr,HimelDvr,WIFI_5G,CarDVRhys,DVR-MTD,DVR-MTS,LNKJ,HiecDvr,CAR-G73,KR,HS4K20,CarDV-HYS,LAENMOU,CAR-H86Y,DVR-HS,DVR-M1,DVR-M2,DVR-MTD,DVR-MTS,CAR_H23Y,DESGK,CarDV_HYS,DVR,SZTT_V740_A,DVR-MSD1,CarDV_MXS,MCD_740C,DVR-MTD1,CarDV_MKD,CARDV_TL95,CAR_H25S,hiDvr.jg3518,GST,Hidvr,CH-H,CAR_DVR,CH-M,CH_C,Audi_2K_DVR,CHANGHONG,ChangHong,CARDVR_T710,CAR_H25U,Dvr,CAR-H25C,CAR_DVR_Y8,HiecDvr_LCD740C,HimDvr_SL_1440P,ML,CPZD,AP,MiLi,Lipai,Dual_CarDV_MKD,AUDIOBANK-X-30pro")).split(",");
        // An IllegalStateException from start() is swallowed, so onCreate still finishes with the
        // service in the foreground and both receivers registered.
        try {
            WifiSocketManager.getInstance().start();
        } catch (IllegalStateException ignored) { }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        AppLogger.d(MessageService.class.getSimpleName(), "onDestroy");
        // Passing true also removes the foreground notification.
        this.notifier.service.stopForeground(true);
        try {
            WifiSocketManager wifiSocketManager = WifiSocketManager.getInstance();
            // The task is cancelled first, then purge() drops cancelled tasks from the timer's
            // queue before the timer itself is cancelled. Nulling both fields lets a later start
            // create fresh ones.
            if (wifiSocketManager.timerTask != null) {
                wifiSocketManager.timerTask.cancel();
                wifiSocketManager.timerTask = null;
            }
            if (wifiSocketManager.timer != null) {
                wifiSocketManager.timer.purge();
                wifiSocketManager.timer.cancel();
                wifiSocketManager.timer = null;
            }
            // Each step is guarded by a null check, so parts that were never set up are skipped.
            if (this.socketClient != null) {
                this.socketClient.close();
            }
            if (this.screenReceiver != null) {
                unregisterReceiver(this.screenReceiver);
            }
            if (this.communicationReceiver != null) {
                unregisterReceiver(this.communicationReceiver);
            }
        } catch (Exception e) {
            // Any exception in the cleanup is printed and not rethrown, so super.onDestroy() still
            // runs. The steps after the failing one are skipped.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int i, int i2) {
        AppLogger.d(MessageService.class.getSimpleName(), "waycansocket  onStartCommand");
        if (Build.VERSION.SDK_INT >= 26) {
            // re-enter the foreground with the existing notification on Android O and later
            this.notifier.service.startForeground(1, this.notifier.notification);
        }
        // With START_STICKY the system recreates the service after killing it and calls
        // onStartCommand again, possibly with a null intent. The intent is unused here.
        return START_STICKY;
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Every bind gets the same binder, created when the service object was constructed.
        return this.binder;
    }
}
