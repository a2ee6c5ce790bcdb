/*
 * Connects CameraDevice to StandInCamera under the HimDvr protocol before each test, then checks
 * device details, one setting read and changed, SD card state and format, file list, download and
 * delete, and a GPS report sent over UDP. The camera side is read through cam to confirm what each
 * protocol call changed.
 */
package com.selnelor.cameralib.device.mstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.udpsocket.UdpSocketImp;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.StandInDialect;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.DatagramSocket;
import java.util.Date;

import standin.camera.MstarDevice;

/** The HimDvr (Mstar) protocol through CameraDevice against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class MstartDvrProtocolStandInTest extends StandInDialect {

    private IDeviceProtocol p;

    @Before
    public void handshake() throws Exception {
        p = connect("HimDvr", CameraDevice.IP_SEQMENT_HIM_DVR);
        // Each test begins only after the preview handshake returns 0.
        assertEquals(0, p.enterPreviewPageBefore());
    }

    @Test
    public void handshakeLearnsTheDevice() {
        assertEquals("HY_2SENSOR", dev.deviceAttr.getModel());
        assertEquals(1, p.getDeviceType());
        assertEquals("2", dev.getCamNum());
        assertTrue(p.heartPackage());
    }

    @Test
    public void settingIsReadAndChanged() {
        assertNotNull(p.getCapabilityAll(dev.ip));
        String key = "Camera.Menu.VideoRes";
        // The resolution setting offers three values and reads 1080P30 before the change.
        assertEquals(3, dev.getCapability("NORM_REC", key).getEntryValues().length);
        assertEquals("1080P30", dev.getParameter("NORM_REC", key));
        assertEquals(0, dev.setParameter("NORM_REC", key, "720P30"));
        // The camera stores the setting under the short key VideoRes while the app uses
        // Camera.Menu.VideoRes.
        assertEquals("720P30", cam.dialectDevice().settings().get("VideoRes"));
        assertEquals("720P30", dev.getParameter("NORM_REC", key));
        assertTrue(dev.getAudioEncode());
    }

    @Test
    public void sdCardInfoAndOneFormat() {
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(0, dev.sdCardInfo.getSdState());
        assertEquals(cam.card().totalMb(), dev.sdCardInfo.getSdtotalspace());
        // Formatting with a null callback must still return 0 and leave the card empty.
        assertEquals(0, dev.formatSdCard(null));
        assertTrue(cam.card().listAll().isEmpty());
        assertEquals(1, requests("property=SD0")); // "0OK" accepted at once
    }

    @Test
    public void filesAreListedDownloadedAndDeleted() throws Exception {
        assertEquals(3, list("double_front", "normal").size());
        FileItem event = list("double_after", "event").get(0);
        assertEquals("EMR20240501-120130R.MP4", event.getFileName());
        // The rear event file is fetched from the back_emr folder, where the delete below is then
        // checked.
        assertDownloads(event, "back_emr");
        assertEquals(0, dev.deleteFile(event.getFileHttpPath()));
        assertNull(cam.card().at("back_emr", event.getFileName()));
    }

    @Test
    public void gpsEventOverUdpReachesTheParser() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a free local port for the monitor.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        // A one-element array lets the anonymous callback hand back the data, since captured
        // locals must be effectively final.
        String[] got = new String[1];
        UdpSocketImp udp = new UdpSocketImp();
        udp.init("", port);
        udp.startMonitor();
        udp.receiveMessage(new ICallBack() {
            public void call(String ip, String data) {
                got[0] = data;
            }

            public void event(int type, String msg) {
            }
        });
        String gps = MstarDevice.gpsEvent(new Date(), 22.5, 113.9, 36f, 90f);
        // Resends every 20 ms up to 100 times, about 2 s, because a datagram sent before the
        // monitor listens is lost; idling the main looper runs any callback posted there.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            MstarDevice.sendUdp("127.0.0.1", port, gps);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        udp.onDestroy();
        // The received text must be recognised as GPS and parse to latitude 22.5 within 1e-6.
        assertTrue(p.socketDataIsGps(got[0]));
        assertEquals(22.5, p.socketDataToBean(got[0]).getLatitude(), 1e-6);
    }
}
