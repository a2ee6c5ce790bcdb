// Replacement for the WifiUtils library, over Android's WifiManager: connect to a network by SSID and
// password (see WifiConnector), disconnect, and forget a saved network.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

import java.util.List;

public final class WifiUtils {
    private static final String TAG = "WifiUtils";
    private static boolean sLogEnabled;

    private final Context mContext;
    private final WifiManager mWifiManager;

    private WifiUtils(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public static void enableLog(boolean enabled) {
        sLogEnabled = enabled;
    }

    static void log(String message) {
        if (sLogEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Prepares a connection to ssid (quotes around it are ignored). When scanResult is null and
     * joinWithoutScan is false, the network is looked for in a scan first; joinWithoutScan joins it
     * straight away, as a hidden network the system probes for. wpa3 uses SAE instead of WPA-PSK.
     */
    public WifiConnector connectWith(String ssid, String password, ScanResult scanResult,
            boolean joinWithoutScan, boolean wpa3) {
        // The public library's connectWith takes just the SSID and password (or a BSSID or
        // security type as well) and returns a builder set up by chained calls; here the scan
        // result, the hidden-network join and the WPA3 choice are passed straight to WifiConnector
        // instead.
        return new WifiConnector(mContext, mWifiManager, unquoted(ssid), password, scanResult,
                joinWithoutScan, wpa3);
    }

    public void disconnect(DisconnectionSuccessListener listener) {
        if (mWifiManager.disconnect()) {
            log("disconnected");
            listener.success();
        } else {
            listener.failed(DisconnectionErrorCode.COULD_NOT_DISCONNECT);
        }
    }

    /** Forgets every saved network configuration with this SSID. */
    public void remove(String ssid, RemoveSuccessListener listener) {
        String quoted = "\"" + unquoted(ssid) + "\"";
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        boolean found = false;
        boolean removed = true;
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quoted.equals(config.SSID)) {
                    found = true;
                    removed &= mWifiManager.removeNetwork(config.networkId);
                }
            }
        }
        if (!found) {
            listener.failed(RemoveErrorCode.COULD_NOT_FIND_NETWORK);
        } else if (!removed) {
            listener.failed(RemoveErrorCode.COULD_NOT_REMOVE);
        } else {
            log("removed " + quoted);
            listener.success();
        }
    }

    static String unquoted(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
