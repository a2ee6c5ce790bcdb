/*
 * A Robolectric test that runs ActivateSpeechActivity against a local StandInCamera and a
 * StandInUpdateServer. Both servers are reached through system properties. The test sets up the
 * HiDvr protocol and a finished Wi-Fi connection whose SSID matches the saved device SSID. It then
 * polls the activation state label until it shows success. Finally it checks what the camera
 * received: the activation body carrying the ID from the server, and the SPEECH setting.
 */
package com.taldeza.dv.activitys.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/** Voice activation on the camera's Wi-Fi: state, link from the camera, ID from the vendor (update server), ID to the camera. */
@RunWith(RobolectricTestRunner.class)
public class ActivateSpeechActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Robolectric application serves as the context, the preference store and the WifiManager
     * source.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;
    private StandInUpdateServer server;

    /**
     * The properties are cleared so that later tests in the same JVM do not reach servers that
     * have already been stopped.
     */
    @After
    public void stop() {
        System.clearProperty("dv.camera.address");
        System.clearProperty("dv.api.baseUrl");
        cam.stop();
        server.stop();
    }

    @Test
    public void activatesTheCamera() throws Exception {
        // Port 0 lets the server bind any free port; cam.port() reports the port it actually
        // chose.
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        server = StandInUpdateServer.start("127.0.0.1", 0, tmp.newFolder("server"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        System.setProperty("dv.api.baseUrl", server.baseUrl());
        GlobalData.mContext = app;
        // The protocol is chosen and the handshake done before the activity starts, as a preview
        // session would have done.
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        GlobalData.CAMERA_DEVICE.ip = GlobalData.DEFAULTE_IP;
        GlobalData.CAMERA_DEVICE.clientIP = "10.0.0.2";
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore();
        // The stored SSID and the connected SSID are the same string, so the screen sees the phone
        // as being on the saved camera's network.
        SharedPreferencesUtil.setLocalDevSSID(app, "HiDvr_StandIn-0A1B2C");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HiDvr_StandIn-0A1B2C");
        shadowOf(info).setBSSID("02:00:00:0a:1b:2c");
        // COMPLETED marks the association as finished, not just started.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        ActivateSpeechActivity screen = Robolectric.setupActivity(ActivateSpeechActivity.class);
        TextView state = screen.findViewById(R.id.tvActivateState);
        String done = app.getString(R.string.activate_success);
        // Polls up to 100 times. Each round sleeps 100 ms of real time so the network threads can
        // answer, then advances the main looper by 100 ms, which gives about ten seconds in all.
        for (int t = 0; t < 100 && !done.equals(state.getText().toString()); t++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(done, state.getText().toString());
        // The camera must have received the activation command with the ID that the update server
        // issued.
        assertEquals("act HIDVR-STANDIN-DUAL", cam.device().speechBody());
        assertEquals("2", cam.device().setting("SPEECH"));
    }
}
