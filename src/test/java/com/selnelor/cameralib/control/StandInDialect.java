/*
 * Shared base for the dialect tests. connect starts StandInCamera speaking one dialect, sends
 * requests to it through the dv.camera.address property and resets the global CameraDevice to that
 * dialect. Subclasses call connect in each test, then use list, assertDownloads and requests to
 * drive the camera and observe it. disconnect clears the property and stops the camera after every
 * test.
 */
package com.selnelor.cameralib.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.device.IDeviceProtocol;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** Base of the dialect tests: the stand-in camera on 127.0.0.1 (dv.camera.address), picked as HandShakeManager does. */
public abstract class StandInDialect {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected StandInCamera cam;
    /**
     * The global device object shared by all tests, so connect overwrites the fields a test relies
     * on.
     */
    protected final CameraDevice dev = GlobalData.CAMERA_DEVICE;

    /** Starts the dialect's camera; the device keeps the nominal gateway address segment + ".1". */
    protected IDeviceProtocol connect(String dialect, String segment) throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"), dialect, 0);
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        GlobalData.mContext = RuntimeEnvironment.getApplication();
        // Nominal address only; the requests still reach the local port set in the property.
        dev.ip = segment + ".1";
        // Fresh attributes, so nothing learned in an earlier test carries over.
        dev.deviceAttr = new DeviceAttr();
        dev.initProtocol(dialect);
        return dev.getDeviceProtocol();
    }

    @After
    public void disconnect() {
        System.clearProperty("dv.camera.address");
        // cam is null when a test ends before calling connect.
        if (cam != null) {
            cam.stop();
        }
    }

    protected List<FileItem> list(String camera, String type) {
        List<FileItem> files = new ArrayList<>();
        dev.getDeviceProtocol().getFileList(dev.ip, camera, type, "sd", 0, 50, files, 2);
        return files;
    }

    /** Downloads the item as the album does and compares it with the card's file. */
    protected void assertDownloads(FileItem item, String cardDir) throws Exception {
        // Saved under a dl folder, apart from the card folder in the same temporary root, so the
        // download cannot overwrite the file it is compared with.
        File local = new File(tmp.getRoot(), "dl/" + item.getFileName());
        assertTrue(FileUtils.downLoadFile(item.getFileHttpPath(), local.getPath(), null));
        assertArrayEquals(Files.readAllBytes(cam.card().at(cardDir, item.getFileName()).toPath()),
                Files.readAllBytes(local.toPath()));
    }

    protected long requests(String part) {
        // Counts logged requests that contain the given text, for checking how often a command was
        // sent.
        return cam.requests().stream().filter(r -> r.contains(part)).count();
    }
}
