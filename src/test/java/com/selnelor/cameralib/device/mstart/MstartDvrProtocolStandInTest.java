package com.selnelor.cameralib.device.mstart;

import static org.junit.Assert.assertEquals;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.bean.SdInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** The protocol's handshake, SD card and file list against the stand-in HimDvr camera. */
@RunWith(RobolectricTestRunner.class)
public class MstartDvrProtocolStandInTest {

    private StandInCamera cam;

    @After
    public void stop() {
        cam.stop();
    }

    @Test
    public void handshakeSdCardAndRearPhotos() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, null, "HimDvr");
        String ip = "127.0.0.1:" + cam.port();
        MstartDvrProtocol protocol = new MstartDvrProtocol(RuntimeEnvironment.getApplication(), ip);

        DeviceAttr attr = new DeviceAttr();
        assertEquals(0, protocol.getDeviceAttr(ip, attr));
        assertEquals("HY_2SENSOR", attr.getModel());
        assertEquals(103, attr.getVersionCode());

        SdInfo sd = new SdInfo();
        assertEquals(0, protocol.getSdState(ip, sd));
        assertEquals(0, sd.getSdState());
        assertEquals(cam.card().totalMb(), sd.getSdtotalspace());

        List<FileItem> files = new ArrayList<>();
        assertEquals(1, protocol.getFileList(ip, "double_after", "photo", "sd", 0, 0, files, 2));
        assertEquals("http://" + ip + "/SD/Photo/R/PHO20240501-120230R.JPG", files.get(0).getFileHttpPath());
        assertEquals(0, protocol.deleteFile(ip, files.get(0).getFileHttpPath()));
        assertEquals(0, cam.card().files("back_photo").size());
    }
}
