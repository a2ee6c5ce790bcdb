package com.taldeza.dv.manager.handshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.device.eeasytech.EeasytechProtocol;
import com.selnelor.cameralib.device.mstart.MstartDvrProtocol;
import com.selnelor.cameralib.utils.GlobalData;
import com.taldeza.dv.PhoneWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.camera.StandInCamera;

/**
 * The handshake picks the dialect from the phone's address on the camera's network and sweeps all
 * dialects when the address names none; the camera is the stand-in at dv.camera.address.
 */
@RunWith(RobolectricTestRunner.class)
public class HandShakeManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera cam;

    private int handshake(String dialect, String phoneSegment) throws Exception {
        if (dialect != null) {
            cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"), dialect, 0);
            System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        }
        GlobalData.mContext = RuntimeEnvironment.getApplication();
        PhoneWifi.joins("CAM_A1B2C3", phoneSegment);
        CompletableFuture<Integer> result = new CompletableFuture<>();
        HandShakeManager hs = HandShakeManager.getInstance(RuntimeEnvironment.getApplication());
        hs.setExitThread(false);
        // Only the result code is kept; the callback's ip and ssid are ignored.
        hs.handShake((code, ip, ssid) -> result.complete(code), -1);
        // A handshake that never calls back fails with a TimeoutException after 60 s instead of
        // hanging the run.
        return result.get(60, TimeUnit.SECONDS);
    }

    @Before
    public void freshManager() {
        PhoneWifi.freshSingletons();
    }

    @After
    public void stop() {
        System.clearProperty("dv.camera.address");
        if (cam != null) cam.stop();
    }

    @Test
    public void theDialectIsGuessedFromThePhoneAddress() throws Exception {
        assertEquals(HandShakeManager.PROTOCOL_MSTART, handshake("HimDvr", CameraDevice.IP_SEQMENT_HIM_DVR));
        assertTrue(GlobalData.CAMERA_DEVICE.getDeviceProtocol() instanceof MstartDvrProtocol);
        // The stored camera IP is built from the phone's segment, though the traffic really goes
        // to the loopback address in the property.
        assertEquals(CameraDevice.IP_SEQMENT_HIM_DVR + ".1", GlobalData.CAMERA_DEVICE.ip);
    }

    @Test
    public void anAddressNamingNoDialectSweepsUntilOneAnswers() throws Exception {
        // The phone's MKD segment names no dialect, so the manager must sweep until the eeasytech
        // camera answers.
        assertEquals(HandShakeManager.PROTOCOL_EEASYTECH, handshake("eeasytechDvr", CameraDevice.IP_SEQMENT_HIM_DVR_MKD));
        assertTrue(GlobalData.CAMERA_DEVICE.getDeviceProtocol() instanceof EeasytechProtocol);
    }

    @Test
    public void aCameraThatDoesNotAnswerFails() throws Exception {
        // With a null dialect handshake starts no camera, so the address set here stays in force
        // and cam stays null for stop().
        System.setProperty("dv.camera.address", "127.0.0.1:1");
        assertEquals(HandShakeManager.ERROR_FAIL, handshake(null, CameraDevice.IP_SEQMENT_HI_DVR));
    }

    // Phone on 192.168.1.x (not .254) with no camera answering: the user is told it failed instead of waiting forever.
    @Test
    public void aMstarAddressWithNoCameraAnsweringFails() throws Exception {
        System.setProperty("dv.camera.address", "127.0.0.1:1");
        assertEquals(HandShakeManager.ERROR_FAIL, handshake(null, CameraDevice.IP_SEQMENT_HIM_DVR));
    }
}
