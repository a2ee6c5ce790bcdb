// Replacement for WifiUtils' DisconnectionSuccessListener: the result of WifiUtils.disconnect.
package com.thanosfisherman.wifiutils.wifiDisconnect;

public interface DisconnectionSuccessListener {
    void success();

    void failed(DisconnectionErrorCode errorCode);
}
