package com.selnelor.cameralib.device.mstarthz;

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

/** The protocol's handshake, SD card state and file list against the stand-in HimDvrHz (JWD) camera. */
@RunWith(RobolectricTestRunner.class)
public class MstartHzDvrProtocolStandInTest {

    private StandInCamera cam;

    @After
    public void stop() {
        cam.stop();
    }

    @Test
    public void handshakeSdCardAndEventVideos() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, null, "HimDvrHz");
        String ip = "127.0.0.1:" + cam.port();
        MstartHzDvrProtocol protocol = new MstartHzDvrProtocol(RuntimeEnvironment.getApplication(), ip);

        DeviceAttr attr = new DeviceAttr();
        assertEquals(0, protocol.getDeviceAttr(ip, attr));
        assertEquals("HY_HZ_JWD", attr.getModel());
        assertEquals("JWD_CarDV2.0", attr.getVersionPackageName());

        SdInfo sd = new SdInfo();
        protocol.getSdState(ip, sd);
        assertEquals(0, sd.getSdState());

        List<FileItem> files = new ArrayList<>();
        assertEquals(1, protocol.getFileList(ip, "double_front", "event", "sd", 0, 0, files, 2));
        assertEquals("EMR20240501-120130F.MP4", files.get(0).getFileName());
        assertEquals("http://" + ip + "/thumb/Event/F/EMR20240501-120130F.MP4",
                files.get(0).getThmPath());
    }
}
