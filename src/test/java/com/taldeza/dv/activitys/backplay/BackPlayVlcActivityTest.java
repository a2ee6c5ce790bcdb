/*
 * Robolectric tests that open BackPlayVlcActivity in transcode mode on a one-item file list and
 * read the result from the screen. Each test writes a recording with the shared mp4 helper and
 * puts it in GlobalData.param. It then starts the activity with start 0 and isTranscode true, and
 * lets the player run through the shared run helper. The first test checks the duration label and
 * the transcoded copy. The second makes the recording report an audio track and checks that the
 * success tip still appears.
 */
package com.taldeza.dv.activitys.backplay;

import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.mp4;
import static com.taldeza.dv.activitys.backplay.BackPlayIjkActivityTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.GlobalData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;

/** The VLC player as the album opens it to transcode a recording ("isTranscode"). */
@RunWith(RobolectricTestRunner.class)
public class BackPlayVlcActivityTest {
    /**
     * Each test gets a fresh folder, so the recording and any copy written next to it never leak
     * into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * After the run, the time label must show the clip length and the tips label must name an
     * existing copy of the file.
     */
    @Test
    public void transcodePlaysTheFileAndLeavesTheCopyNamedOnScreen() throws Exception {
        FileItem item = new FileItem();
        // The 40000 given to mp4 is expected back on screen as 00:40.
        item.setFileLocalPath(mp4(tmp.newFile("D.MP4"), 40000).getPath());
        item.setFileName("D.MP4");
        // The activity reads its playlist from this static list, and the start extra of 0 points
        // at its only entry.
        GlobalData.param = new ArrayList<>(java.util.Collections.singletonList(item));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackPlayVlcActivity.class)
                .putExtra("start", 0).putExtra("isTranscode", true);
        BackPlayVlcActivity a = Robolectric.buildActivity(BackPlayVlcActivity.class, intent).setup().get();
        // Playback and transcoding finish asynchronously, so the screen is read only after the
        // shared run helper has driven them.
        run(1500);

        assertEquals("00:40", ((TextView) a.findViewById(R.id.time)).getText().toString());
        String tips = ((TextView) a.findViewById(R.id.tips)).getText().toString();
        // Removing the placeholder leaves the fixed text of the success message. The startsWith
        // check below works only while the placeholder ends the format string.
        String prefix = a.getString(R.string.transcode_success).replace("%s", "");
        assertTrue(tips, tips.startsWith(prefix));
        // Whatever follows the fixed text is taken as the path of the copy.
        File copy = new File(tips.substring(prefix.length()));
        // The copy keeps the base name but with a lower-case extension: D.MP4 becomes D.mp4.
        assertTrue(copy.getPath(), copy.isFile() && copy.getName().equals("D.mp4"));
    }

    // A recording with sound: the user sees the transcode finish instead of waiting forever.
    @Test
    public void transcodeOfARecordingWithAudioReportsSuccess() throws Exception {
        FileItem item = new FileItem();
        item.setFileLocalPath(mp4(tmp.newFile("E.MP4"), 40000).getPath());
        item.setFileName("E.MP4");
        // The metadata shadow makes the retriever answer "yes" for this path when asked whether
        // the file has audio.
        ShadowMediaMetadataRetriever.addMetadata(item.getFileLocalPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        GlobalData.param = new ArrayList<>(java.util.Collections.singletonList(item));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackPlayVlcActivity.class)
                .putExtra("start", 0).putExtra("isTranscode", true);
        BackPlayVlcActivity a = Robolectric.buildActivity(BackPlayVlcActivity.class, intent).setup().get();
        run(1500);

        String tips = ((TextView) a.findViewById(R.id.tips)).getText().toString();
        assertTrue(tips, tips.startsWith(a.getString(R.string.transcode_success).replace("%s", "")));
    }
}
