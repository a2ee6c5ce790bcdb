/*
 * Contract shared by both Wi-Fi connectors: connect, set the result Handler, signal exit, report
 * isAndroid10.
 */
package com.selnelor.cameralib.ui;

import android.os.Handler;

public interface WifiConnectIface {
    void connect(String ssid, String password,
                 WifiAutoConnectManager.WifiCipherType wifiCipherType);

    boolean isAndroid10();

    void setExit();

    void setHandler(Handler handler);
}
