/*
 * Connects the device to a given Wi-Fi network on a background thread and, when the saved
 * preference model is 1, also binds the whole process to Wi-Fi whenever a Wi-Fi network is
 * available. connect starts a ConnectRunnable that switches Wi-Fi on, drops earlier camera entries
 * carrying DEFAULT_CONFIG_PRIORITY, replaces any saved entry for the SSID and adds a freshly built
 * WifiConfiguration. If adding fails it retries with the other SSID quoting, then falls back to
 * reusing the removed entry, and finally enables the resulting network id. The only progress
 * signal is message 11 on the Handler set through setHandler, and setExit stops later attempts
 * from switching the radio on.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WifiAutoConnectManager implements WifiConnectIface {
    private static final String TAG = "WifiAutoConnectManager";
    private Context context;
    public WifiManager wifiManager = null;
    private ConnectivityManager netConnMgr = null;
    private NetworkRequest mNetRequest = null;
    /**
     * Written into every WPA configuration built here and into reused entries; removeDeviceWifis
     * treats an exact match on this priority as the mark of an entry this class created.
     */
    public static final int DEFAULT_CONFIG_PRIORITY = 49616;
    public static final int WAHT_CONNECT_SUCCESS = 10;
    /**
     * 11 is the what value posted both by sendMsg and by the connect thread once a network id has
     * been chosen.
     */
    public static final int WAHT_CONNECT_START = 11;
    public Handler mHandler;
    /**
     * Set by setExit and never cleared here, so from then on openWifi leaves a disabled radio off.
     */
    private boolean isExit = false;
    /**
     * Network id chosen by the latest connect attempt, -1 before any attempt; it is written on the
     * worker thread.
     */
    private int currentNetId = -1;
    /**
     * Cleared at the start of each connect attempt and returned unchanged by isAndroid10().
     */
    public boolean isAndroid10 = false;

    /**
     * createWifiInfo has a branch for each of the first three values; WIFICIPHER_INVALID gets
     * none, so its configuration carries only the SSID.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }

    /**
     * The process-wide Wi-Fi binding is requested only when SharedPreferencesUtil.getPreModel
     * returns 1; with any other value no network request is made.
     */
    public WifiAutoConnectManager(WifiManager wifiManager2, ConnectivityManager netConnMgr2, Context context2) {
        this.context = context2;
        this.wifiManager = wifiManager2;
        this.netConnMgr = netConnMgr2;
        if (SharedPreferencesUtil.getPreModel(context2).intValue() == 1) {
            forceUseWifiSendRequest();
        }
    }

    /**
     * The message uses what 11, the text as obj and the Bundle as data. Without a Handler the text
     * is only logged and the Bundle is dropped.
     */
    public void sendMsg(String msg, Bundle data) {
        if (this.mHandler != null) {
            Message m = new Message();
            m.what = 11;
            m.obj = msg;
            m.setData(data);
            this.mHandler.sendMessage(m);
            return;
        }
        LogHelper.e("wifi", msg);
    }

    /**
     * Returns at once. Each call starts its own thread, and nothing here orders two overlapping
     * attempts.
     */
    public void connectImp(String ssid, String Password, WifiCipherType Type) {
        LogWriteFile.wConnect(TAG, "345856 开始连接...ssid " + ssid);
        new Thread(new ConnectRunnable(ssid, Password, Type)).start();
    }

    /**
     * Matches only the quoted form, so "Cam" finds a stored "\"Cam\"" but not a stored "Cam"; the
     * first match is returned.
     */
    private WifiConfiguration isExsits(String ssid) {
        for (WifiConfiguration existingConfig : this.wifiManager.getConfiguredNetworks()) {
            if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Builds a configuration that is not yet saved. deleteQuote picks the SSID form, and the check
     * below flips it on every device whose manufacturer string lacks the tested name. For "Cam" on
     * such a device, false yields "Cam" and true yields "\"Cam\"".
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password, WifiCipherType Type, boolean deleteQuote) {
        LogHelper.d(TAG, "18563 创建配制 " + SSID + " Type " + Type);
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // The meaning of deleteQuote is inverted on non-Meizu devices
        if (!Build.MANUFACTURER.toLowerCase().contains("meizu")) {
            deleteQuote = !deleteQuote;
        }
        if (deleteQuote) {
            config.SSID = removeDoubleQue(SSID);
        } else {
            config.SSID = "\"" + SSID + "\"";
        }
        // Bit 0 of allowedKeyManagement is KeyMgmt.NONE, for an open network.
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(0);
        }
        if (Type == WifiCipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(Password)) {
                // A 10, 26 or 58 digit hex key such as "0123456789" is stored raw. Any other key
                // is wrapped in quotes and used as ASCII text.
                if (isHexWepKey(Password)) {
                    config.wepKeys[0] = Password;
                } else {
                    config.wepKeys[0] = "\"" + Password + "\"";
                }
            }
            // Allows OPEN (0) and SHARED (1) authentication with KeyMgmt.NONE and transmits with
            // key slot 0.
            config.allowedAuthAlgorithms.set(0);
            config.allowedAuthAlgorithms.set(1);
            config.allowedKeyManagement.set(0);
            config.wepTxKeyIndex = 0;
        }
        // The passphrase is quoted as ASCII. The bits allow group TKIP (2) and CCMP (3), pairwise
        // TKIP (1) and CCMP (2), WPA_PSK (1) and both WPA (0) and RSN (1), and status 2 is
        // ENABLED. hiddenSSID makes the supplicant probe for the SSID, and the priority lets
        // removeDeviceWifis recognise the entry later.
        if (Type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(0);
            config.allowedGroupCiphers.set(2);
            config.allowedPairwiseCiphers.set(1);
            config.allowedKeyManagement.set(1);
            config.allowedGroupCiphers.set(3);
            config.allowedPairwiseCiphers.set(2);
            config.allowedProtocols.set(1);
            config.allowedProtocols.set(0);
            config.status = 2;
            config.priority = DEFAULT_CONFIG_PRIORITY;
        }
        return config;
    }

    /**
     * Holds one connect request and runs the whole add, enable and reassociate sequence on its own
     * thread.
     */
    class ConnectRunnable implements Runnable {
        private String password;
        private String ssid;
        private WifiCipherType type;

        public ConnectRunnable(String ssid2, String password2, WifiCipherType type2) {
            this.ssid = ssid2;
            this.password = password2;
            this.type = type2;
        }

        public void run() {
            try {
                WifiAutoConnectManager.this.openWifi();
                Thread.sleep(200);
                // State 2 is WIFI_STATE_ENABLING. The loop polls every 100 ms with no time limit
                // and ignores interrupts.
                while (WifiAutoConnectManager.this.wifiManager.getWifiState() == 2) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                LogHelper.d(WifiAutoConnectManager.TAG, "18563 开始连接... " + this.ssid);
                // Runs before removeConfigIfExist. If the target SSID's entry has the marker
                // priority and passes isCameraWifi, it is removed here, oldConfig comes back null
                // and the reuse fallback cannot apply.
                WifiAutoConnectManager.this.removeDeviceWifis();
                WifiConfiguration oldConfig = WifiAutoConnectManager.this.removeConfigIfExist(this.ssid);
                WifiConfiguration config = WifiAutoConnectManager.this.createWifiInfo(this.ssid, this.password, this.type, false);
                int netId = WifiAutoConnectManager.this.wifiManager.addNetwork(config);
                LogHelper.d(WifiAutoConnectManager.TAG, "18563 netID == " + netId);
                LogHelper.d(WifiAutoConnectManager.TAG, "18563 addNetwork 1 netId = " + netId);
                // A negative id means addNetwork refused the entry, so the second attempt flips
                // the SSID quoting.
                if (netId < 0) {
                    config = WifiAutoConnectManager.this.createWifiInfo(this.ssid, this.password, this.type, true);
                    netId = WifiAutoConnectManager.this.wifiManager.addNetwork(config);
                    LogHelper.d(WifiAutoConnectManager.TAG, "18563 addNetwork 2 netId = " + netId);
                }
                // Both adds failed, so the entry removed just before is re-marked and its old id
                // is used. If there was no old entry, netId stays negative.
                if (netId < 0 && oldConfig != null) {
                    WifiAutoConnectManager.this.updateConfigOwner(oldConfig);
                    netId = oldConfig.networkId;
                    LogHelper.d(WifiAutoConnectManager.TAG, "18563 addNetwork 3 netId = " + netId);
                }
                // Start is announced before saving and enabling, so the handler only learns that
                // an attempt began, not whether it succeeded.
                WifiAutoConnectManager.this.isAndroid10 = false;
                if (WifiAutoConnectManager.this.mHandler != null) {
                    WifiAutoConnectManager.this.mHandler.sendEmptyMessage(11);
                }
                WifiAutoConnectManager.this.currentNetId = netId;
                if (!WifiAutoConnectManager.this.wifiManager.saveConfiguration()) {
                    LogHelper.d(WifiAutoConnectManager.TAG, "18563 [connectToWifi] saveConfiguration failed.");
                }
                WifiInfo current = WifiAutoConnectManager.this.wifiManager.getConnectionInfo();
                // Disables the current network only when the device is associated (id not -1) with
                // a network other than the target.
                if (!(current == null || current.getNetworkId() == -1 || current.getNetworkId() == netId)) {
                    boolean disableNetResult = WifiAutoConnectManager.this.wifiManager.disableNetwork(current.getNetworkId());
                    int id = current.getNetworkId();
                    LogHelper.d(WifiAutoConnectManager.TAG, "18563 [connectToWifi] disableNetwork 1,  getNetworkId = " + id + " result = " + disableNetResult);
                }
                boolean reassociateResult = WifiAutoConnectManager.this.wifiManager.reassociate();
                LogHelper.d(WifiAutoConnectManager.TAG, "18563 [connectToWifi] reassociate 3 result = " + reassociateResult);
                // attemptConnect true also disables every other configured network, so the device
                // tries only netId.
                boolean isEnable = WifiAutoConnectManager.this.wifiManager.enableNetwork(netId, true);
                String str = config.SSID;
                LogHelper.d(WifiAutoConnectManager.TAG, "18563 [connectToWifi] - " + str + "  netID: " + netId + ",isEnable:" + isEnable);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns true when Wi-Fi is already on or exit was requested, otherwise the result of
     * setWifiEnabled. The caller ignores the result.
     */
    private boolean openWifi() {
        boolean bRet = true;
        if (!this.wifiManager.isWifiEnabled() && !this.isExit) {
            LogHelper.d(TAG, "openWifi() " + this.isExit);
            bRet = this.wifiManager.setWifiEnabled(true);
        }
        return bRet;
    }

    public void setExitImp() {
        this.isExit = true;
    }

    /**
     * Compares each stored SSID without quotes against the plain ssid and removes only the first
     * match. It returns that entry even if removal failed, so the caller can reuse its networkId.
     * It returns null for a null or empty list or no match.
     */
    private WifiConfiguration removeConfigIfExist(String ssid) {
        List<WifiConfiguration> existingConfigs = this.wifiManager.getConfiguredNetworks();
        if (existingConfigs != null && !existingConfigs.isEmpty()) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                String existSsid = removeDoubleQue(existingConfig.SSID);
                if (existSsid.equals(ssid)) {
                    if (!this.wifiManager.removeNetwork(existingConfig.networkId)) {
                        LogHelper.d(TAG, "[removeConfigIfExist] remove failed: " + existingConfig);
                    }
                    return existingConfig;
                }
            }
            return null;
        }
        LogHelper.d(TAG, "[removeConfigIfExist] 111 return null.");
        return null;
    }

    /**
     * Removes an entry only when both the marker priority and Utility.isCameraWifi hold, then
     * saves once for all removals.
     */
    public void removeDeviceWifis() {
        LogHelper.d(TAG, "18563 删除所有设备wifi");
        for (WifiConfiguration cfg : getWifiConfigs()) {
            LogHelper.d(TAG, "18563 获取配制列表" + cfg.SSID);
            if (cfg.priority == DEFAULT_CONFIG_PRIORITY) {
                String ssid = removeDoubleQue(cfg.SSID);
                if (Utility.isCameraWifi(ssid)) {
                    LogHelper.d(TAG, "18563 删除该网络 " + cfg.SSID);
                    this.wifiManager.removeNetwork(cfg.networkId);
                }
            }
        }
        this.wifiManager.saveConfiguration();
    }

    /**
     * Runs on its own thread and stores the request in mNetRequest. The callback stays registered
     * because nothing here unregisters it.
     */
    private void forceUseWifiSendRequest() {
        new Thread(new Runnable() {
            public void run() {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // Transport type 1 is TRANSPORT_WIFI.
                builder.addTransportType(1);
                WifiAutoConnectManager.this.mNetRequest = builder.build();
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        LogHelper.d(WifiAutoConnectManager.TAG, "[NetworkCallback.onAvailable] wifi: " + network);
                        // From API 23 the process is bound through the ConnectivityManager
                        // instance; older releases use the static process default network.
                        if (Build.VERSION.SDK_INT >= 23) {
                            LogHelper.d(WifiAutoConnectManager.TAG, "绑定线程到网络 onAvailable");
                            WifiAutoConnectManager.this.netConnMgr.bindProcessToNetwork(network);
                            return;
                        }
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }

                    public void onLost(Network network) {
                        super.onLost(network);
                        LogHelper.d(WifiAutoConnectManager.TAG, "[NetworkCallback.onLost] wifi: " + network);
                        if (Build.VERSION.SDK_INT >= 23) {
                            LogHelper.d(WifiAutoConnectManager.TAG, "绑定线程到网络 onLost");
                            // Passing null removes the binding, so traffic falls back to the
                            // system default network.
                            WifiAutoConnectManager.this.netConnMgr.bindProcessToNetwork(null);
                            return;
                        }
                        ConnectivityManager.setProcessDefaultNetwork((Network) null);
                    }
                };
                try {
                    WifiAutoConnectManager.this.netConnMgr.requestNetwork(WifiAutoConnectManager.this.mNetRequest, networkCallback);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    // Only on API 23, and only when the package manager reports -1 (denied) for
                    // that name, is the write-settings screen for this package opened.
                    if (Build.VERSION.SDK_INT == 23 && -1 == WifiAutoConnectManager.this.context.getPackageManager().checkPermission("android.settings.action.MANAGE_WRITE_SETTINGS", WifiAutoConnectManager.this.context.getPackageName())) {
                        Intent intentToRequest = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intentToRequest.setData(Uri.parse("package:" + WifiAutoConnectManager.this.context.getPackageName()));
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed because the stored context
                        // is not necessarily an Activity.
                        intentToRequest.setFlags(268435456);
                        WifiAutoConnectManager.this.context.startActivity(intentToRequest);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns "" for null or empty input and strips one leading and one trailing character when
     * the string starts with a quote and is longer than 2. "\"Cam\"" becomes "Cam", while "\"\""
     * and "Cam" come back unchanged.
     */
    public static String removeDoubleQue(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        if (!ssid.startsWith("\"") || ssid.length() <= 2) {
            return ssid;
        }
        return ssid.substring(1, ssid.length() - 1);
    }

    /**
     * Sets the hidden didSelfAdd and selfAdd fields and the priority by reflection, all in one
     * try. If one field is missing, the later ones are skipped, yet updateNetwork still runs and
     * its result is only logged.
     */
    private void updateConfigOwner(WifiConfiguration configuration) {
        if (configuration != null) {
            LogHelper.d(TAG, "18563 修改配制 " + configuration.SSID);
            try {
                Field fieldDidSelfAdd = configuration.getClass().getDeclaredField("didSelfAdd");
                fieldDidSelfAdd.setAccessible(true);
                fieldDidSelfAdd.set(configuration, true);
                Field fieldSelfAdd = configuration.getClass().getDeclaredField("selfAdd");
                fieldSelfAdd.setAccessible(true);
                fieldSelfAdd.set(configuration, true);
                Field fieldPriority = configuration.getClass().getDeclaredField("priority");
                fieldPriority.setAccessible(true);
                fieldPriority.set(configuration, Integer.valueOf(DEFAULT_CONFIG_PRIORITY));
            } catch (Exception e) {
                LogHelper.e(TAG, " 18563 " + e.toString());
            }
            int netid = this.wifiManager.updateNetwork(configuration);
            String str = configuration.SSID;
            LogHelper.e(TAG, "18563 [updateConfigOwner] updateConfigOwner:" + str + " netid=" + netid);
        }
    }

    /**
     * Returns a fresh copy, or an empty list when the platform returns null, so callers can
     * iterate and remove networks while looping.
     */
    public List<WifiConfiguration> getWifiConfigs() {
        List<WifiConfiguration> configs = this.wifiManager.getConfiguredNetworks();
        if (configs != null) {
            return new ArrayList(configs);
        }
        return new ArrayList();
    }

    /**
     * Only 10, 26 and 58 hex digits count as a raw hex key; any other length is treated as text.
     */
    private static boolean isHexWepKey(String wepKey) {
        int len = wepKey.length();
        return (len == 10 || len == 26 || len == 58) && isHex(wepKey);
    }

    private static boolean isHex(String key) {
        // Scans from the end and stops at the first character outside 0-9, A-F and a-f.
        for (int i = key.length() - 1; i >= 0; i--) {
            char c = key.charAt(i);
            if ((c < '0' || c > '9') && ((c < 'A' || c > 'F') && (c < 'a' || c > 'f'))) {
                return false;
            }
        }
        return true;
    }

    public void connect(String ssid, String Password, WifiCipherType Type) {
        connectImp(ssid, Password, Type);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setExit() {
        setExitImp();
    }

    public boolean isAndroid10() {
        return this.isAndroid10;
    }
}
