/*
 * Checks VideoPlayTimeController on a VLC-backed player with a 20000 ms file: once the 4000–8000
 * ms range is started, the reported position must lie inside the range both 2 s and 7 s later.
 */
package com.belralix.library.player;

import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.mp4;
import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.run;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.util.VLCVideoLayout;

/** The play-time range over the VLC player: playback starts at the range's start and stays inside it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTimeControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playbackRunsOnInsideTheRange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoPlayerOfVlcPlayer player = new VideoPlayerOfVlcPlayer(new VLCVideoLayout(context), context);
        player.setupPlayer(context, mp4(tmp.newFile("a.MP4"), 20000).getPath());
        VideoPlayTimeController range = new VideoPlayTimeController(player);
        range.setPlayTimeRange(4000, 8000);
        range.start();
        run(2000);
        int percent = player.getPlayerCurrentPosition();
        // 20 and 40 are 4000 and 8000 as parts of 20000 in percent; 2 s after starting at 4000 the
        // position is near 6000, i.e. 30, and the strict lower bound shows playback moved past the
        // start.
        assertTrue(String.valueOf(percent), percent > 20 && percent <= 40);
        run(5000);
        percent = player.getPlayerCurrentPosition();
        // Free playback would reach about 11000, i.e. 55, by now; the upper bound 40 shows the
        // range held it, and 20 itself is allowed here.
        assertTrue(String.valueOf(percent), percent >= 20 && percent <= 40);
        range.stop();
    }
}
