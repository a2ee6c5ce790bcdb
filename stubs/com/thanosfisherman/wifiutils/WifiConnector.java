// Replacement for WifiUtils' connection builder, over Android's WifiManager: setTimeout, the result
// listener and start(). start() finds the network (given scan result, or startScan + getScanResults),
// adds and enables a WifiConfiguration for it, and reports success once the connection info shows the
// SSID; an authentication error from the supplicant or the timeout end the attempt as a failure.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import java.util.List;

public final class WifiConnector {
    private static final long POLL_MS = 500;
    private static final long MAX_SCAN_MS = 5000;

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final String mSsid;
    private final String mPassword;
    private final boolean mJoinWithoutScan;
    private final boolean mWpa3;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ScanResult mScanResult;
    private long mTimeoutMs = 30000;
    private ConnectionSuccessListener mListener;
    private boolean mFinished;
    private boolean mScanStarted;
    private long mScanDeadline;
    private boolean mReceiverRegistered;

    WifiConnector(Context context, WifiManager wifiManager, String ssid, String password,
            ScanResult scanResult, boolean joinWithoutScan, boolean wpa3) {
        mContext = context;
        mWifiManager = wifiManager;
        mSsid = ssid;
        mPassword = password;
        mScanResult = scanResult;
        mJoinWithoutScan = joinWithoutScan;
        mWpa3 = wpa3;
    }

    public WifiConnector setTimeout(long timeoutMillis) {
        mTimeoutMs = timeoutMillis;
        return this;
    }

    public WifiConnector onConnectionResult(ConnectionSuccessListener listener) {
        mListener = listener;
        return this;
    }

    /** Runs the attempt on the main looper; the listener is called there, once. */
    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                begin();
            }
        });
    }

    private void begin() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        if (isConnected()) {
            finish(null);
            return;
        }
        mHandler.postDelayed(mTimeout, mTimeoutMs);
        IntentFilter filter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        mReceiverRegistered = true;
        if (mScanResult != null || mJoinWithoutScan) {
            connect();
        } else {
            mScanStarted = mWifiManager.startScan();
            mScanDeadline = SystemClock.uptimeMillis() + Math.min(MAX_SCAN_MS, mTimeoutMs / 2);
            mHandler.post(mScanPoll);
        }
    }

    private final Runnable mScanPoll = new Runnable() {
        @Override
        public void run() {
            List<ScanResult> results = mWifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (mSsid.equals(result.SSID)) {
                        WifiUtils.log("found " + mSsid + " by scanning");
                        mScanResult = result;
                        connect();
                        return;
                    }
                }
            }
            if (SystemClock.uptimeMillis() < mScanDeadline) {
                mHandler.postDelayed(this, POLL_MS);
            } else if (!mScanStarted && (results == null || results.isEmpty())) {
                finish(ConnectionErrorCode.COULD_NOT_SCAN);
            } else {
                finish(ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING);
            }
        }
    };

    private void connect() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + mSsid + "\"";
        config.hiddenSSID = mJoinWithoutScan;
        if (TextUtils.isEmpty(mPassword)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(mWpa3 && Build.VERSION.SDK_INT >= 29
                    ? WifiConfiguration.KeyMgmt.SAE : WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + mPassword + "\"";
        }
        // WifiUtils joins through a WifiNetworkSpecifier request on Android 10 and later, but this
        // stub always saves a WifiConfiguration. For apps targeting Android 10 or later,
        // addNetwork always returns -1. getConfiguredNetworks then offers no entry to update, so
        // the attempt ends as COULD_NOT_CONNECT.
        int networkId = mWifiManager.addNetwork(config);
        if (networkId == -1) {
            // Already saved by someone else: update that entry instead.
            List<WifiConfiguration> saved = mWifiManager.getConfiguredNetworks();
            if (saved != null) {
                for (WifiConfiguration existing : saved) {
                    if (config.SSID.equals(existing.SSID)) {
                        config.networkId = existing.networkId;
                        networkId = mWifiManager.updateNetwork(config);
                        break;
                    }
                }
            }
        }
        if (networkId == -1 || !mWifiManager.enableNetwork(networkId, true)) {
            finish(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        mWifiManager.reconnect();
        WifiUtils.log("enabled network " + networkId + " for " + mSsid);
        mHandler.post(mConnectPoll);
    }

    private final Runnable mConnectPoll = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                finish(null);
            } else {
                mHandler.postDelayed(this, POLL_MS);
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            finish(ConnectionErrorCode.TIMEOUT_OCCURRED);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                    == WifiManager.ERROR_AUTHENTICATING) {
                finish(ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED);
            } else if (isConnected()) {
                finish(null);
            }
        }
    };

    private boolean isConnected() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info != null && mSsid.equals(WifiUtils.unquoted(info.getSSID()));
    }

    /** Ends the attempt: error null is success. */
    private void finish(ConnectionErrorCode error) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mHandler.removeCallbacks(mTimeout);
        mHandler.removeCallbacks(mScanPoll);
        mHandler.removeCallbacks(mConnectPoll);
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        WifiUtils.log(error == null ? "connected to " + mSsid : "connecting to " + mSsid + " failed: " + error);
        if (mListener != null) {
            if (error == null) {
                mListener.success();
            } else {
                mListener.failed(error);
            }
        }
    }
}
