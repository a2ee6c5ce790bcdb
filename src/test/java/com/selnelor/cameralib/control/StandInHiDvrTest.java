/*
 * Exercises the app's HiDvr calls end to end against StandInCamera: handshake, settings, SD card,
 * file listing, download and delete, firmware upload and the error paths. Each test gets a fresh
 * camera on a local port and a fresh temporary card from connect. The shared CameraDevice gets the
 * HiDvr protocol, the default device address and a client IP that the camera records when the
 * client registers. Most tests check a result two ways, from what the app returns and from the
 * camera's own state through cam.device() and cam.card().
 */
package com.selnelor.cameralib.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.hidvr.HiDvrProtocol;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.camera.StandInCamera;

/**
 * The app's HiDvr calls, made as HandShakeManager and the screens make them, against the stand-in
 * camera on 127.0.0.1 (dv.camera.address); the device keeps its nominal address.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInHiDvrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera cam;
    private final CameraDevice dev = GlobalData.CAMERA_DEVICE;

    @Before
    public void connect() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        GlobalData.mContext = RuntimeEnvironment.getApplication();
        dev.initProtocol("HiDvr");
        dev.ip = GlobalData.DEFAULTE_IP;
        // The camera records this as the registered client, which the handshake test reads back.
        dev.clientIP = "10.0.0.2";
    }

    @After
    public void disconnect() {
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    private IDeviceProtocol protocol() {
        return dev.getDeviceProtocol();
    }

    private List<FileItem> list(String camera, String type) {
        List<FileItem> files = new ArrayList<>();
        // A new list on each call, so counts never add up across listings.
        protocol().getFileList(dev.ip, camera, type, "emmc_sd", 0, 50, files, 2);
        return files;
    }

    @Test
    public void handshakeRegistersAndLearnsTheDevice() {
        assertTrue(protocol() instanceof HiDvrProtocol);
        // enterPreviewPageBefore runs the handshake; 0 means it succeeded and filled deviceAttr
        // and the camera count checked below.
        assertEquals(0, protocol().enterPreviewPageBefore());
        assertEquals("10.0.0.2", cam.device().clientIp());
        assertEquals("HIDVR-STANDIN-DUAL", dev.deviceAttr.getModel());
        assertEquals("HIDVR_STANDIN_DUAL", dev.deviceAttr.getVersionPackageName());
        assertEquals(1, protocol().getDeviceType());
        assertEquals("2", dev.getCamNum());
        assertTrue(protocol().heartPackage());
    }

    @Test
    public void settingsAreReadChangedAndReadBack() throws Exception {
        protocol().enterPreviewPageBefore();
        protocol().getCapabilityAll(dev.ip);
        List<CommCapability> items = protocol().getSetItemList();
        assertTrue(items.size() > 5);
        for (CommCapability item : items) {
            // Items with a change listener are read again, value and entries, as the settings
            // screen does, before the checks.
            if (item.isSetChangeListener()) {
                dev.getParameter("NORM_REC", item.getKey());
                dev.getCapability("NORM_REC", item.getKey());
            }
        }
        CommCapability mode = items.get(0);
        assertEquals("MEDIAMODE", mode.getKey());
        assertEquals("1080P30", mode.getValue());
        assertArrayEquals(new String[] {"1080P30", "720P30"}, mode.getEntryValues());

        // 0 is success; the new value is then checked on the camera and read back through the app.
        assertEquals(0, protocol().setParameter(dev.ip, "NORM_REC", "MEDIAMODE", "720P30"));
        assertEquals("720P30", cam.device().setting("MEDIAMODE"));
        assertEquals("720P30", dev.getParameter("NORM_REC", "MEDIAMODE"));

        dev.restoreFactorySettings(); // a raw socket that reads no reply
        // No reply comes back, so the test polls the camera up to 50 times at 20 ms, about 1 s,
        // for the reset to land.
        for (int i = 0; i < 50 && !"1080P30".equals(cam.device().setting("MEDIAMODE")); i++) {
            Thread.sleep(20);
        }
        assertEquals("1080P30", cam.device().setting("MEDIAMODE"));
    }

    @Test
    public void menuOfANewHiDeviceBecomesTheSettingList() {
        // Set before the handshake, so the device attributes the app learns already carry this
        // board version.
        cam.device().deviceAttr().put("boardversion", "Hi.STANDIN");
        protocol().enterPreviewPageBefore();
        assertTrue(protocol().getCapabilityAll(dev.ip).contains("MEDIAMODE"));
        List<CommCapability> items = protocol().getSetItemList();
        assertEquals(17, items.size());
        assertArrayEquals(new String[] {"OFF", "LOW", "MIDDLE", "HIGH"}, items.get(4).getEntryValues());
        assertTrue(items.get(13).isSetOnClickListener());
    }

    @Test
    public void sdCardInfoAndFormat() {
        // 0 means the call worked and filled dev.sdCardInfo.
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(0, dev.sdCardInfo.getSdState());
        assertEquals(29824, dev.sdCardInfo.getSdtotalspace());
        assertTrue(dev.sdCardInfo.getSdfreespace() > 29000);
        assertEquals("SDPROMPT_AVAILABLE", dev.getSdPromptInfo());

        // Formatting with a null argument succeeds and empties the card, so the norm folder then
        // counts zero.
        assertEquals(0, dev.formatSdCard(null));
        assertTrue(cam.card().listAll().isEmpty());
        assertEquals(0, dev.getDirFileCount("norm"));
    }

    @Test
    public void recordingsAndPhotosAreListedPerCamera() {
        protocol().enterPreviewPageBefore();
        List<FileItem> front = list("double_front", "normal");
        assertEquals(3, front.size());
        // Card entries keep the sd//norm/ form with its double slash, and the first one matches
        // the first listed item.
        assertEquals(cam.card().list("norm").get(0), "sd//norm/" + front.get(0).getFileName());
        // pathToDir maps an HTTP path back to its card folder.
        assertEquals("norm/", protocol().pathToDir(front.get(0).getFileHttpPath()));
        assertEquals(front.get(0).getThmPath(),
                front.get(0).getFileHttpPath().replace(".MP4", ".THM"));
        assertEquals(2, list("double_after", "normal").size());
        FileItem photo = list("double_front", "photo").get(0);
        assertTrue(protocol().fileIsPhoto(photo.getFileName()));
        assertEquals(1, list("double_after", "photo").size());
        // Only the three front recordings are in this count; the two rear ones listed above are
        // not in norm.
        assertEquals(3, dev.getDirFileCount("norm"));
    }

    @Test
    public void oneRecordingIsDownloadedWholeThenDeleted() throws Exception {
        FileItem item = list("double_front", "event").get(0);
        // Event recordings are kept in the card's emr folder.
        String cardPath = "sd/emr/" + item.getFileName();
        byte[] onCard = Files.readAllBytes(cam.card().file(cardPath).toPath());

        FileItem info = new FileItem();
        // getFileInfo fills the given item, whose size must equal the card file's byte length.
        assertEquals(0, protocol().getFileInfo(dev.ip, item.getFileHttpPath(), info));
        assertEquals(onCard.length, info.getFileSize());
        File local = new File(tmp.getRoot(), "dl/" + item.getFileName());
        assertTrue(FileUtils.downLoadFile(item.getFileHttpPath(), local.getPath(), null));
        assertArrayEquals(onCard, Files.readAllBytes(local.toPath()));

        assertEquals(0, dev.deleteFile(item.getFileHttpPath()));
        assertNull(cam.card().file(cardPath));
        // A second delete is refused with -2222, the code the app gets when the camera refuses a
        // command.
        assertEquals(-2222, dev.deleteFile(item.getFileHttpPath()));
    }

    @Test
    public void firmwarePackageIsCheckedAndUploadedInBlocks() throws Exception {
        byte[] pkg = firmwarePackage();
        File file = tmp.newFile("HIDVR.appsw");
        Files.write(file.toPath(), pkg);
        Map<String, String> check = CameraDevice.checkupgradepktinfo(dev.ip, "HIDVR-STANDIN-DUAL",
                "1.0.3.6", String.valueOf(pkg.length));
        // Offset 0: no part of this package is on the camera yet.
        assertEquals("0", check.get("offset"));

        assertTrue(uploads(new UpgradeDevice(), file, check));
        assertArrayEquals(pkg, cam.device().firmware());
        // upgrade after the upload tells the camera to start, which leaves it upgrading.
        assertEquals(0, dev.upgrade());
        assertTrue(cam.device().isUpgrading());
    }

    // An interrupted firmware upload resumed from the camera's reported offset gives the camera the exact package.
    @Test
    public void firmwareUploadResumesFromAnUnalignedOffset() throws Exception {
        byte[] pkg = firmwarePackage();
        File file = tmp.newFile("HIDVR.appsw");
        Files.write(file.toPath(), pkg);
        String len = String.valueOf(pkg.length);
        CameraDevice.checkupgradepktinfo(dev.ip, "HIDVR-STANDIN-DUAL", "1.0.3.6", len);
        UpgradeDevice upgrade = new UpgradeDevice();
        // An upload cut after 1000 bytes, so the camera holds only part of the package.
        upgrade.uploadFirmware(file, Arrays.copyOf(pkg, 1000), 0); // the first, cut-off attempt
        Map<String, String> check = CameraDevice.checkupgradepktinfo(dev.ip, "HIDVR-STANDIN-DUAL", "1.0.3.6", len);
        // The resumed upload must continue at exactly this byte, without rounding it to any block
        // boundary.
        assertEquals("1000", check.get("offset"));
        assertTrue(uploads(upgrade, file, check));
        assertArrayEquals(pkg, cam.device().firmware());
    }

    /** A 150 KiB firmware package. */
    private static byte[] firmwarePackage() {
        // 150 KiB is 153600 bytes; i * 31 cast to byte gives neighbouring bytes different values,
        // so a block written at the wrong offset changes the result.
        byte[] pkg = new byte[150 * 1024];
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] = (byte) (i * 31);
        }
        return pkg;
    }

    /** Uploads the file from the offset the camera's check gave; true once the upload reports success. */
    private static boolean uploads(UpgradeDevice upgrade, File file, Map<String, String> check) {
        // A one-slot array lets the anonymous listener set the flag.
        boolean[] done = new boolean[1];
        upgrade.setUploadListener(new UpgradeDevice.UploadListener() {
            public void onUploadSuccess() {
                done[0] = true;
            }

            public void onUploading(int total, int current) {
            }

            public void onUploadFailed() {
            }
        });
        // Offset and unit size come from the check map as strings and are passed on unchanged.
        upgrade.upload(file, check.get("offset"), check.get("unitsize"));
        // Read as soon as upload returns, so this is true only if success was reported before the
        // call returned.
        return done[0];
    }

    @Test
    public void refusedCommandsGiveTheDeviceErrorCode() {
        // An empty client IP is refused.
        assertEquals(-2222, protocol().registerClient(dev.ip, ""));
        assertEquals(-2222, dev.setParameter("NORM_REC", "MEDIAMODE", ""));
        assertNull(CameraDevice.checkupgradepktinfo(dev.ip, "OTHER", "1.0", "10"));
        // With card status 0 the app reads SD state 2 and lists no files.
        cam.card().setStatus("0");
        assertEquals(0, dev.getSdCardInfo());
        assertEquals(2, dev.sdCardInfo.getSdState());
        assertEquals(0, list("double_front", "normal").size());
    }

    @Test
    public void unreachableCameraFailsTheHandshake() {
        // With the camera stopped every call fails to connect: -1 from the handshake and the card
        // info, and no camera count.
        cam.stop();
        assertEquals(-1, protocol().enterPreviewPageBefore());
        assertEquals(-1, dev.getSdCardInfo());
        assertNull(dev.getCamNum());
    }
}
