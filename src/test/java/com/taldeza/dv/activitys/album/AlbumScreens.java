/*
 * Base class for the album tests. Before each test it mounts external storage, starts a
 * StandInCamera on a free port, and brings GlobalData's camera device up on the HiDvr protocol.
 * Subclasses call open() to start AlbumActvity, operate() to run a menu action over selected rows,
 * and dialog() to run the screen the album starts and deliver its result. rows() reads the grid.
 * Robolectric does not run a started activity by itself, so dialog() builds it by hand, and
 * settle() pumps the main looper between steps.
 */
package com.taldeza.dv.activitys.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.camera.StandInCamera;

/** The album as the app opens it: storage mounted, the HiDvr stand-in connected as HandShakeManager does. */
abstract class AlbumScreens {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInCamera cam;
    protected ActivityController<AlbumActvity> album;

    @Before
    public void connect() throws Exception {
        // Storage is reported as mounted so the app's external paths resolve.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        GlobalData.localDataPath = null; // resolved once per process: an earlier test's folder is gone
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear(); // so are the roots FileProvider cached
        // Must follow the reset of localDataPath above so the path is resolved again against this
        // test's application.
        GlobalData.initFileDataPath(app);
        GlobalData.CAMERA_DEVICE.initProtocol("HiDvr");
        GlobalData.CAMERA_DEVICE.ip = GlobalData.DEFAULTE_IP;
        GlobalData.CAMERA_DEVICE.clientIP = "10.0.0.2";
        // Performs the same handshake the app does before its preview page, so the album can list
        // the card.
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore();
    }

    @After
    public void disconnect() {
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    protected AlbumActvity open(int type) {
        album = Robolectric.buildActivity(AlbumActvity.class,
                new Intent(app, AlbumActvity.class).putExtra("filebrowserType", type)).setup();
        // 1000 ms gives the card listing time to arrive and be drawn.
        settle(1000);
        return album.get();
    }

    /** Lets background threads answer and the main looper run their replies. */
    protected static void settle(long ms) {
        // t runs from 0 to ms inclusive, so settle(0) still does one 20 ms round and settle(1000)
        // does 51.
        for (long t = 0; t <= ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Texts of the grid rows: date headers and file times. */
    protected List<String> rows() {
        List<String> out = new ArrayList<>();
        texts(album.get().findViewById(R.id.ibImgGridView), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // Only visible, non-empty TextViews are collected, so hidden or blank views never appear
        // in rows().
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Opens the menu, picks the operation, selects the rows showing these texts (none: all) and confirms. */
    protected void operate(int menuItem, String... rowTexts) {
        album.get().findViewById(R.id.ibPreviewMenu).performClick();
        // The menu is a PopupWindow; the shadow application records the latest one shown.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
        settle(100);
        ViewGroup grid = album.get().findViewById(R.id.ibImgGridView);
        // No texts means the whole grid is selected.
        if (rowTexts.length == 0) album.get().findViewById(R.id.ibSelectAll).performClick();
        for (String text : rowTexts) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View row = grid.getChildAt(i);
                List<String> t = new ArrayList<>();
                texts(row, t);
                // Clicks every row whose texts include this one exactly, so a text shared by
                // several rows selects all of them.
                if (t.contains(text)) row.performClick();
            }
            settle(50);
        }
        album.get().findViewById(R.id.ibConfirm).performClick();
        // One round so the confirm's started activity is recorded before dialog() reads it.
        settle(0);
    }

    /** Runs the dialog screen the album started (doing what is given first) and hands its result back. */
    protected Activity dialog(Consumer<Activity> user) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Pausing the album mirrors another screen coming to the front.
        album.pause();
        Activity d;
        try {
            d = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        user.accept(d);
        // At most 250 settles, each at least 20 ms, waiting for the screen to finish itself.
        for (int i = 0; i < 250 && !d.isFinishing(); i++) settle(0);
        // Delivers the screen's result code and intent to the album, matched to the started intent
        // as onActivityResult would be.
        shadowOf(album.get()).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        album.resume();
        // 300 ms lets the album act on the result, such as refreshing the grid or toasting.
        settle(300);
        return d;
    }
}
