/*
 * Reconnects to the camera's Wi-Fi when run: it reads the SSID from GlobalData.CAMERA_DEVICE with
 * surrounding quotes removed, looks up the saved password for that SSID, and starts a WifiUtils
 * connection whose result goes to PreviewActivity$WifiBroadcastReceiver$1$1.
 */
package com.taldeza.dv.activitys.preview;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.thanosfisherman.wifiutils.WifiUtils;

class PreviewActivity$WifiBroadcastReceiver$1 implements Runnable {
    final PreviewActivity.WifiBroadcastReceiver receiver;

    PreviewActivity$WifiBroadcastReceiver$1(PreviewActivity.WifiBroadcastReceiver wifiBroadcastReceiver) {
        this.receiver = wifiBroadcastReceiver;
    }

    @Override
    public void run() {
        String ssid = Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID);
        // True only when the stored connect type equals WIFI_CONNECT_TYPE_AUTO_SDK_28; it is
        // passed as the last connectWith argument.
        boolean isWpa3 = SharedPreferencesUtil.getWifiConnectType(this.receiver.activity.getApplicationContext()).intValue() == SharedPreferencesUtil.WIFI_CONNECT_TYPE_AUTO_SDK_28;
        String pwd = LocalDevicePwdManager.getInstance().getPwd(this.receiver.activity.getApplicationContext(), ssid);
        WifiUtils.withContext(this.receiver.activity.getApplicationContext()).connectWith(ssid, pwd, null, false, isWpa3).setTimeout(10000).onConnectionResult(new PreviewActivity$WifiBroadcastReceiver$1$1(this)).start();
    }

}
