/*
 * Prepares the global camera device by hand, as a HiDvr connection would leave it. Setup starts a
 * StandInCamera, points dv.camera.address at it, sets GlobalData's context, protocol, camera IP
 * and client IP, calls enterPreviewPageBefore and stores auto-test model 2. run opens
 * TestActivity, polls its list until the RTC row has a result, and destroys the activity before
 * returning the rows. The tests compare only the start of that row string, so later items may
 * still be running.
 */
package com.taldeza.dv.activitys.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.camera.StandInCamera;

/** The factory test screen after a HiDvr connection: its items run against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;

    @Before
    public void connect() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        // GlobalData is static and shared by every test in the JVM, so each setup writes every
        // field it relies on.
        GlobalData.mContext = app;
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        GlobalData.CAMERA_DEVICE.ip = GlobalData.DEFAULTE_IP;
        GlobalData.CAMERA_DEVICE.clientIP = "10.0.0.2";
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore();
        SharedPreferencesUtil.setAutoTestModel(app, 2);
    }

    @After
    public void disconnect() {
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    /** The list rows as "title=result;", once the RTC item (third) has its result or after 15 s. */
    private String rowsAfterRtc(TestActivity activity) throws InterruptedException {
        String rows = "";
        // Stops as soon as a row reads RTC=PASS or RTC=FAIL. Otherwise it gives up after 150
        // rounds, each a 100 ms sleep plus 100 ms of looper time, about 15 s, and returns the last
        // snapshot.
        for (int t = 0; t < 150 && !rows.matches(".*RTC=(PASS|FAIL);.*"); t++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = activity.findViewById(R.id.testRecyclerView);
            // Robolectric does not lay views out by itself; measuring and laying the list out in a
            // 1080 by 4000 box makes it create the row children read below.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Builds one "title=result;" entry per laid-out child, in child order, for example
                // "TF卡=PASS;".
                sb.append(((TextView) list.getChildAt(i).findViewById(R.id.ItemTitle)).getText()).append('=')
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.testResult)).getText()).append(';');
            }
            rows = sb.toString();
        }
        return rows;
    }

    private String run() throws InterruptedException {
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
        try {
            return rowsAfterRtc(c.get());
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void cardAndClockPassAgainstTheCamera() throws Exception {
        String rows = run();
        // The row string is the failure message. The fourth row must still read "...", meaning its
        // item has not produced a result by the time RTC finished.
        assertTrue(rows, rows.startsWith("wifi模块=PASS;TF卡=PASS;RTC=PASS;镜头模组=...;"));
        // The camera must have received the testmodeON request exactly as written.
        assertTrue(cam.requests().contains("GET /cgi-bin/hisnet/workmodecmd.cgi?&-cmd=testmodeON"));
    }

    @Test
    public void cardNeedingFormatFails() throws Exception {
        // Setting the card status to "0" before the screen opens should make only the TF row read
        // FAIL, while wifi and RTC still pass.
        cam.card().setStatus("0");
        String rows = run();
        assertTrue(rows, rows.startsWith("wifi模块=PASS;TF卡=FAIL;RTC=PASS;"));
    }
}
