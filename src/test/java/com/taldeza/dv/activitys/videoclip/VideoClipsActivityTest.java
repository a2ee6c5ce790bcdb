/*
 * Opens VideoClipsActivity on a 20000 ms file in a folder whose path contains spaces. It first
 * marks a reversed range to get the error toast, then a valid one, and checks that the saved-path
 * text names an existing file built from the input's base name.
 */
package com.taldeza.dv.activitys.videoclip;

import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.mp4;
import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.prirolix.base.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The clip screen as the players and the album open it ("video_path"), cutting through FFmpegCmdManager. */
@RunWith(RobolectricTestRunner.class)
public class VideoClipsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clipNeedsAnEndAfterTheStartThenLeavesTheNewFile() throws Exception {
        File video = mp4(tmp.newFolder("my videos").toPath().resolve("C 1.MP4").toFile(), 20000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipsActivity.class)
                .putExtra("video_path", video.getPath());
        VideoClipsActivity a = Robolectric.buildActivity(VideoClipsActivity.class, intent).setup().get();
        run(1000);
        a.findViewById(R.id.frame_right).performClick();
        run(1000);
        // The end was marked at about 1 s and the start at about 2 s, so end ≤ start and clipVideo
        // shows the error.
        a.findViewById(R.id.frame_left).performClick();
        a.findViewById(R.id.tv_clip).performClick();
        run(100);
        assertEquals(a.getString(R.string.select_time_error), ShadowToast.getTextOfLatestToast());

        run(1000);
        // The end moves to about 3 s, giving a range of about 1 s.
        a.findViewById(R.id.frame_right).performClick();
        a.findViewById(R.id.tv_clip).performClick();
        run(1000);
        String saved = ((TextView) a.findViewById(R.id.tvClipVideoPath)).getText().toString();
        // Dropping %s from file_saved leaves the prefix; the substring below assumes %s is at the
        // end of the string.
        String prefix = a.getString(R.string.file_saved).replace("%s", "");
        assertTrue(saved, saved.startsWith(prefix));
        File out = new File(saved.substring(prefix.length()));
        // The extension is stripped, so the name starts with "C 1_" followed by the timestamp.
        assertTrue(out.getPath(), out.isFile() && out.getName().startsWith("C 1_"));
    }
}
