/*
 * Robolectric tests for DeviceManagerActivity with one saved camera. Setup starts a StandInCamera
 * and points the app at it. It makes PhoneWifi see and join the camera's SSID and binds a real
 * MessageService for the screens. It saves a password for the SSID and opens the list as if coming
 * from the scan screen. One test taps Connect and waits for PreviewActivity; the other deletes the
 * entry through the more popup and checks storage and the empty layout.
 */
package com.taldeza.dv.activitys.devmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.PhoneWifi;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.camera.StandInCamera;

/** A saved camera is listed, connected with one tap (the phone is on its Wi-Fi) and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {
    /**
     * The same SSID is used for the Wi-Fi scan, the joined network and the saved password, so the
     * list shows it as one camera.
     */
    private static final String SSID = "HiDvr_A1B2C3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;
    private DeviceManagerActivity list;

    @Before
    public void savedCameraInRange() throws Exception {
        // The camera binds any free port, and dv.camera.address sends the app's camera traffic
        // there.
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        PhoneWifi.freshSingletons();
        PhoneWifi.sees(SSID);
        PhoneWifi.joins(SSID, CameraDevice.IP_SEQMENT_HI_DVR);
        // A created MessageService provides the binder returned to any bindService call, since the
        // screens bind it rather than start it.
        Service service = Robolectric.buildService(MessageService.class).create().get(); // the screens bind it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class), service.onBind(null));
        // Saving a password is what puts the camera in the device list.
        LocalDevicePwdManager.getInstance().addPwd(SSID, "abcd1234", app);
        Intent fromScan = new Intent(app, DeviceManagerActivity.class).putExtra(DeviceManagerActivity.EXTRA_FROM, DeviceManagerActivity.FROM_SCAN_ACTIVITY);
        list = Robolectric.buildActivity(DeviceManagerActivity.class, fromScan).setup().get();
        // Lets the list load before the tests read it.
        run(100);
    }

    @After
    public void stop() {
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    /**
     * The 20 ms real sleep gives background threads time to post their results. idleFor then runs
     * the main looper through ms of virtual time, so run(0) only drains tasks that are already
     * due.
     */
    private void run(long ms) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void oneTapConnectsTheSavedCameraAndOpensThePreview() throws Exception {
        assertEquals(SSID, ((TextView) list.findViewById(R.id.tvWifiName)).getText().toString());
        list.findViewById(R.id.btnConnect).performClick();
        // Up to 100 rounds of 100 ms of looper time are given for the connection to start an
        // activity.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) run(100);
        assertEquals(PreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The camera must have received the phone's address in the HiDvr segment with host 100.
        assertEquals(CameraDevice.IP_SEQMENT_HI_DVR + ".100", cam.device().clientIp());
    }

    @Test
    public void deletingRemovesItFromTheListAndFromStorage() throws Exception {
        // The more button opens a PopupWindow, which Robolectric records as the latest popup of
        // the application.
        list.findViewById(R.id.device_more).performClick();
        run(0);
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ibdelete);
        delete.performClick();
        run(0);
        // Deleting must clear the saved-device store as well as swap the visible layout to the
        // empty state.
        assertTrue(LocalDevicePwdManager.getInstance().getLocalDevice(app).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_dev_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.layout_dev_not_empty).getVisibility());
    }
}
