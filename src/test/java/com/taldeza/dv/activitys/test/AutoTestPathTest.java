/*
 * Runs the path from splash to scan to test screen once. The test starts a StandInCamera and
 * registers MessageService's binder with the shadow application, so a bindService for that service
 * gets the real binder. It stores agreement, auto-test model 2 and RSSI auto-connect, and grants
 * the location and nearby-Wi-Fi permissions. It then makes WifiManager report the phone connected
 * to one network that also appears in the scan results. The splash must start DeviceScanActivity
 * within 1.5 s, and that screen, started with the splash's intent, must start TestActivity within
 * 10 s. By then the camera must have seen the phone's address and the protocol must report HiDvr.
 */
package com.taldeza.dv.activitys.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.selnelor.cameralib.utils.GlobalData;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.splash.SplashActivity;
import com.taldeza.dv.service.MessageService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import standin.camera.StandInCamera;

/** With auto-test on, the splash goes to the scan screen, which connects to the camera the phone is on and opens the test screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestPathTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;

    @After
    public void stop() {
        com.selnelor.cameralib.utils.Confecting.isAutoTestToggle = false; // the splash set it for this process
        System.clearProperty("dv.camera.address");
        // cam is still null when the test failed before starting the camera.
        if (cam != null) cam.stop();
    }

    private Intent next(long ms) throws InterruptedException {
        // Counts 100 ms rounds rather than measuring time. Each round sleeps 100 ms and advances
        // the looper by 100 ms, then takes and consumes the next started intent. After ms / 100
        // rounds with no intent it returns null, so the next assertion fails with a
        // NullPointerException.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) return i;
        }
        return null;
    }

    @Test
    public void splashScanConnectTest() throws Exception {
        // The handshake singleton keeps the first Context it got; an earlier test's app would have no Wi-Fi.
        ReflectionHelpers.setStaticField(HandShakeManager.class, "INSTANCE", null);
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        // create() runs the service, and its onBind result is what later bind calls for
        // MessageService receive.
        Service service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
                service.onBind(new Intent(app, MessageService.class)));
        SharedPreferencesUtil.setAgreeXieyi(app, true);
        SharedPreferencesUtil.setAutoTestModel(app, 2);
        SharedPreferencesUtil.setRssiAutoConnect(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        // The same SSID and BSSID appear in the connection info and in the single scan row, so the
        // scan screen finds the phone already on the network it lists.
        String ssid = "HiDvr_StandIn-0A1B2C";
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:0a:1b:2c");
        // COMPLETED supplicant state makes the connection info describe a finished association,
        // not one in progress.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // This address is what the camera must later report as its client IP.
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.0.100"));
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult row = new ScanResult();
        row.SSID = ssid;
        row.BSSID = "02:00:00:0a:1b:2c";
        // -30 dBm makes the only row a strong signal.
        row.level = -30;
        shadowOf(wifi).setScanResults(Collections.singletonList(row));

        Robolectric.setupActivity(SplashActivity.class);
        Intent scan = next(1500);
        assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());

        // The scan activity is built with the intent the splash sent, so any extras the splash set
        // reach it.
        Robolectric.buildActivity(DeviceScanActivity.class, scan).setup();
        Intent test = next(10000);
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // The camera saw the address from WifiInfo, not the loopback address the request really
        // came from.
        assertEquals("192.168.0.100", cam.device().clientIp());
        assertEquals("HiDvr", GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());
    }
}
