/*
 * Drives the eeasytechDvr protocol through the StandInDialect base class. Before each test, a
 * handshake connects on the eeasytech address segment and enters the preview page. Each test then
 * checks one area of the protocol against the camera object cam. Reads through dev are compared
 * with the state cam holds, so both the request sent and the reply parsed are covered. The last
 * test connects a TcpSocketServerImp to the camera's event port, waits until the camera counts it
 * as a client, and only then pushes a GPS event.
 */
package com.selnelor.cameralib.device.eeasytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirolix.base.R;
import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.tcpsocketserver.TcpSocketServerImp;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.StandInDialect;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import standin.camera.EeasytechDevice;

/** The eeasytechDvr protocol through CameraDevice against the stand-in camera, and its TCP event channel. */
@RunWith(RobolectricTestRunner.class)
public class EeasytechProtocolStandInTest extends StandInDialect {

    /**
     * Protocol returned by connect in the handshake. Tests call protocol-level methods on it,
     * while settings and files go through dev.
     */
    private IDeviceProtocol p;

    /**
     * Runs before every test, so each test starts from a fresh connection. enterPreviewPageBefore
     * must return 0 before any test body runs.
     */
    @Before
    public void handshake() throws Exception {
        p = connect("eeasytechDvr", CameraDevice.IP_SEQMENT_EEASYTECH_DVR);
        assertEquals(0, p.enterPreviewPageBefore());
    }

    @Test
    public void handshakeRegistersAndLearnsTheDevice() {
        assertTrue(((EeasytechDevice) cam.dialectDevice()).isRegistered());
        assertEquals("EEASY_STANDIN", dev.deviceAttr.getVersionPackageName());
        assertEquals("2", dev.getCamNum());
        assertTrue(p.heartPackage());
    }

    @Test
    public void settingIsReadAndChanged() {
        assertNotNull(p.getCapabilityAll(dev.ip));
        // getParameter returns the localized on or off text, not the raw value, so the expected
        // text is read from resources. After mic is set to "0", the camera stores "0" and the
        // getter returns the off text.
        String on = GlobalData.mContext.getString(R.string.mstart_entrie_on);
        assertEquals(on, dev.getParameter("NORM_REC", "mic"));
        assertEquals(0, dev.setParameter("NORM_REC", "mic", "0"));
        assertEquals("0", cam.dialectDevice().settings().get("mic"));
        assertEquals(GlobalData.mContext.getString(R.string.mstart_entrie_off), dev.getParameter("NORM_REC", "mic"));
    }

    @Test
    public void sdCardInfoAndFormat() {
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(0, dev.sdCardInfo.getSdState());
        assertEquals(cam.card().totalMb(), dev.sdCardInfo.getSdtotalspace());
        // formatSdCard is passed null here. Success is judged on the camera's card, which must
        // have no files left.
        assertEquals(0, dev.formatSdCard(null));
        assertTrue(cam.card().listAll().isEmpty());
    }

    @Test
    public void filesAreListedDownloadedAndDeleted() throws Exception {
        assertEquals(3, list("double_front", "normal").size());
        assertEquals(1, list("double_after", "photo").size());
        FileItem event = list("double_after", "event").get(0);
        assertDownloads(event, "back_emr");
        // deleteFile takes the file's HTTP path, not its name. The result is checked on the card,
        // where the file must be gone from back_emr.
        assertEquals(0, dev.deleteFile(event.getFileHttpPath()));
        assertNull(cam.card().at("back_emr", event.getFileName()));
    }

    @Test
    public void gpsEventOverTcpReachesTheParser() throws Exception {
        EeasytechDevice device = (EeasytechDevice) cam.dialectDevice();
        // A one-element array lets the anonymous callback hand the received text back to the test
        // thread. Captured locals must be effectively final, so a plain local String could not be
        // reassigned from inside the callback.
        String[] got = new String[1];
        TcpSocketServerImp channel = new TcpSocketServerImp(GlobalData.mContext);
        channel.init(dev.ip, device.eventPort()); // the app's 5000 on the nominal address
        channel.startMonitor();
        channel.receiveMessage(new ICallBack() {
            public void call(String ip, String data) {
                got[0] = data;
            }

            public void event(int type, String msg) {
            }
        });
        // Polls up to 100 times at 20 ms, about two seconds, until the camera reports a connected
        // client. An event pushed before that would have no client to reach.
        for (int i = 0; i < 100 && device.eventClients() == 0; i++) {
            Thread.sleep(20);
        }
        device.pushEvent(EeasytechDevice.gpsEvent(new Date(), 22.5, 113.9, 36f, 90f));
        // A second wait of up to about two seconds for the callback. If nothing arrives, got[0]
        // stays null and the GPS assertions below fail.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(20);
        }
        // The raw text received over TCP must be recognized as GPS. It must also parse back to the
        // pushed longitude within 1e-6.
        assertTrue(p.socketDataIsGps(got[0]));
        assertEquals(113.9, p.socketDataToBean(got[0]).getLongitude(), 1e-6);
    }
}
