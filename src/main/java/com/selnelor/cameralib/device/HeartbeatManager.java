/*
 * Keeps the link to the device alive by sending periodic heartbeat packets through the current
 * device protocol. init must run first: it stores the context and WifiManager that every send
 * depends on, and loads the saved wifiHeadList into GlobalData. timerSend starts a repeating
 * TimerTask that calls setSendHeart. That method passes a chain of checks (device family, Wi-Fi,
 * pending HTTP request, minimum gap) before calling heartPackage on a new thread, and release
 * stops the timer. The busy and HTTP flags are set from outside and read on the timer thread.
 */
package com.selnelor.cameralib.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.DateUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatManager {
    private String TAG = "HeartbeatManager";
    private Context mContext;

    /**
     * Null until timerSend creates and schedules it; release() sets it back to null so a later
     * timerSend schedules a new timer.
     */
    private Timer timer;

    private static HeartbeatManager instance;
    private TimerTask task;
    /**
     * Time of the last successful heartbeat in milliseconds; the start value -1 lets the first
     * send pass both interval checks, since now - (-1) is far above either gap.
     */
    private long lastSendHeart = -1;

    /**
     * True while another HTTP request to the device is in flight; setSendHeart sends nothing while
     * it is set.
     */
    private boolean httpRequeststatus = false;
    /**
     * Set during download, playback or preview; only the HimDvr branch of the timer task reads it.
     */
    private boolean busystatus = false;

    /**
     * Refreshed by currnetWIifIsDev, so the not-connected log in setSendHeart prints the SSID that
     * was just checked.
     */
    WifiInfo currentInfo = null;
    WifiManager wifiManager = null;

    public static HeartbeatManager getInstance() {
        if (instance == null) {
            instance = new HeartbeatManager();
        }
        return instance;
    }

    /**
     * Must be called before timerSend or setSendHeart, because without it mContext stays null and
     * every send stops at its first check. The saved string is split on commas into
     * GlobalData.CAMERA_DEVICE.wifiHeadList.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        GlobalData.CAMERA_DEVICE.wifiHeadList = SharedPreferencesUtil.getWifiHeadList(mContext).split(",");
    }

    public void setBusystatus(boolean busystatus) {
        LogHelper.d(TAG,"设置 busystatus " + busystatus);
        this.busystatus = busystatus;
    }

    public void setHttpRequeststatus(boolean httpRequeststatus) {
        LogHelper.d(TAG,"设置 httpRequeststatus " + httpRequeststatus);
        this.httpRequeststatus = httpRequeststatus;
    }

    /**
     * Returns false until init has run, or when isAgreeXieyi is not set; otherwise it asks
     * Utility.isCameraWifi about the SSID of the current connection.
     */
    public boolean currnetWIifIsDev() {
        if (null == mContext) {
            return false;
        }
        if (!SharedPreferencesUtil.isAgreeXieyi(mContext)) {
            return false;
        }
        currentInfo = wifiManager.getConnectionInfo();
        String waveSSID = currentInfo.getSSID();
        boolean cameraWifi = Utility.isCameraWifi(waveSSID);

        return cameraWifi;
    }

    /**
     * Only the first call after construction or release builds a timer; later calls do nothing.
     * The task runs at once, then every 20 s, or every 4 s for HiDvr and 5 s for eeasytechDvr.
     */
    public void timerSend() {
        if (timer == null) {
            timer = new Timer();
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        if(mContext == null) return;
                        // For HimDvr while busy, a tick is dropped unless 2 minutes have passed
                        // since the last success; with the 20 s period, about every sixth tick
                        // gets through.
                        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
                            long now = System.currentTimeMillis();
                            if (busystatus) {
                                LogHelper.d(TAG,"在下载/回放/预览");
                                // 下载/回放/预览时,两分钟发送一次心跳
                                if (now - lastSendHeart < 2 * 60 * 1000) {
                                    LogHelper.d(TAG,"距离上一次发送心跳小于2分钟 不发");
                                    return;
                                }
                            }
                        }
                        // Passing null means the timer ignores the outcome.
                        setSendHeart(null);
                    }
                };
            }

            long sendTime = 20 * 1000;
            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
                sendTime = 4 * 1000;
            } else if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
                sendTime = 5 * 1000;
            }
            timer.schedule(task, 0, sendTime);
        }
    }

    // 发之前 判断一下是否是同一wifi
    public void setSendHeart(HeartbeatManager.onResult result) {
        if (mContext == null) {
            if (result != null) {
                result.result(false);
            }
            return;
        }
        // Novatek设备不发心跳
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr") &&
                GlobalData.CAMERA_DEVICE.deviceAttr != null &&
                GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName() != null &&
                GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().contains("Novatek")) {
            if (result != null) {
                result.result(false);
            }
            return;
        }
        if (!currnetWIifIsDev()) {
            LogHelper.d(TAG, "未连接到记录仪,不发 " + (currentInfo != null ? currentInfo.getSSID() : null));
            if (result != null) {
                result.result(false);
            }
            return;
        }

        if (httpRequeststatus) {
            LogHelper.d(TAG,"正在向设备发送http请求,不发");
            if (result != null) {
                result.result(false);
            }
            return;
        }

        // Devices other than HiDvr need at least 2 s since the last success; HiDvr is exempt from
        // this gap.
        if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
            long now = System.currentTimeMillis();
            LogHelper.d(TAG,"now " + DateUtils.longToString(now,null) + " lastSendHeart" + DateUtils.longToString(lastSendHeart,null));
            if (now - lastSendHeart < 2* 1000) {
                LogHelper.d(TAG,"发送间隔小于10秒,不发 " + now + lastSendHeart);
                if (result != null) {
                    result.result(false);
                }
                return;
            }
        }

        // With no protocol, or with Confecting.isAutoTestToggle on, nothing is sent and result is
        // never called.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol() != null && !Confecting.isAutoTestToggle) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off both the timer and caller threads; only a true result moves
                    // lastSendHeart, so a failure leaves the interval checks open for the next
                    // tick.
                    boolean ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().heartPackage();
                    if (ret) {
                        lastSendHeart = System.currentTimeMillis();
                    }
                    if (result != null) {
                        result.result(ret);
                    }
                }
            }).start();
        }
    }
    public interface onResult {
        void result(boolean value);
    }
    /**
     * Cancels and drops both task and timer; a cancelled TimerTask cannot be scheduled again, so
     * nulling task lets the next timerSend build a fresh one.
     */
    public void release(){
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

}
