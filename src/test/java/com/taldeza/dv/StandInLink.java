/*
 * Puts the process in the state the device list leaves after pairing: the phone on the camera's
 * network, the camera's password saved, and GlobalData's camera device set to a dialect with its
 * handshake run. segment() maps a dialect name to its CameraDevice network prefix. join() uses
 * that prefix for both ends, .100 for the phone and .1 for the device. drop() undoes only the
 * Wi-Fi part. All state lives in static GlobalData fields and singletons, so each call affects the
 * whole process.
 */
package com.taldeza.dv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.manager.handshake.HandShakeManager;

import org.robolectric.shadows.ShadowWifiInfo;

import java.net.UnknownHostException;

/**
 * The phone's link to the stand-in camera as the device list leaves it: on the camera's Wi-Fi (saved as the
 * device), with the handshake of the camera's dialect done as HandShakeManager does it. The camera is reached
 * through dv.camera.address, so the device keeps its nominal address (the dialect's network + ".1").
 */
public final class StandInLink {
    /**
     * The single name used for the joined network, the saved password and the local device entry,
     * so the three always match.
     */
    public static final String SSID = "HIDVR-STANDIN";

    private StandInLink() {
    }

    /** The HiDvr camera's link; returns enterPreviewPageBefore's result (0: the camera answered). */
    public static int join(Context app) {
        // HiDvr is also segment()'s default, so this matches any unlisted dialect name.
        return join(app, "HiDvr");
    }

    /** The camera network of a dialect (CameraDevice.IP_SEQMENT_*), where HandShakeManager picks that dialect. */
    public static String segment(String dialect) {
        // Unknown names, HiDvr included, fall to IP_SEQMENT_HI_DVR. HimDvr and novatek share one
        // segment.
        switch (dialect) {
            case "HimDvr": case "novatek": return CameraDevice.IP_SEQMENT_HIM_DVR;
            case "HimDvrHz": return CameraDevice.IP_SEQMENT_HIM_DVR_HZ;
            case "eeasytechDvr": return CameraDevice.IP_SEQMENT_EEASYTECH_DVR;
            case "fvDvr": return CameraDevice.IP_SEQMENT_FV_DRV;
            default: return CameraDevice.IP_SEQMENT_HI_DVR;
        }
    }

    /** The link to a camera of that dialect (HiDvr, HimDvr, HimDvrHz, novatek, eeasytechDvr, fvDvr). */
    public static int join(Context app, String dialect) {
        try {
            PhoneWifi.joins(SSID, segment(dialect));
        } catch (UnknownHostException e) {
            // Wrapped as unchecked so callers need no throws clause; it is reached only when the
            // segment does not form an address.
            throw new IllegalStateException(e);
        }
        // a fresh process: HandShakeManager's singleton would keep an earlier test's application (and its Wi-Fi)
        org.robolectric.util.ReflectionHelpers.setStaticField(HandShakeManager.class, "INSTANCE", null);
        // Saves the camera's Wi-Fi password under SSID in the process-wide password manager, where
        // it sits next to the device entry added on success.
        LocalDevicePwdManager.getInstance().addPwd(SSID, "12345678", app);
        // Sets the static context the camera library reads, before the protocol is built from
        // GlobalData's shared device.
        GlobalData.mContext = app;
        CameraDevice dev = GlobalData.CAMERA_DEVICE;
        dev.ip = segment(dialect) + ".1"; // before initProtocol: HimDvrHz and novatek keep the address they start with
        dev.initProtocol(dialect);
        // clientIP is the address PhoneWifi.joins just gave the phone, so both sides agree on
        // segment + ".100".
        dev.clientIP = segment(dialect) + ".100";
        // Runs the dialect's handshake against whatever dv.camera.address points to. A nonzero
        // result means it failed, and then no local device is added.
        int ret = dev.getDeviceProtocol().enterPreviewPageBefore();
        if (ret == 0) dev.addLocalDevWifi(SSID); // as HandShakeManager does on success: the phone knows the camera's Wi-Fi
        return ret;
    }

    /** The phone leaves the camera's Wi-Fi: no connection, and the system's network-state broadcast. */
    public static void drop(Context app) {
        // An empty WifiInfo replaces the joined one before the broadcast goes out, so receivers
        // that query the connection already see no network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        PhoneWifi.reports(NetworkInfo.DetailedState.DISCONNECTED);
    }
}
