/*
 * Tests BackPlayIjkActivity as the album opens it: a FileItem list in GlobalData.param, a "start"
 * index and player 6. mp4() writes files with only a header declaring a duration, enough for the
 * player to report a length. run() alternates real sleeps with looper time so posts from the
 * player's probe thread are delivered. Tests cover title and times while stepping through two
 * clips, skipping a missing local file, and a remote source that cannot be opened.
 */
package com.taldeza.dv.activitys.backplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The ijk player as the album opens it (GlobalData.param, "start", "player"), with the ijkplayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackPlayIjkActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A file with an MP4 header (ftyp, moov/mvhd) telling that duration; no frames. */
    public static File mp4(File f, int durationMs) throws IOException {
        // A 24-byte ftyp box plus a 116-byte moov box; each box begins with its own size.
        ByteBuffer b = ByteBuffer.allocate(24 + 116);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        // The moov box holds only an mvhd box of 108 bytes: 8 for size and type, 100 for the body.
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        // Version/flags, creation and modification times are 0 and the timescale is 1000, so
        // duration is in milliseconds: 30000 shows as "00:30". The remaining 80 body bytes stay
        // zero.
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        Files.write(f.toPath(), b.array());
        return f;
    }

    /** Runs the main looper for ms while the player's probe thread posts back in real time. */
    public static void run(long ms) throws InterruptedException {
        // Each round advances the looper 100 ms but sleeps only 20 ms real time, so run(2500) is
        // 25 rounds, about 500 ms of wall clock.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private BackPlayIjkActivity open(String... paths) {
        ArrayList<FileItem> list = new ArrayList<>();
        for (String p : paths) {
            FileItem item = new FileItem();
            // Paths starting with "http" become remote items and all others local.
            if (p.startsWith("http")) item.setFileHttpPath(p); else item.setFileLocalPath(p);
            list.add(item);
        }
        GlobalData.param = list;
        Intent intent = new Intent(app, BackPlayIjkActivity.class).putExtra("start", 0).putExtra("player", 6);
        return Robolectric.buildActivity(BackPlayIjkActivity.class, intent).setup().get();
    }

    private static String text(BackPlayIjkActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(BackPlayIjkActivity a) {
        // The title is read from the portrait title bar.
        return ((TextView) a.findViewById(R.id.relTitle_port).findViewById(R.id.title_content)).getText().toString();
    }

    @Test
    public void playsTheFileAndStepsToTheNextOnlyWhileThereIsOne() throws Exception {
        BackPlayIjkActivity a = open(mp4(tmp.newFile("A.MP4"), 30000).getPath(), mp4(tmp.newFile("B.MP4"), 45000).getPath());
        run(2500);
        // Titles read "name (position/count)".
        assertEquals("A.MP4 (1/2)", title(a));
        assertEquals("00:30", text(a, R.id.time_total));
        // Current time has moved past 00:00, so playback actually started.
        assertNotEquals("00:00", text(a, R.id.time_current));

        a.findViewById(R.id.next).performClick();
        run(300);
        assertEquals("B.MP4 (2/2)", title(a));
        assertEquals("00:45", text(a, R.id.time_total));

        run(2000);
        // On the last clip, next does nothing; the title stays on B with no wrap-around to A.
        a.findViewById(R.id.next).performClick();
        run(300);
        assertEquals("B.MP4 (2/2)", title(a));
    }

    // The user taps the second of two local clips whose first was deleted from the phone: that clip plays as "(1/1)".
    @Test
    public void aMissingLocalFileIsSkippedAndTheTappedClipStillPlays() throws Exception {
        ArrayList<FileItem> list = new ArrayList<>();
        // A.MP4 is only a path under the temporary root and is never created, so its local file is
        // missing.
        for (File f : new File[] {new File(tmp.getRoot(), "A.MP4"), mp4(tmp.newFile("B.MP4"), 30000)}) {
            FileItem item = new FileItem();
            item.setFileLocalPath(f.getPath());
            item.setTranscodePath(f.getPath() + ".transcoded.mp4");
            list.add(item);
        }
        GlobalData.param = list;
        // start 1 selects B; with A dropped, B becomes the only item and shows "(1/1)".
        Intent intent = new Intent(app, BackPlayIjkActivity.class).putExtra("start", 1).putExtra("player", 6);
        BackPlayIjkActivity a = Robolectric.buildActivity(BackPlayIjkActivity.class, intent).setup().get();
        run(1500);
        assertEquals("B.MP4 (1/1)", title(a));
        assertEquals("00:30", text(a, R.id.time_total));
    }

    @Test
    public void aSourceThatCannotBeOpenedDropsTheWaitAndStoresTheDefaultPlayer() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port nothing listens on, so the player
        // cannot open the source.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Playback model 3 is stored first so the test can see it replaced by 6 after the failure.
        SharedPreferencesUtil.setPlayBackModel(app, 3);
        open("http://127.0.0.1:" + closedPort + "/sd/norm/X.MP4");
        run(1500);
        // The wait dialog must be dismissed rather than left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, (int) SharedPreferencesUtil.getPlayBackModel(app, 0));
    }
}
