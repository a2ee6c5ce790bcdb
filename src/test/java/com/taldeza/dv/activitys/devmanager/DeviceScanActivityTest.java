/*
 * Robolectric tests for adding a camera from DeviceScanActivity. Setup starts a StandInCamera,
 * makes PhoneWifi see its SSID, binds MessageService, and selects the connect type in which the
 * app enables the network itself. The connect helper types a password and taps Connect. It then
 * loops until an activity starts or an error dialog appears, giving the phone an address only
 * after the app has enabled a network. The tests cover success, an empty password, a camera that
 * does not answer, and Back.
 */
package com.taldeza.dv.activitys.devmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.camera.StandInCamera;

/** Add a camera from the scan: its password, the app joining its Wi-Fi, the handshake, the preview. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    /**
     * The scanned SSID has to be the first row of the grid; connect asserts this.
     */
    private static final String SSID = "HiDvr_A1B2C3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;
    private DeviceScanActivity scan;

    @Before
    public void cameraInRange() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        PhoneWifi.sees(SSID);
        PhoneWifi.freshSingletons();
        Service service = Robolectric.buildService(MessageService.class).create().get(); // the screens bind it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class), service.onBind(null));
        // In this mode the app enables the network through WifiManager, which lets connect detect
        // the enable with getLastEnabledNetwork.
        SharedPreferencesUtil.setWifiConnectType(app, SharedPreferencesUtil.WIFI_CONNECT_TYPE_AUTO_SDK_28); // the app joins itself
        scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        run(100);
    }

    @After
    public void stop() {
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    /** Types the password into the camera's row and taps Connect; the phone gets its address once the app enables the network. */
    private Intent connect(String password) throws Exception {
        GridView list = scan.findViewById(R.id.gvDeviceList);
        assertEquals(SSID, ((TextView) list.getChildAt(0).findViewById(R.id.tvWifiName)).getText().toString());
        ((TextView) list.getChildAt(0).findViewById(R.id.etPasswd)).setText(password);
        list.getChildAt(0).findViewById(R.id.btnConnect).performClick();
        // Stops as soon as an activity starts or the Dialogfrag error dialog appears, and gives up
        // after 100 rounds.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null && findDialog() == null; i++) {
            run(100);
            // An IP address of 0 means the phone is not on the network yet. The join is done once
            // the app has enabled a network, as a phone would assign an address only after
            // joining.
            if (shadowOf(PhoneWifi.manager()).getLastEnabledNetwork() != null
                    && PhoneWifi.manager().getConnectionInfo().getIpAddress() == 0) {
                PhoneWifi.joins(SSID, CameraDevice.IP_SEQMENT_HI_DVR);
            }
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Sleeps 20 ms of real time for the network threads, then runs ms of main-looper time.
     */
    private void run(long ms) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the message passed to the dialog fragment in its content argument, or null while no
     * dialog is shown.
     */
    private String findDialog() {
        Fragment f = scan.getFragmentManager().findFragmentByTag("Dialogfrag");
        return f == null ? null : f.getArguments().getString("content");
    }

    @Test
    public void theCameraIsJoinedShakenHandsWithSavedAndPreviewed() throws Exception {
        Intent next = connect("abcd1234");
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // A successful connection also saves the typed password under the SSID.
        assertEquals("abcd1234", LocalDevicePwdManager.getInstance().getPwd(app, SSID));
        assertEquals(CameraDevice.IP_SEQMENT_HI_DVR + ".100", cam.device().clientIp());
    }

    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        // With no password the helper ends with no started activity, only after all its rounds,
        // because no dialog appears either.
        assertNull(connect(""));
        assertEquals(scan.getString(R.string.pwd_is_not_empty), ShadowToast.getTextOfLatestToast());
        // No network was enabled, so the refusal happened before any Wi-Fi step.
        assertNull(shadowOf(PhoneWifi.manager()).getLastEnabledNetwork());
    }

    @Test
    public void aCameraThatDoesNotAnswerEndsInTheFailureMessage() throws Exception {
        // The app is pointed at port 1 instead of cam.port(), so the handshake gets no answer and
        // must end in the no-camera dialog.
        System.setProperty("dv.camera.address", "127.0.0.1:1");
        assertNull(connect("abcd1234"));
        assertEquals(scan.getString(R.string.connect_fail_no_camera_detected), findDialog());
    }

    @Test
    public void backOpensTheDeviceListOnce() {
        // pressing Back shows the device list once, not two copies stacked on each other
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(DeviceManagerActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves that only one DeviceManagerActivity start was made.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
