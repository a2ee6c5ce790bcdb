/*
 * Phone-side Wi-Fi helper around the system WifiManager, used to join a camera's network and later
 * return to the usual ones. connectNetwork first removes every saved entry for the SSID, then adds
 * a fresh open or WPA-PSK configuration and switches to it. connectStartInternet re-enables the
 * saved networks that are not camera networks and reconnects. Every method returns quietly, or
 * returns null or false, when the system service is missing. Device passwords are handed to
 * LocalDevicePwdManager.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.selnelor.cameralib.ui.WifiAutoConnectManager;

import java.util.List;

/**
 * @Description 手机wifi操作：当前连接、连接/断开设备wifi、保存设备密码
 * 设备密码由 LocalDevicePwdManager 保存
 */
public class HiWifiManager {

    private static final String TAG = "HiWifiManager";

    private Context mContext;
    private WifiManager mWifiManager;

    public HiWifiManager(Context context) {
        this(context, false);
    }

    /**
     * @param openWifi 为true时wifi未打开则打开
     */
    public HiWifiManager(Context context, boolean openWifi) {
        // The application context is kept, so the helper does not hold on to a screen.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on only when asked and only when it is currently off.
        if (openWifi && mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public WifiInfo getConnectWifiInfo() {
        if (mWifiManager == null) {
            return null;
        }
        return mWifiManager.getConnectionInfo();
    }

    /**
     * 当前连接的wifi名，带双引号；未连接时返回null
     */
    public String getConnectWifiName() {
        WifiInfo info = getConnectWifiInfo();
        if (info == null) {
            return null;
        }
        return info.getSSID();
    }

    public void disconnectWifi() {
        if (mWifiManager == null) {
            return;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        // A networkId of -1 means no network is in use, so only a real entry is disabled before
        // the disconnect.
        if (info != null && info.getNetworkId() != -1) {
            mWifiManager.disableNetwork(info.getNetworkId());
        }
        mWifiManager.disconnect();
    }

    /**
     * 删除该ssid的所有已保存配置
     */
    public void clearConfigure(String ssid) {
        if (mWifiManager == null || ssid == null) {
            return;
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        // Names are compared with their double quotes removed on both sides, so the quoted and
        // unquoted forms of one SSID match the same saved entries.
        String name = WifiAutoConnectManager.removeDoubleQue(ssid);
        for (WifiConfiguration config : configs) {
            if (config.SSID != null && name.equals(WifiAutoConnectManager.removeDoubleQue(config.SSID))) {
                mWifiManager.removeNetwork(config.networkId);
            }
        }
        mWifiManager.saveConfiguration();
    }

    /**
     * 断开设备wifi后，重新启用其他已保存的网络以连接互联网
     */
    public void connectStartInternet() {
        if (mWifiManager == null) {
            return;
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Camera networks are left disabled, so reconnecting does not bring the phone back
                // to the device.
                if (config.SSID != null && !Utility.isCameraWifi(WifiAutoConnectManager.removeDoubleQue(config.SSID))) {
                    mWifiManager.enableNetwork(config.networkId, false);
                }
            }
        }
        mWifiManager.reconnect();
    }

    /**
     * @param ssid 带双引号的wifi名
     * @param key  带双引号的密码，空密码("\"\"")按开放网络连接
     */
    public boolean connectNetwork(String ssid, String key) {
        if (mWifiManager == null || ssid == null) {
            return false;
        }
        // Old entries for this SSID are removed first, so a changed password does not compete with
        // a stale saved one.
        clearConfigure(ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        String pwd = Utility.removeDoubleQuote(key);
        // The quotes are stripped only to test for an empty password; preSharedKey gets the key
        // with its quotes, as WifiConfiguration expects for a text passphrase.
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = key;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = mWifiManager.addNetwork(config);
        LogHelper.d(TAG, "connectNetwork " + ssid + " netId " + netId);
        // addNetwork returns -1 when the system rejects the configuration.
        if (netId == -1) {
            return false;
        }
        // With true, enableNetwork disables the other networks so the phone joins this one; its
        // result is returned, not whether the link actually came up.
        boolean ret = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return ret;
    }

    public void saveDeviceInfo(String ssid, String key) {
        LocalDevicePwdManager.getInstance().addPwd(ssid, key, mContext);
    }

    public void removeDeviceInfo(String ssid) {
        LocalDevicePwdManager.getInstance().delLocalDevice(mContext, ssid);
    }
}
