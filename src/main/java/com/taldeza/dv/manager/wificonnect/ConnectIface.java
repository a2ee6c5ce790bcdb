/*
 * Callback contract: connection start, success, failure with code and message, network change.
 */
package com.taldeza.dv.manager.wificonnect;

public interface ConnectIface {
    void connected();

    void startConnect();

    void connectFail(int ret, String msg);

    void netWorkChange();
}
