/*
 * Runs AboutDeviceActivity against a local StandInCamera and StandInUpdateServer, both on free
 * ports under a temporary folder. connect points the app's global device and system properties at
 * them, fakes the Wi-Fi SSID, and makes the activity the top task. The tests then click through
 * the upgrade check and wait on dialogs and toasts with until, which alternates real sleeps with
 * main-looper time.
 */
package com.taldeza.dv.activitys.aboutdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/** About the camera: model and version from the stand-in camera, firmware from the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class AboutDeviceActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;
    private StandInUpdateServer server;
    private AboutDeviceActivity about;

    @Before
    public void connect() throws Exception {
        // Port 0 lets each server pick a free port.
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        server = StandInUpdateServer.start("127.0.0.1", 0, tmp.newFolder("update"));
        // disconnect clears both properties so later tests do not inherit these addresses.
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        System.setProperty("dv.api.baseUrl", server.baseUrl());
        GlobalData.initFileDataPath(app);
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        GlobalData.CAMERA_DEVICE.ip = GlobalData.DEFAULTE_IP;
        GlobalData.CAMERA_DEVICE.clientIP = "10.0.0.2";
        // The protocol handshake must succeed before the screen is opened.
        assertEquals(0, GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HiDvr_StandIn");
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The Wi-Fi SSID and the stored device SSID are set to the same name.
        SharedPreferencesUtil.setLocalDevSSID(app, "HiDvr_StandIn");
        about = Robolectric.setupActivity(AboutDeviceActivity.class);
        // A task list with this activity on top is given to ActivityManager for code that asks
        // which activity is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = about.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    @After
    public void disconnect() {
        System.clearProperty("dv.camera.address");
        System.clearProperty("dv.api.baseUrl");
        server.stop();
        cam.stop();
    }

    /** Runs the main looper while background threads answer, until done (at most 5 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms, i.e. 5 s; each round lets background threads run in real time, then
        // advances the main looper by 20 ms.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // On timeout the latest toast text becomes the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog is showing or it has no TextView under R.id.content.
        View text = d == null || !d.isShowing() ? null : d.findViewById(R.id.content);
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedAndReportedStarted() throws Exception {
        assertEquals("HIDVR_STANDIN_DUAL", ((TextView) about.findViewById(R.id.textDevModel)).getText().toString());
        assertEquals("1.0.3.5.20240501", ((TextView) about.findViewById(R.id.textFirmwareVersion)).getText().toString());

        about.findViewById(R.id.layoutCheckDevUpgrade).performClick();
        // Waits for the dialog naming the newer firmware; the right button accepts it.
        until(() -> dialogText().contains("Stand-in firmware"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        // The upgrade tips dialog appears once the firmware has been sent.
        until(() -> dialogText().equals(app.getString(R.string.dev_upgrade_tips_content)));

        byte[] published = Files.readAllBytes(new File(server.dir(), "HIDVR-STANDIN-DUAL_1.0.4.0.sw").toPath());
        // The camera must hold exactly the bytes the server published, fetched by the logged GET.
        assertArrayEquals(published, cam.device().firmware());
        assertTrue(server.requests().contains("GET /files/HIDVR-STANDIN-DUAL_1.0.4.0.sw"));
    }

    @Test
    public void aPauseWithoutAStopKeepsListeningToTheWifi() {
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Counts receivers for the Wi-Fi state action before a second activity is built.
        int before = shadowOf(app).getReceiversForIntent(wifi).size();
        Robolectric.buildActivity(AboutDeviceActivity.class).setup().pause().resume();
        // After pause and resume one more receiver remains, so pausing without stopping does not
        // unregister it.
        assertEquals(before + 1, shadowOf(app).getReceiversForIntent(wifi).size());
    }

    @Test
    public void noNewerFirmwareSaysUpToDate() throws Exception {
        String upToDate = app.getString(R.string.new_dev_version);
        // Publishing the camera's own version, 1035, must report up to date.
        server.publish("HIDVR_STANDIN_DUAL", "1.0.3.5", 1035, "same", "same.sw", new byte[1024]);
        about.findViewById(R.id.layoutCheckDevUpgrade).performClick();
        until(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast stops the second wait passing on the first toast.
        ShadowToast.reset();
        server.withdraw("HIDVR_STANDIN_DUAL");
        about.findViewById(R.id.layoutCheckDevUpgrade).performClick();
        until(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        // Neither check sent any firmware to the camera.
        assertEquals(0, cam.device().firmware().length);
    }
}
