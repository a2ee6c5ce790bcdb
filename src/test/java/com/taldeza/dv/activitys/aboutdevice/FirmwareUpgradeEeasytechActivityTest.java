/*
 * Tests FirmwareUpgradeEeasytechActivity, which sends an already downloaded firmware package to an
 * eeasytechDvr camera. The class extends StandInDialect, whose connect(...), tmp and cam supply
 * the camera. The @Before joins the phone to the camera through StandInLink, writes a package file
 * and stores the auto-download record the screen reads. One test waits for the upload to finish
 * and compares the bytes on the camera. The other moves the phone to a different network and
 * checks that nothing is sent.
 */
package com.taldeza.dv.activitys.aboutdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.StandInDialect;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.taldeza.dv.PhoneWifi;
import com.taldeza.dv.StandInLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.update.StandInUpdateServer;

/** The eeasytechDvr firmware upload screen sends the downloaded package to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeEeasytechActivityTest extends StandInDialect {
    private final Application app = RuntimeEnvironment.getApplication();
    private File pkg;

    @Before
    public void downloaded() throws Exception {
        connect("eeasytechDvr", CameraDevice.IP_SEQMENT_EEASYTECH_DVR);
        // join returns 0 when the phone ends up on the camera's network; later steps depend on it.
        assertEquals(0, StandInLink.join(app, "eeasytechDvr"));
        pkg = tmp.newFile("EEASY_STANDIN_v1.0.4.bin");
        // A 64 KiB package built by StandInUpdateServer.firmware from the model and version names.
        Files.write(pkg.toPath(), StandInUpdateServer.firmware("EEASY_STANDIN", "EEASY_STANDIN_v1.0.4", 64 * 1024));
        // Fields are joined with "&": model, version digits, the camera SSID, the package's
        // download URL, then "new". The SSID here must match StandInLink.SSID for the screen to
        // treat the phone as on its camera.
        SharedPreferencesUtil.setAutoDownloadDevInfo(app, "EEASY_STANDIN&104&" + StandInLink.SSID + "&http://update/files/" + pkg.getName() + "&new");
    }

    private TextView open() {
        FirmwareUpgradeEeasytechActivity screen = Robolectric.buildActivity(FirmwareUpgradeEeasytechActivity.class,
                new Intent().putExtra("localDevPath", pkg.getPath())).setup().get();
        return screen.findViewById(R.id.msg);
    }

    @Test
    public void packageIsUploadedToTheCamera() throws Exception {
        TextView msg = open();
        // Success text is upload_success followed by " OK"; startsWith allows anything appended
        // after it.
        String done = app.getString(R.string.upload_success) + " OK";
        AboutDeviceActivityTest.until(() -> msg.getText().toString().startsWith(done));
        // The camera stores the package as "otafirmware.bin", whatever the local file is named.
        assertEquals("otafirmware.bin", cam.dialectDevice().firmwareName());
        assertArrayEquals(Files.readAllBytes(pkg.toPath()), cam.dialectDevice().firmware());
    }

    @Test
    public void otherWifiSendsNothing() throws Exception {
        // Moves the phone to a network with another SSID and a 192.168.1 prefix.
        PhoneWifi.joins("HomeWifi", "192.168.1");
        TextView msg = open();
        // Only looper time is advanced; no background reply is waited for here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(msg.getText().toString().startsWith(app.getString(R.string.not_my_dev)));
        // The upload button stays disabled when the screen is not on its camera.
        assertFalse(msg.getRootView().findViewById(R.id.upload).isEnabled());
        // A null firmware name means the camera never received a file.
        assertNull(cam.dialectDevice().firmwareName());
    }
}
