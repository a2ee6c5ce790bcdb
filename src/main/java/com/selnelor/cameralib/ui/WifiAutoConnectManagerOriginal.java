/*
 * Connects to a Wi-Fi network on a background thread and always asks the system for a Wi-Fi
 * network so the process can be bound to it on API 23 and later. connect starts a ConnectRunnable
 * that enables Wi-Fi, waits while it is enabling, removes a saved entry with the quoted SSID, adds
 * a quoted configuration and enables it. It then calls reconnect and reports both results through
 * sendMsg, either to the Handler or to the log. setExit stops later attempts from turning Wi-Fi
 * on, and isAndroid10 always reports false.
 */
package com.selnelor.cameralib.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selnelor.cameralib.ui.WifiAutoConnectManager.WifiCipherType;
import com.selnelor.cameralib.utils.LogHelper;

public class WifiAutoConnectManagerOriginal implements WifiConnectIface {
    private static final String TAG = "WifiAutoConnectManager";
    public WifiManager wifiManager = null;
    private ConnectivityManager netConnMgr = null;
    private NetworkRequest mNetRequest = null;
    public Handler mHandler;
    /**
     * Set by setExit and never cleared here, after which openWifi leaves a disabled radio off.
     */
    private boolean isExit = false;

    /**
     * The Wi-Fi network request is made on every construction, regardless of any stored
     * preference.
     */
    public WifiAutoConnectManagerOriginal(WifiManager wifiManager2, ConnectivityManager netConnMgr2) {
        this.wifiManager = wifiManager2;
        this.netConnMgr = netConnMgr2;
        forceUseWifiSendRequest();
    }

    /**
     * The message keeps the default what of 0 and carries the text as obj and the Bundle as data;
     * without a Handler only the text is logged.
     */
    public void sendMsg(String msg, Bundle data) {
        if (this.mHandler != null) {
            Message m = new Message();
            m.obj = msg;
            m.setData(data);
            this.mHandler.sendMessage(m);
            return;
        }
        LogHelper.e("wifi", msg);
    }

    class ConnectRunnable implements Runnable {
        private String password;
        private String ssid;
        private WifiCipherType type;

        public ConnectRunnable(String ssid2, String password2, WifiCipherType type2) {
            this.ssid = ssid2;
            this.password = password2;
            this.type = type2;
        }

        /**
         * Any exception, including an interrupted initial sleep, is only printed, and no message
         * reaches the handler.
         */
        public void run() {
            try {
                WifiAutoConnectManagerOriginal.this.openWifi();
                Thread.sleep(200);
                // State 2 is WIFI_STATE_ENABLING; polling repeats every 100 ms with no limit.
                while (WifiAutoConnectManagerOriginal.this.wifiManager.getWifiState() == 2) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                WifiConfiguration wifiConfig = WifiAutoConnectManagerOriginal.this.createWifiInfo(this.ssid, this.password, this.type);
                if (wifiConfig == null) {
                    WifiAutoConnectManagerOriginal.this.sendMsg("wifiConfig is null!", (Bundle) null);
                    return;
                }
                // The old entry is removed before adding, so the new configuration does not sit
                // beside a stale one with the same quoted SSID.
                WifiConfiguration tempConfig = WifiAutoConnectManagerOriginal.this.isExsits(this.ssid);
                if (tempConfig != null) {
                    LogHelper.d(TAG, "tempConfig is not null!");
                    WifiAutoConnectManagerOriginal.this.wifiManager.removeNetwork(tempConfig.networkId);
                }
                // The id from addNetwork goes straight to enableNetwork without a check, and
                // attemptConnect true disables the other configured networks.
                boolean isEnable = WifiAutoConnectManagerOriginal.this.wifiManager.enableNetwork(WifiAutoConnectManagerOriginal.this.wifiManager.addNetwork(wifiConfig), true);
                boolean isConnected = WifiAutoConnectManagerOriginal.this.wifiManager.reconnect();
                Bundle bundle = new Bundle();
                // The handler receives the keys "enabled" and "connected" alongside a text
                // summary.
                bundle.putBoolean("enabled", isEnable);
                bundle.putBoolean("connected", isConnected);
                WifiAutoConnectManagerOriginal.this.sendMsg("enabled=" + isEnable + " connected=" + isConnected, bundle);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Requests a network with transport 1 (TRANSPORT_WIFI). A SecurityException from
     * requestNetwork is not caught and ends this thread. Below API 23 the callbacks only log.
     */
    private void forceUseWifiSendRequest() {
        new Thread(new Runnable() {
            public void run() {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(1);
                WifiAutoConnectManagerOriginal.this.mNetRequest = builder.build();
                WifiAutoConnectManagerOriginal.this.netConnMgr.requestNetwork(WifiAutoConnectManagerOriginal.this.mNetRequest, new ConnectivityManager.NetworkCallback() {
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        LogHelper.d(TAG, "[NetworkCallback.onAvailable] wifi: " + network);
                        if (Build.VERSION.SDK_INT >= 23) {
                            WifiAutoConnectManagerOriginal.this.netConnMgr.bindProcessToNetwork(network);
                        }
                    }

                    public void onLost(Network network) {
                        super.onLost(network);
                        LogHelper.d(TAG, "[NetworkCallback.onLost] wifi: " + network);
                        if (Build.VERSION.SDK_INT >= 23) {
                            // Passing null removes the process binding when the Wi-Fi network goes
                            // away.
                            WifiAutoConnectManagerOriginal.this.netConnMgr.bindProcessToNetwork((Network) null);
                        }
                    }
                });
            }
        }).start();
    }

    public void connectImp(String ssid, String Password, WifiCipherType Type) {
        new Thread(new ConnectRunnable(ssid, Password, Type)).start();
    }

    /**
     * Returns true when Wi-Fi is already on or exit was requested, otherwise the result of
     * setWifiEnabled.
     */
    private boolean openWifi() {
        return !this.wifiManager.isWifiEnabled() && !this.isExit ? this.wifiManager.setWifiEnabled(true) : true;
    }

    public void setExitImp() {
        this.isExit = true;
    }

    /**
     * Compares against the quoted SSID and returns the first match, or null.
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
     * The SSID is always quoted. WPA entries set no protocol bits and no priority, so they do not
     * carry the marker that WifiAutoConnectManager.removeDeviceWifis checks. WIFICIPHER_INVALID
     * gets no settings beyond the SSID.
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password, WifiCipherType Type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(0);
        }
        if (Type == WifiCipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(Password)) {
                if (isHexWepKey(Password)) {
                    config.wepKeys[0] = Password;
                } else {
                    config.wepKeys[0] = "\"" + Password + "\"";
                }
            }
            config.allowedAuthAlgorithms.set(0);
            config.allowedAuthAlgorithms.set(1);
            config.allowedKeyManagement.set(0);
            config.wepTxKeyIndex = 0;
        }
        if (Type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(0);
            config.allowedGroupCiphers.set(2);
            config.allowedKeyManagement.set(1);
            config.allowedPairwiseCiphers.set(1);
            config.allowedGroupCiphers.set(3);
            config.allowedPairwiseCiphers.set(2);
            config.status = 2;
        }
        return config;
    }

    /**
     * Passwords of 10, 26 or 58 hex digits are used as raw WEP keys, while others are quoted as
     * text.
     */
    private static boolean isHexWepKey(String wepKey) {
        int len = wepKey.length();
        return (len == 10 || len == 26 || len == 58) && isHex(wepKey);
    }

    private static boolean isHex(String key) {
        for (int i = key.length() - 1; i >= 0; i--) {
            char c = key.charAt(i);
            if ((c < '0' || c > '9') && ((c < 'A' || c > 'F') && (c < 'a' || c > 'f'))) {
                return false;
            }
        }
        return true;
    }

    public boolean isAndroid10() {
        return false;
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
}
