package com.taldeza.dv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.manager.handshake.HandShakeManager;

import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The phone's link to the stand-in camera as the device list leaves it: on the camera's Wi-Fi (saved as the
 * device), with the HiDvr handshake done as HandShakeManager does it. The camera is reached through
 * dv.camera.address, so the device keeps its nominal address.
 */
public final class StandInLink {
    public static final String SSID = "HIDVR-STANDIN";

    private StandInLink() {
    }

    /** Returns enterPreviewPageBefore's result (0: the camera answered). */
    public static int join(Context app) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo wifi = shadowOf(info);
        wifi.setSSID(SSID);
        wifi.setBSSID("02:00:00:00:00:01");
        wifi.setSupplicantState(SupplicantState.COMPLETED);
        try {
            wifi.setInetAddress(InetAddress.getByName("10.0.0.2"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // a fresh process: HandShakeManager's singleton would keep an earlier test's application (and its Wi-Fi)
        org.robolectric.util.ReflectionHelpers.setStaticField(HandShakeManager.class, "INSTANCE", null);
        LocalDevicePwdManager.getInstance().addPwd(SSID, "12345678", app);
        GlobalData.mContext = app;
        CameraDevice dev = GlobalData.CAMERA_DEVICE;
        dev.initProtocol("HiDvr");
        dev.ip = GlobalData.DEFAULTE_IP;
        dev.clientIP = "10.0.0.2";
        return dev.getDeviceProtocol().enterPreviewPageBefore();
    }

    /** The phone leaves the camera's Wi-Fi: no connection, and the system's network-state broadcast. */
    public static void drop(Context app) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        app.sendBroadcast(new android.content.Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_NETWORK_INFO, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.DISCONNECTED, 1, 0, false,
                        android.net.NetworkInfo.State.DISCONNECTED)));
    }
}
