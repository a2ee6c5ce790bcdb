/*
 * Runs the fvDvr protocol through StandInDialect against the camera object cam, with a handshake
 * before each test. It checks the device attributes, the setting list and one resolution setting,
 * SD status and format, and listing, downloading and deleting an event file. The resolution is
 * read back as a localized label while it is set and stored as a raw value, so the test compares
 * against resources on the read side only.
 */
package com.selnelor.cameralib.device.smdvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirolix.base.R;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.StandInDialect;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fvDvr protocol through CameraDevice against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SmDvrProtocolStandInTest extends StandInDialect {

    private IDeviceProtocol p;

    @Before
    public void handshake() throws Exception {
        p = connect("fvDvr", CameraDevice.IP_SEQMENT_FV_DRV);
        assertEquals(0, p.enterPreviewPageBefore());
    }

    @Test
    public void deviceAttributes() {
        // getDeviceAttrDevice fills the passed deviceAttr and returns 0. The two fields checked
        // next are read from it.
        assertEquals(0, dev.getDeviceAttrDevice(dev.deviceAttr));
        assertEquals("FV_STANDIN_V1.0.3", dev.deviceAttr.getVersionName());
        assertEquals("standin_dual", dev.deviceAttr.getVersionPackageName());
    }

    @Test
    public void settingIsReadAndChanged() {
        // The list has 14 items after the handshake alone, without a call to getCapabilityAll.
        assertEquals(14, p.getSetItemList().size());
        // getParameter gives a localized label for the resolution. setParameter and the camera's
        // settings use the raw value, such as 720P@25.
        String hd = GlobalData.mContext.getString(R.string.media_model_1080);
        assertEquals(hd, dev.getParameter("NORM_REC", "video_resolution"));
        assertEquals(0, dev.setParameter("NORM_REC", "video_resolution", "720P@25"));
        assertEquals("720P@25", cam.dialectDevice().settings().get("video_resolution"));
        assertEquals(GlobalData.mContext.getString(R.string.media_model_720),
                dev.getParameter("NORM_REC", "video_resolution"));
    }

    @Test
    public void sdCardInfoAndFormat() {
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(1, dev.sdCardInfo.getSdState()); // SD_STATE_OK
        assertEquals(0, dev.formatSdCard(null));
        assertTrue(cam.card().listAll().isEmpty());
    }

    @Test
    public void filesAreListedDownloadedAndDeleted() throws Exception {
        assertEquals(3, list("single_front", "normal").size());
        FileItem event = list("double_after", "event").get(0);
        assertEquals("ch1_20240501120130_0000.mp4", event.getFileName());
        assertEquals("2024-05-01 12:01:30", event.getEndTime()); // every digit of the name's time
        // The rear event file is downloaded from back_emr, the same folder its deletion is checked
        // in.
        assertDownloads(event, "back_emr");
        assertEquals(0, dev.deleteFile(event.getFileHttpPath()));
        assertNull(cam.card().at("back_emr", event.getFileName()));
    }
}
