/*
 * Drives a Wi-Fi join to a camera network and reports the outcome to a ConnectIface listener.
 * connect() marks an attempt busy through bConnecting, looks up the stored password for the SSID
 * and hands the join to WifiUtils, whose callbacks clear the busy flag and map the error to an int
 * code. A Handler built on the constructing thread runs a second, message-driven path shared with
 * the WifiAutoConnectManager made in init(): delayed MSG_RECONNECT messages rescan through
 * loadData, and MSG_CONNECT_TIMEOUT ends the attempt through connectFail. ScanResultReceiver is
 * active between receiver() and release() and watches network and supplicant broadcasts to spot
 * the join or count authentication failures. bConnecting, currentConnectSSID, reConnectCount and
 * the password-error fields are state shared by all these paths.
 */
package com.taldeza.dv.manager.wificonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selnelor.cameralib.ui.WifiAutoConnectManager;
import com.selnelor.cameralib.ui.WifiConnectIface;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.prirolix.base.R;

import java.util.List;

public class WififConnectManager {

    private Context mContext;

    /**
     * Static, so one lock is shared by every instance; it makes the timeout failure report and the
     * receiver's "joined" branch exclusive of each other.
     */
    public static final Object mConnectLock = new Object();
    /**
     * what codes for mHandler. MSG_CONNECT_WIFI is posted by loadData on a match, and
     * MSG_WIFI_CONNECT is posted by connectToWifi with arg1 2 and the key in obj.
     */
    public static final int MSG_CONNECT_TIMEOUT= 5001;
    public static final int MSG_RECONNECT= 5004;
    public static final int MSG_CONNECT_WIFI= 5005;
    public static final int MSG_WIFI_CONNECT= 5008;

    /**
     * With 3, loadData reschedules itself three times and fails on its fourth empty or unmatched
     * scan: the count goes 3, 2, 1, 0, and at 0 connectFail runs and the count is reset.
     */
    private static int RE_CONNECT_COUNT = 3;//重连总次数

    private String TAG = WififConnectManager.class.getSimpleName();

    private ConnectIface mWifiConnectIface;

    private WifiManager wifiManager;
    private WifiConnectIface wac;

    private ScanResult mScanResult;
    private ConnectivityManager netConnMgr;

    /**
     * True while an attempt is running. connect() turns away new calls with code 5 while it is
     * set, and the receiver ignores every broadcast unless it is set.
     */
    private boolean bConnecting = false;
    /**
     * Kept without quotes; the reconnect, timeout and receiver paths all read it, so it must be
     * set before any of them run.
     */
    private String currentConnectSSID = null;
    private String connectingKey = null;

    /**
     * Counts down in loadData and is reset to the full value by connect(), by the timeout and when
     * retries run out.
     */
    private int reConnectCount = RE_CONNECT_COUNT;
    private boolean isRegisterReceiver = false;

    /**
     * Set by the receiver on a supplicant authentication error. It only chooses which failure the
     * timeout reports, and connectFail clears it.
     */
    private boolean isPassWordError = false;

    /**
     * Reset only in connect(), so it counts authentication errors across one whole attempt and is
     * shown in the password-error message.
     */
    private int passWordErrorCount = 0;

    /**
     * init() runs here, so wifiManager and wac exist before any other method is called.
     */
    public WififConnectManager(Context mContext) {
        this.mContext = mContext;
        init();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. Every
     * delayed retry and timeout runs on that thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_CONNECT:
                    // connectingKey is stored from obj even when arg1 is not 2; in that case
                    // nothing else happens.
                    connectingKey = (String) msg.obj;
                    String key = (String) msg.obj;
                    if(msg.arg1 == 2) {
                        try {
                            LogHelper.d(TAG, "wifi connect ssid = " + currentConnectSSID + ", connectingKey = " +  connectingKey);
                            // An empty key selects the no-password cipher type, and any other key
                            // selects WPA.
                            wac.connect(currentConnectSSID, key, "".equals(key) ? WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS : WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
                        }catch (Exception e) {
                            // Any exception from wac.connect ends the attempt with code 3.
                            connectFail(3, "wifi连接异常！");
                        }
                    }

                    break;
                case MSG_RECONNECT:
                    // connected() clears bConnecting when all of its checks pass. Otherwise this
                    // rescans, and loadData decides on another retry or on failure.
                    if (isConneted(currentConnectSSID)) {
                        connected();
                    } else {
                        LogWriteFile.wConnect(TAG, "MSG_RECONNECT loadData() ");
                        loadData(currentConnectSSID);
                    }
                    break;
                case MSG_CONNECT_TIMEOUT:
                    LogWriteFile.wConnect(TAG, "超时");
                    // Resetting the count and removing pending MSG_RECONNECT first means no rescan
                    // can fire after this timeout has been handled.
                    reConnectCount = RE_CONNECT_COUNT;
                    mHandler.removeMessages(WififConnectManager.MSG_RECONNECT);
                    if (isConneted(currentConnectSSID)) {
                            // When the join is confirmed, this returns early: no failure is
                            // reported and super.handleMessage is skipped.
                            if(connected()) {
                                LogWriteFile.wConnect(TAG, "bConnecting = false MSG_CONNECT_TIMEOUT connected() = true");
                                bConnecting = false;
                                return;
                            }
                        }
                    synchronized (mConnectLock) {
                        LogHelper.d(TAG, "bConnecting = false MSG_CONNECT_TIMEOUT 超时");
                        // An authentication error seen by the receiver turns the timeout into code
                        // 0 with the error count, for example "…错误次数 2" after two rejected
                        // handshakes; otherwise code 4 is reported.
                        if (isPassWordError) {
                            connectFail(0, mContext.getString(R.string.password_error)+"错误次数 "+passWordErrorCount);
                        } else {
                            connectFail(4, "超时");
                        }
                    }
                    break;
                // Code 11 has no named constant in this class. On the wac.isAndroid10() path it
                // cancels both timers. Otherwise it arms a rescan at 8 s and a hard timeout at 15
                // s, so the timeout fires even while rescans are still pending.
                case 11:
                    if(wac.isAndroid10()) {
                        mHandler.removeMessages(MSG_RECONNECT);
                        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                    }else {
                        LogHelper.d("MSG_CONNECT_TIMEOUT");
                        bConnecting = true;
                        LogWriteFile.wConnect(TAG, "bConnecting = true wac.setHandler");
                        LogWriteFile.wConnect(TAG, "wac.setHandler MSG_RECONNECT 8000");
                        mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 8000);
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 15000);
                        LogWriteFile.wConnect(TAG, "15秒后超时");
                    }
                    break;
                // Marks the attempt busy and then sleeps 400 ms, or 3400 ms when the pre-model
                // setting is 1. The sleep blocks this handler's thread, so other queued messages
                // wait.
                case 10:
                    bConnecting = true;
                    try {
                        if(SharedPreferencesUtil.getPreModel(mContext) == 1) {
                            Thread.sleep(3000);
                        }
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                    default:
                        break;
            }
            super.handleMessage(msg);
        }
    };
    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are handled only during an attempt and only off the Android 10 path; all
            // others are dropped without a netWorkChange call.
            if(bConnecting && !wac.isAndroid10()) {
                String action = intent.getAction();
                LogHelper.d(TAG, "ScanResultReceiver action = " + action  + ", bConnecting = " + bConnecting);
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo currentInfo = wifiManager.getConnectionInfo();
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Broadcasts without EXTRA_NETWORK_INFO skip the state check and only reach
                    // netWorkChange.
                    if(networkInfo != null) {
                        NetworkInfo.DetailedState detailState = networkInfo.getDetailedState();
                        boolean extra = false;
                        if (NetworkInfo.DetailedState.CONNECTED == detailState||NetworkInfo.DetailedState.OBTAINING_IPADDR == detailState) {
                            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                            // A missing target SSID or an IP of 0 marks the event as filtered. For
                            // example, OBTAINING_IPADDR with address 0 is logged as filtered and
                            // the attempt stays busy.
                            if(TextUtils.isEmpty(currentConnectSSID) || ipAddress == 0) {
                                extra = true;
                            }
                            boolean filter = extra ? true : false;
                            // The currently connected SSID must also be a camera network, or the
                            // event is filtered.
                            if (!Utility.isCameraWifi(currentInfo.getSSID()))
                                filter = true;
                            if (!filter) {
                                // Taking the lock keeps this from interleaving with the timeout's
                                // failure report. Clearing bConnecting and both timers means
                                // neither a rescan nor a timeout failure follows.
                                synchronized (mConnectLock) {
                                    bConnecting = false;
                                    mHandler.removeMessages(MSG_RECONNECT);
                                    mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                                    try {
                                        if (SharedPreferencesUtil.getPreModel(mContext) == 1) {
                                            LogWriteFile.wConnect(TAG, "345856 已连接 3秒后回调");
                                            // Same 3000 ms plus 400 ms delay as message 10. It
                                            // blocks the thread delivering the broadcast.
                                            Thread.sleep(3000);
                                        }
                                        LogWriteFile.wConnect(TAG, "345856 已连接");
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                LogHelper.d(TAG, "345453 end 过滤 \n");
                                LogWriteFile.wConnect(TAG, "345453 end 过滤 \n");
                            }
                        } else if (NetworkInfo.DetailedState.DISCONNECTED == detailState) {
                            if (!wifiManager.isWifiEnabled()) {
                                LogHelper.d(TAG, "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                                LogWriteFile.wConnect(TAG, "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                            }
                        }
                        LogWriteFile.wConnect(TAG, "detailState = " + detailState + ", connectingSSID = " + currentConnectSSID );
                        LogHelper.d(TAG, "detailState = " + detailState + ", connectingSSID = " + currentConnectSSID );
                    }
                    // Called for each network-state or scan broadcast that passed the gate above,
                    // whether or not a network-info extra was present.
                    if (mWifiConnectIface != null)
                        mWifiConnectIface.netWorkChange();
                } else if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    // -1 is the default when the broadcast carries no error extra.
                    int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    LogHelper.d(TAG, "errorCode = " + errorCode);
                    // This only records the failure. The attempt keeps running, and the password
                    // error is reported when MSG_CONNECT_TIMEOUT fires.
                    if(errorCode == WifiManager.ERROR_AUTHENTICATING && bConnecting) {
                        isPassWordError = true;
                        // 密码错误次数统计
                        passWordErrorCount ++;
                        LogWriteFile.wConnect(TAG, "清除超时2");
                            LogWriteFile.wConnect(TAG, "bConnecting = false 密码错误");
                    }
                }
            }
        }
    }
    private ScanResultReceiver scanResultReceiver;


    /**
     * Clears the busy flag, the password flag and both timers before it notifies the listener, so
     * a listener that calls connect() again from the callback is not turned away with code 5.
     * Codes used in this class: 0 password, 1 not found, 3 error, 4 timeout.
     */
    private void connectFail(int errorCode, String msg) {
        bConnecting = false;
        isPassWordError = false;
        mHandler.removeMessages(WififConnectManager.MSG_RECONNECT);
        mHandler.removeMessages(WififConnectManager.MSG_CONNECT_TIMEOUT);
        if(mWifiConnectIface != null)
            mWifiConnectIface.connectFail(errorCode, msg);
    }

    /**
     * Returns true only when an attempt is running, the current SSID is a camera network, the
     * state is CONNECTED or OBTAINING_IPADDR and the IP is non-zero. A true result also clears
     * bConnecting. Both callers first check the SSID against the target with isConneted.
     */
    private boolean connected() {

        if (!bConnecting) {
            LogWriteFile.wConnect(TAG, "connected bConnecting == false");
            return false;
        }
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        NetworkInfo.DetailedState detailState;
        detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
        LogHelper.d(TAG, "currentInfo ssid :" + currentInfo.getSSID() + ", connectingSSID :" + currentConnectSSID
            + " getBSSID() " + currentInfo.getBSSID());
        LogHelper.d(TAG, "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() =" + currentInfo.getIpAddress());
        if (currentInfo == null) {
            LogWriteFile.wConnect(TAG, "currentInfo == null");
            return false;
        }
        if (currentInfo.getSSID() == null) {
            LogWriteFile.wConnect(TAG, "currentInfo.getSSID() == null");
            return false;
        }
        // WifiInfo.getSSID wraps UTF-8 names in double quotes, so they are stripped before the
        // camera-name check.
        String conectedSSID = currentInfo.getSSID().replace("\"", "");
        if(!Utility.isCameraWifi(conectedSSID)) {
            LogWriteFile.wConnect(TAG, "不是我们的设备");
            return false;
        }
        if (detailState != NetworkInfo.DetailedState.CONNECTED && detailState != NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            LogWriteFile.wConnect(TAG, "detailState != CONNECTED OBTAINING_IPADDR");
            return false;
        }
        if(currentInfo.getIpAddress() == 0) {
            LogWriteFile.wConnect(TAG, "IpAddress() == 0");
            return false;
        }
        bConnecting = false;
        return true;
    }

    /**
     * Requires a quote-stripped SSID match, a BSSID other than all zeros and supplicant state
     * COMPLETED. For example, "\"Cam\"" and "Cam" both reduce to Cam and match. Any empty or null
     * field returns false.
     */
    public boolean isConneted(String connectSsid) {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo == null) {
            LogWriteFile.wSpeech(TAG, "currentInfo == null");
            return false;
        }
        if(TextUtils.isEmpty(connectSsid)) {
            LogWriteFile.wSpeech(TAG, "ssid == null");
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            LogWriteFile.wSpeech(TAG, "currentInfo.getBSSID() == null");
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getSSID())) {
            LogWriteFile.wSpeech(TAG, "currentInfo.getSSID() == null");
            return false;
        }
        if (currentInfo.getSupplicantState() == null) {
            LogWriteFile.wSpeech(TAG, "currentInfo.getSupplicantState() == null");
            return false;
        }
        return connectSsid.replace("\"", "").equals(currentInfo.getSSID().replace("\"", ""))
                && !currentInfo.getBSSID().equals("00:00:00:00:00:00")
                && currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED);
    }
    public void init() {
          /*  init WifiManager */
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        netConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // wac gets mHandler and so can post to it; the handler's cases 10 and 11 use codes that
        // are not defined in this class.
        wac = new WifiAutoConnectManager(wifiManager,netConnMgr,mContext);
        wac.setHandler(mHandler);
    }

    public void connect(String ssid) {
        LogWriteFile.wConnect(TAG, "345856 开始连接 " + ssid);
        // A second call while an attempt is busy is refused with code 5. The running attempt and
        // its SSID are left unchanged.
        if(bConnecting) {
            LogWriteFile.wConnect(TAG, "345856 正在连接..结束 " + ssid);
            if(mWifiConnectIface != null)
                mWifiConnectIface.connectFail(5, "正在连接...,");
            return;
        }
        // The target is stored before the enabled and connected checks, so the handler and
        // receiver paths see the new SSID even when this returns early.
        currentConnectSSID = Utility.removeDoubleQuote(ssid);
        if (!wifiManager.isWifiEnabled()) {
            LogWriteFile.wConnect(TAG, "345856 未始能WIFI 待始能");
            // Enabling Wi-Fi is only requested; the code goes on at once without waiting for the
            // radio.
            wifiManager.setWifiEnabled(true);
        }
        // When the device is already on this SSID, the call returns without startConnect or a
        // connected callback.
        if(isConneted(ssid)) {
            LogWriteFile.wConnect(TAG, "345856 已经连上了，结束");
            bConnecting = false;
            return;
        }
        
        if(mWifiConnectIface != null)
            mWifiConnectIface.startConnect();
        // Each new attempt resets the retry count, the password flags and the error count.
        reConnectCount = RE_CONNECT_COUNT;
        LogWriteFile.wConnect(TAG, "bConnecting = true");
        isPassWordError = false;
        LogHelper.d("MSG_CONNECT_TIMEOUT1");
        bConnecting = true;
        passWordErrorCount = 0;
        // The password is looked up by the unquoted SSID, and it may be empty.
        connectingKey = LocalDevicePwdManager.getInstance().getPwd(mContext, ssid.replace("\"", ""));
        // Low-signal joining is allowed only when the saved connect type is the SDK-28 auto type.
        boolean lowSignalEnable = SharedPreferencesUtil.getWifiConnectType(mContext) == SharedPreferencesUtil.WIFI_CONNECT_TYPE_AUTO_SDK_28;
        // 连接指定wifi
        WifiUtils.withContext(mContext).connectWith(ssid, connectingKey, mScanResult, false, lowSignalEnable)
                .setTimeout(15000)
                .onConnectionResult(new ConnectionSuccessListener() {
                    @Override
                    public void success() {
                        LogHelper.d(TAG, "WifiUtils 连接成功");
                        // The WifiUtils callbacks clear bConnecting but leave mHandler timers
                        // alone; those timers are armed only through message 11.
                        bConnecting = false;
                        if (mWifiConnectIface != null) {
                            mWifiConnectIface.connected();
                        }
                    }

                    @Override
                    public void failed(ConnectionErrorCode errorCode) {
                        LogHelper.d(TAG, "连接失败 " + errorCode);
                        bConnecting = false;
                        if (mWifiConnectIface != null) {
                            int connectError = 0;
                            // Maps WifiUtils errors onto the same codes connectFail uses: scan
                            // failure becomes 1, timeout 4, authentication 0 and anything else 3.
                            // The message is always empty.
                            switch (errorCode) {
                                case COULD_NOT_SCAN:
                                    connectError = 1;
                                    break;
                                case TIMEOUT_OCCURRED:
                                    connectError = 4;
                                    break;
                                case AUTHENTICATION_ERROR_OCCURRED:
                                    connectError = 0;
                                    break;
                                default:
                                    connectError = 3;
                                   break;
                            }
                            mWifiConnectIface.connectFail(connectError, "");
                        }
                    }
                })
                .start();
    }
    /**
     * Both outcomes are only logged; the listener is not told.
     */
    public void disconnect() {
        WifiUtils.withContext(mContext).disconnect(new DisconnectionSuccessListener() {
            @Override
            public void success() {
                LogHelper.d(TAG, "断开成功");
            }

            @Override
            public void failed(DisconnectionErrorCode errorCode) {
                LogHelper.d(TAG, "断开失败");
            }
        });
    }

    /**
     * A null listener is allowed; every notification first checks mWifiConnectIface for null.
     */
    public void setOnWifiConnectIface(ConnectIface wfc) {
        mWifiConnectIface = wfc;
    }

    public void enableWifi(boolean enable) {
        wifiManager.setWifiEnabled(enable);
    }
    /**
     * Both guards make repeated calls register only once. On API 26 and above the receiver is
     * registered as not exported, so broadcasts from other apps are not delivered to it.
     */
    public void receiver() {
        LogHelper.d(TAG, "receiver");
        if (scanResultReceiver == null && !isRegisterReceiver) {
            scanResultReceiver = new ScanResultReceiver();
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.registerReceiver(scanResultReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(scanResultReceiver, filter);
            }
            isRegisterReceiver = true;
        }
    }
    /**
     * Unregisters only while registered, so calling this twice is harmless; a scan is then
     * requested either way.
     */
    public void release() {
        LogHelper.d(TAG, "release");
        if (scanResultReceiver != null && isRegisterReceiver) {
            LogHelper.d(TAG, "unregisterReceiver(scanResultReceiver);");
            mContext.unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
            isRegisterReceiver = false;
        }
        if (wifiManager != null) {
            LogHelper.d(TAG, "START SCANNING....1");
            wifiManager.startScan();
        }
    }
    /**
     * synchronized on this instance, so overlapping calls do not decrement reConnectCount at the
     * same time.
     */
    private synchronized void loadData(String connectSsid) {
        LogWriteFile.wConnect(TAG, "loadData() " + connectSsid);
        // A fresh scan is asked for only on the first try of an attempt, while the count is still
        // full; later retries read whatever results the system has cached.
        if (reConnectCount == RE_CONNECT_COUNT) {
            LogWriteFile.wConnect(TAG, "345856 START SCANNING....2");
            wifiManager.startScan();
        }
        List<ScanResult> results = wifiManager.getScanResults();
        // An empty result list retries after 1 s, but a list with no match retries after 7 s. The
        // attempt stays busy while a retry is pending; only the final connectFail clears bConnecting.
        if (results == null || results.size() < 1) {
            if(reConnectCount < 1) {
                reConnectCount = RE_CONNECT_COUNT;
                LogWriteFile.wConnect(TAG, "345856 附近没有搜索到..." + connectSsid);
                connectFail(1, "附近没有搜索到 " + connectSsid);
            } else {
                reConnectCount = reConnectCount - 1;
                LogWriteFile.wConnect(TAG, "345856 没有扫描到设备，1秒后重新扫描..." + connectSsid);
                mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 1000);
            }
            return;
        }
        LogWriteFile.wConnect(TAG, "345856 开始遍历WIFI列表...");
        for (ScanResult result : results) {
            String ssid = result.SSID.replace("\"", "");
            LogHelper.d("123456", "搜索到 " + ssid + " result.level " + result.level);
            if (Utility.isCameraWifi(ssid)) {
                // With the auto-test toggle on, the first camera network found is joined whatever
                // its name.
                if(Confecting.isAutoTestToggle) {
                    LogHelper.d("123456", "isAutoTestToggle ");
                    connectToWifi(result);
                    return;
                }
                // A match against the quote-stripped target stores the result for connect() and
                // posts MSG_CONNECT_WIFI, delayed by 1000 ms when the pre-model setting is 1.
                if (ssid.equals(connectSsid.replace("\"", ""))) {
                    mScanResult = result;
                    if(SharedPreferencesUtil.getPreModel(mContext) == 1) {
                        LogWriteFile.wConnect(TAG, "345856 匹配到 " + ssid + " 1秒后连接");
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_WIFI, 1000);
                    } else {
                        LogWriteFile.wConnect(TAG, "345856 匹配到 " + ssid);
                        mHandler.sendEmptyMessage(MSG_CONNECT_WIFI);
                    }
                    return;
                }
            }
        }

        // No camera network matched the target. The same countdown as for empty results applies,
        // but with a 7000 ms gap.
        if(reConnectCount < 1) {
            reConnectCount = RE_CONNECT_COUNT;
            connectFail(1, "附近没有搜索到 " + connectSsid);
        } else {
            reConnectCount = reConnectCount - 1;
            LogHelper.d(WifiAutoConnectManager.class.getSimpleName(), "没有扫描到设备，1秒后重新扫描...");
            LogWriteFile.wConnect(TAG, "MSG_RECONNECT 7000");
            mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 7000);
        }
    }

    /**
     * Builds the MSG_WIFI_CONNECT request for one scan result. arg1 is always 2, so the handler
     * goes on to call wac.connect.
     */
    private void connectToWifi(ScanResult scanResult) {
        if (scanResult == null) {
            LogHelper.e("123456", "scanResult == null");
            return;
        }

        final String security = scanResult.capabilities;

        // Capabilities that mention WPA or WEP use the stored password and first reset the
        // camera's IP to its default. Any other network is sent an empty key, which the handler
        // turns into a no-password join.
        if (security.contains("WPA") || security.contains("WEP")) {
                GlobalData.CAMERA_DEVICE.setIP(GlobalData.CAMERA_DEVICE.getDefaultIP());
                connectingKey = LocalDevicePwdManager.getInstance().getPwd(mContext, scanResult.SSID.replace("\"", ""));
                Message mgs = mHandler.obtainMessage();
                mgs.what = MSG_WIFI_CONNECT;
                mgs.arg1 =  2;
                mgs.obj = connectingKey;
                mHandler.sendMessage(mgs);
        }else {
            LogHelper.d(TAG, scanResult.SSID + " NO PASSWORD");
            LogHelper.e("123456", "没有密码");
            Message mgs = mHandler.obtainMessage();
            mgs.what = MSG_WIFI_CONNECT;
            mgs.arg1 =  2;
            mgs.obj = "";
            mHandler.sendMessage(mgs);
        }
    }
}
