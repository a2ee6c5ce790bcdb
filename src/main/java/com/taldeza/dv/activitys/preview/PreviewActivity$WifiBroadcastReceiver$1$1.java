/*
 * Result listener for the Wi-Fi connection started by PreviewActivity$WifiBroadcastReceiver$1:
 * success writes a connect log line through LogWriteFile, and failure is ignored without any
 * logging.
 */
package com.taldeza.dv.activitys.preview;

import com.selnelor.cameralib.utils.LogWriteFile;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

class PreviewActivity$WifiBroadcastReceiver$1$1 implements ConnectionSuccessListener {
    /**
     * The runnable that created this listener; it is stored but not read here.
     */
    final PreviewActivity$WifiBroadcastReceiver$1 runnable;

    PreviewActivity$WifiBroadcastReceiver$1$1(PreviewActivity$WifiBroadcastReceiver$1 runnable) {
        this.runnable = runnable;
    }

    @Override
    public void success() {
        LogWriteFile.wConnect("PreviewActivity", "连接成功 success()");
    }

    @Override
    public void failed(ConnectionErrorCode connectionErrorCode) {
    }
}
