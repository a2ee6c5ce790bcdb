/*
 * Runs the HimDvrHz protocol through StandInDialect against the JWD Mstar camera object, with a
 * handshake before each test. It checks the model and package read during the handshake and the
 * work-state map. It also checks one resolution setting, SD status with a single-request format,
 * and listing, downloading and deleting an event file. Results are compared with what cam holds,
 * so both the request and the parsed reply matter.
 */
package com.selnelor.cameralib.device.mstarthz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.StandInDialect;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The HimDvrHz (JWD Mstar) protocol through CameraDevice against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class MstartHzDvrProtocolStandInTest extends StandInDialect {

    private IDeviceProtocol p;

    @Before
    public void handshake() throws Exception {
        p = connect("HimDvrHz", CameraDevice.IP_SEQMENT_HIM_DVR_HZ);
        assertEquals(0, p.enterPreviewPageBefore());
    }

    @Test
    public void handshakeAndWorkState() {
        assertEquals("HY_HZ_JWD", dev.deviceAttr.getModel());
        assertEquals("JWD_CarDV2.0", dev.deviceAttr.getVersionPackageName());
        assertTrue(p.heartPackage());
        Map<String, String> state = new HashMap<>();
        // getWorkState fills the passed map and returns 0. The camera is expected to report normal
        // recording mode with running set to true.
        assertEquals(0, p.getWorkState(dev.ip, state));
        assertEquals("NORM_REC", state.get("workmode"));
        assertEquals("true", state.get("running"));
    }

    @Test
    public void settingIsReadAndChanged() {
        assertNotNull(p.getCapabilityAll(dev.ip));
        // The protocol key is Videores, while the camera stores VideoRes. The set and the
        // read-back both depend on mapping one name to the other.
        assertEquals("1080P30", dev.getParameter("NORM_REC", "Videores"));
        assertEquals(0, dev.setParameter("NORM_REC", "Videores", "720P30"));
        assertEquals("720P30", cam.dialectDevice().settings().get("VideoRes"));
        assertEquals("720P30", dev.getParameter("NORM_REC", "Videores"));
    }

    @Test
    public void sdCardInfoAndOneFormat() {
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(0, dev.sdCardInfo.getSdState());
        assertEquals(0, dev.formatSdCard(null));
        assertTrue(cam.card().listAll().isEmpty());
        // requests counts the calls carrying property=SD0. A count of one means the format was
        // sent a single time.
        assertEquals(1, requests("property=SD0"));
    }

    @Test
    public void filesAreListedDownloadedAndDeleted() throws Exception {
        assertEquals(3, list("single_front", "normal").size());
        FileItem event = list("single_front", "event").get(0);
        assertEquals("EMR20240501-120130F.MP4", event.getFileName());
        // The thumbnail path is the file path with /SD/ replaced by /thumb/.
        assertEquals(event.getFileHttpPath().replace("/SD/", "/thumb/"), event.getThmPath());
        assertDownloads(event, "emr");
        assertEquals(0, dev.deleteFile(event.getFileHttpPath()));
        // This single-camera front event file lives in the emr folder, which is where its removal
        // is checked.
        assertNull(cam.card().at("emr", event.getFileName()));
    }
}
