// Replacement for WifiUtils' ConnectionSuccessListener: the result of a connectWith(...).start() attempt.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
