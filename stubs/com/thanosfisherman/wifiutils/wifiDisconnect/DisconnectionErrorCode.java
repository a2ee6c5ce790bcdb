// Replacement for WifiUtils' DisconnectionErrorCode: why a disconnect failed.
package com.thanosfisherman.wifiutils.wifiDisconnect;

public enum DisconnectionErrorCode {
    /** WifiManager.disconnect() returned false. */
    COULD_NOT_DISCONNECT
}
