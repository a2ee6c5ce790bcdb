/*
 * Robolectric tests for DevicePreferActivity, a framework PreferenceFragment, against a
 * StandInCamera. Setup points the app at the camera, prepares the data path and the HiDvr
 * protocol, completes the pre-preview handshake, and sets the connected SSID. The until helper
 * polls a condition while driving the main looper, because values travel to and from the camera on
 * other threads. The tests check list and switch values read from and written to the camera,
 * formatting only after confirmation, and the Wi-Fi password rules of ModifyWifiActivity.
 */
package com.taldeza.dv.activitys.devsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.prirolix.base.R;
import com.selnelor.cameralib.ui.dialog.ModifyWifiActivity;
import com.selnelor.cameralib.utils.GlobalData;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

/** The camera's settings screen against the stand-in camera, the phone on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class DevicePreferActivityTest {
    /**
     * Holds the camera's card folder, so the format test starts from a card with files each time.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;

    @Before
    public void connect() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        GlobalData.initFileDataPath(app);
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        GlobalData.CAMERA_DEVICE.ip = GlobalData.DEFAULTE_IP;
        GlobalData.CAMERA_DEVICE.clientIP = "10.0.0.2";
        // The handshake has to return 0 here; otherwise every later settings call would fail for
        // an unrelated reason.
        assertEquals(0, GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HiDvr_StandIn");
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    @After
    public void disconnect() {
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    /**
     * Polls up to 150 times, each time sleeping 20 ms and then advancing the looper by 20 ms,
     * which is about three seconds of real time. The final assertTrue fails the test if the
     * condition never held.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * DevicePreferActivity places its settings fragment in the activity's content view.
     */
    private PreferenceFragment settings() {
        DevicePreferActivity activity = Robolectric.setupActivity(DevicePreferActivity.class);
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calls the change listener directly, as a user choice would. The row's value then changes
     * only if the listener itself updates it.
     */
    private static void change(Preference row, String value) {
        row.getOnPreferenceChangeListener().onPreferenceChange(row, value);
    }

    @Test
    public void listAndSwitchShowTheCameraValuesAndAreWrittenToIt() throws Exception {
        PreferenceFragment settings = settings();
        ListPreference mode = (ListPreference) settings.findPreference("MEDIAMODE");
        ListPreference audio = (ListPreference) settings.findPreference("AUDIO");
        // The first values come from the camera: 1080P30 for the mode, and an audio value whose
        // entry reads On.
        until(() -> "1080P30".equals(mode.getValue()));
        assertEquals("On", audio.getEntry());

        // The list value is updated only after the camera write succeeds, so the test waits for it
        // and then checks the camera.
        change(mode, "720P30");
        until(() -> "720P30".equals(mode.getValue()));
        assertEquals("720P30", cam.device().setting("MEDIAMODE"));
        // For the switch-style list, the camera gets the raw value 0 while the row shows the entry
        // Off.
        change(audio, "0");
        until(() -> "0".equals(cam.device().setting("AUDIO")));
        until(() -> "Off".contentEquals(audio.getEntry()));
    }

    @Test
    public void formatEmptiesTheCardOnlyAfterTheConfirmation() throws Exception {
        // The card state is fetched first because the format action depends on it, as it would
        // after the preview had read it.
        GlobalData.CAMERA_DEVICE.getSdCardInfo(); // the preview reads the card state first
        Preference format = settings().findPreference("format");
        format.getOnPreferenceClickListener().onPreferenceClick(format);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking format alone must only show the confirmation; the card still has its files.
        assertFalse(cam.card().listAll().isEmpty());

        // Confirming with the dialog's OK button starts the format, which empties the card
        // asynchronously and then shows the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK01).performClick();
        until(() -> cam.card().listAll().isEmpty());
        until(() -> ok().equals(ShadowToast.getTextOfLatestToast()));
    }

    private String ok() {
        return app.getString(R.string.operation_success);
    }

    @Test
    public void emptyOrShortWifiPasswordIsRefused() throws Exception {
        // The order matters: the service is created, then the settings screen, then the Wi-Fi
        // dialog that depends on both.
        Robolectric.buildService(MessageService.class).create(); // the app's service, then settings, then this
        settings();
        ModifyWifiActivity dialog = Robolectric.buildActivity(ModifyWifiActivity.class,
                new Intent(app, ModifyWifiActivity.class).putExtra("type", "modify_dv_name")).setup().get();
        EditText name = dialog.findViewById(R.id.etSSID);
        EditText pwd = dialog.findViewById(R.id.etChannel);
        // Each pair gives a password and the toast it must produce: an empty one is refused as
        // empty, and the 7-character 1234567 is refused as shorter than 8.
        String[][] refused = {{"", app.getString(R.string.pwd_is_not_empty)},
                {"1234567", app.getString(R.string.pwd_less_than_8)}};
        for (String[] r : refused) {
            pwd.setText(r[0]);
            dialog.findViewById(R.id.btnDialogApply).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            // A refused password keeps the dialog open.
            assertFalse(dialog.isFinishing());
        }
        // After both refusals, the camera still has its original key.
        assertEquals("12345678", cam.device().wifi().get("wifikey"));

        name.setText("HiDvr_Car");
        pwd.setText("newpass99");
        dialog.findViewById(R.id.btnDialogApply).performClick();
        // A valid name and password close the dialog at once; the camera write finishes later, so
        // the test waits for it.
        assertTrue(dialog.isFinishing());
        until(() -> "newpass99".equals(cam.device().wifi().get("wifikey")));
        assertEquals("HiDvr_Car", cam.device().wifi().get("wifissid"));
        until(() -> ok().equals(ShadowToast.getTextOfLatestToast()));
    }
}
