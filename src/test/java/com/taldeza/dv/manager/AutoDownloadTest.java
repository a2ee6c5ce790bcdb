/*
 * Each test starts a StandInUpdateServer on loopback and routes ApiUtils at it through the
 * BASE_URL_PROPERTY system property, which is cleared afterwards. One test seeds preferences as if
 * a camera with firmware code 1030 had been met, then opens DeviceManagerActivity, which must
 * download the server's newer package and record it. The other calls AutoDownloadWifiListManager
 * directly and checks both the saved list and the one loaded into the shared device. await polls
 * with real sleeps and looper idles but, unlike the other test classes here, asserts nothing, so a
 * timeout shows up in the assertions that follow.
 */
package com.taldeza.dv.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.manager.autodownloadwifilist.AutoDownloadWifiListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.update.StandInUpdateServer;

/** Firmware and Wi-Fi list packages fetched from the update server in the background. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {
    private StandInUpdateServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInUpdateServer.start("127.0.0.1", 0, null);
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiUtils.BASE_URL_PROPERTY);
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with a 50 ms sleep and a looper idle each, about 5 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deviceListFetchesNewerFirmwareOfTheSavedCamera() throws Exception {
        // the camera met last time: its firmware 1.0.3.0 (code 1030); the server holds 1.0.4.0 (code 1040)
        LocalDevicePwdManager.getInstance().addPwd("HIDVR-STANDIN", "12345678", app);
        SharedPreferencesUtil.setLocalDevSSID(app, "HIDVR-STANDIN");
        SharedPreferencesUtil.setLocalDevPackageName(app, "HIDVR-STANDIN-DUAL");
        SharedPreferencesUtil.setLocalDevVersion(app, "1.0.3.0");
        SharedPreferencesUtil.setLocalDevVersionCode(app, 1030);

        Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        // The expected name is the stored package name, an underscore, the server's version and
        // ".sw", here "HIDVR-STANDIN-DUAL_1.0.4.0.sw".
        File firmware = new File(UpgradeDevice.getDownloadDevPath(app), "HIDVR-STANDIN-DUAL_1.0.4.0.sw");
        // The recorded download info is what the test waits for; the file is checked only after it
        // appears.
        await(() -> !SharedPreferencesUtil.getAutoDownloadDevInfo(app).isEmpty());

        // 100 * 1024 is 102400 bytes, the full package the server is expected to serve.
        assertEquals(100 * 1024, firmware.length());
        assertTrue(SharedPreferencesUtil.getAutoDownloadDevInfo(app),
                SharedPreferencesUtil.getAutoDownloadDevInfo(app).startsWith("HIDVR-STANDIN-DUAL&1040&HIDVR-STANDIN&"));
    }

    @Test
    public void wifiListIsFetchedAndLoaded() throws Exception {
        GlobalData.CAMERA_DEVICE.wifiHeadList = null; // the device is shared by every test in this JVM
        AutoDownloadWifiListManager.getInstance().autoDownload(app);
        // Because the field was cleared above, non-null here can only come from this download. The
        // stored "HIDVR-STANDIN,HS-DVR" must match the two-entry array loaded into the device.
        await(() -> GlobalData.CAMERA_DEVICE.wifiHeadList != null);

        assertEquals("HIDVR-STANDIN,HS-DVR", SharedPreferencesUtil.getWifiHeadList(app));
        assertArrayEquals(new String[]{"HIDVR-STANDIN", "HS-DVR"}, GlobalData.CAMERA_DEVICE.wifiHeadList);
    }
}
