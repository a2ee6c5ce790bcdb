/*
 * Runs the novatek protocol through StandInDialect against the camera object cam, with a handshake
 * before each test. It checks the firmware name and the current device, one setting found by key,
 * SD status and format, and file listing with download and delete. The last test strips the card
 * down to a single photo and checks that the listing still returns it. Unlike the other dialects,
 * folder kinds here are the camera's own folder names such as 1_NORMAL, Event and 2_PHOTO.
 */
package com.selnelor.cameralib.device.novatek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.StandInDialect;
import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.camera.SdCard;

/** The novatek protocol through CameraDevice against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class NovatekDvrProtocolStandInTest extends StandInDialect {

    private IDeviceProtocol p;

    @Before
    public void handshake() throws Exception {
        // Novatek connects on the HimDvr address segment rather than a segment of its own.
        p = connect("novatek", CameraDevice.IP_SEQMENT_HIM_DVR);
        assertEquals(0, p.enterPreviewPageBefore());
    }

    @Test
    public void handshakeReadsTheFirmware() {
        assertEquals("NT96675_STANDIN_V1.0.3", dev.deviceAttr.getVersionName());
        assertEquals("novatek", p.getCurrentDevice());
    }

    @Test
    public void settingIsListedAndChanged() {
        assertNotNull(p.getCapabilityAll(dev.ip));
        // The setting is found by key in the list getCapabilityAll filled, and get() throws if it
        // is absent. It must offer the four values 0 to 3.
        CommCapability loop = p.getSetItemList().stream().filter(c -> c.getKey().equals("2003")).findFirst().get();
        assertArrayEquals(new String[] {"0", "1", "2", "3"}, loop.getEntryValues());
        assertEquals(0, dev.setParameter("NORM_REC", "2003", "2"));
        assertEquals("2", cam.dialectDevice().settings().get("2003"));
    }

    @Test
    public void sdCardInfoAndFormat() {
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(0, dev.sdCardInfo.getSdState());
        assertEquals(0, dev.formatSdCard(null));
        assertTrue(cam.card().listAll().isEmpty());
    }

    @Test
    public void filesAreListedDownloadedAndDeleted() throws Exception {
        assertEquals(5, list("single_front", "1_NORMAL").size());
        List<FileItem> events = list("single_front", "Event");
        assertEquals(2, events.size());
        FileItem event = events.get(0);
        // pathToDir gives the folder part of the HTTP path with a trailing slash.
        assertEquals("Event/", p.pathToDir(event.getFileHttpPath()));
        // Front and rear event files share one listing. A B before the extension marks the rear
        // camera, whose files sit in back_emr; other event files sit in emr.
        assertDownloads(event, event.getFileName().contains("B.") ? "back_emr" : "emr");
        assertEquals(0, dev.deleteFile(event.getFileHttpPath()));
        // After the delete, the second listing has one entry fewer than the first.
        assertEquals(1, list("single_front", "Event").size());
    }

    @Test
    public void aCardWithOneFileListsIt() {
        // get(0) needs the card to hold at least one photo. Every other file in every folder of
        // SdCard.DIRS is then deleted, leaving a card with a single file.
        File keep = cam.card().files("photo").get(0);
        for (String dir : SdCard.DIRS) {
            for (File f : cam.card().files(dir)) {
                if (!f.equals(keep)) {
                    cam.card().delete(f);
                }
            }
        }
        List<FileItem> photos = list("single_front", "2_PHOTO");
        assertEquals(1, photos.size());
        assertEquals(keep.getName(), photos.get(0).getFileName());
    }
}
