/*
 * Drives PreviewActivity and MessageService against a local StandInCamera joined through
 * StandInLink. connect waits until the camera records and the REC label shows, and disconnect
 * tears down in reverse order. Tests click controls, push camera events or drop the link, then
 * poll with await, which mixes real sleeps with main-looper time, and check both the views and the
 * camera state.
 */
package com.taldeza.dv.activitys.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;
import com.taldeza.dv.StandInLink;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.StandInCamera;

/** The live preview against the stand-in camera, connected as HandShakeManager leaves it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInCamera cam;
    private ServiceController<MessageService> service;
    private ActivityController<PreviewActivity> preview;

    @Before
    public void connect() throws Exception {
        cam = StandInCamera.start("127.0.0.1", 0, tmp.newFolder("card"));
        System.setProperty("dv.camera.address", "127.0.0.1:" + cam.port());
        // The link must be joined before the service and the activity are created.
        assertEquals(0, StandInLink.join(app));
        service = Robolectric.buildService(MessageService.class).create();
        preview = Robolectric.buildActivity(PreviewActivity.class).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = preview.get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Setup ends only once recording runs on the camera and its label is visible.
        await(() -> cam.device().isRecording() && shown(R.id.tvRec));
    }

    @After
    public void disconnect() {
        // The activity is destroyed before the service and the camera it talks to.
        preview.pause().stop().destroy();
        service.destroy();
        System.clearProperty("dv.camera.address");
        cam.stop();
    }

    @Test
    public void previewPlaysTheCameraStreamAndRecordStopsForTheAlbum() {
        IjkVideoView video = preview.get().findViewById(R.id.video_view);
        await(video::isPlaying);
        assertEquals("rtsp://192.168.0.1:554/livestream/1", ReflectionHelpers.getField(video, "mUri").toString());
        // The storage text keeps a trailing space.
        assertEquals("0.0G/29.8G ", text(R.id.tvStorageAvailable));

        preview.get().findViewById(R.id.ivBrowseFile).performClick();
        await(() -> started() != null);
        // Recording is stopped before the album opens.
        assertTrue(!cam.device().isRecording());
        assertEquals("com.taldeza.dv.activitys.album.AlbumActvity", started());
    }

    @Test
    public void snapshotOnTheSwitchedCameraAddsARearPhotoTheAlbumLists() {
        int before = photos("double_after").size();
        preview.get().findViewById(R.id.imgCameraToggle).performClick();
        // Waits for the label to read Rear and the progress bar to hide before taking the photo.
        await(() -> "Rear".contentEquals(text(R.id.currentCamera)) && !shown(R.id.progressBar));
        assertEquals(1, cam.device().currentCamera());
        preview.get().findViewById(R.id.ivCommand).performClick();
        await(() -> app.getString(R.string.saved).contentEquals(text(R.id.tvPrompt)));
        // The snapshot adds exactly one photo to the rear folder.
        assertEquals(before + 1, photos("double_after").size());
    }

    @Test
    public void sdCardRemovedEventShowsItsPrompt() throws Exception {
        // The SD-removed state event is pushed to port 9002; the prompt shows and REC hides.
        StandInCamera.pushEvent("127.0.0.1", 9002,
                StandInCamera.stateEvent("STORAGEMNG_DEV_UNPLUGED", "", null, "SDPROMPT_OUT", "SUCCESS"));
        await(() -> app.getString(R.string.sd_prompt_out).contentEquals(text(R.id.tvPrompt)));
        assertTrue(!shown(R.id.tvRec));
    }

    @Test
    public void exitServiceBroadcastStopsTheMessageService() {
        app.sendBroadcast(new Intent(MessageService.ACTION_EXIT_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void lostWifiReturnsToTheDeviceList() {
        assertTrue(!preview.get().isFinishing());
        // Dropping the link must finish the preview and open the device list.
        StandInLink.drop(app);
        await(() -> preview.get().isFinishing());
        assertEquals("com.taldeza.dv.activitys.devmanager.DeviceManagerActivity", started());
    }

    private List<FileItem> photos(String camera) {
        List<FileItem> files = new ArrayList<>();
        // Lists photos straight through the protocol, bypassing the UI.
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileList(GlobalData.CAMERA_DEVICE.ip, camera, "photo", "emmc_sd", 0, 50, files, 2);
        return files;
    }

    private String started() {
        // peek does not consume the intent, so repeated calls return the same one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private CharSequence text(int id) {
        return ((TextView) preview.get().findViewById(id)).getText();
    }

    private boolean shown(int id) {
        return preview.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Up to 300 rounds of 20 ms real sleep plus 100 ms of looper time, about 6 s real and 30 s on
     * the looper.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
