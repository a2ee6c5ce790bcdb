/*
 * Covers the phone album (type 1) using files first downloaded from the card album by
 * downloadTwo(). One test deletes a local recording and checks both the grid and the files on
 * disk. The other shares a recording and inspects the chooser intent. localFiles() and collect()
 * gather every .mp4 below the app's files directory to count what is on the phone.
 */
package com.taldeza.dv.activitys.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The phone album (type 1): what was downloaded from the card, deleted and shared from the phone. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhoneTest extends AlbumScreens {

    /** Two recordings downloaded from the card album, then the phone album opened. */
    private void downloadTwo() {
        open(2);
        operate(R.id.ibdownload, "12:02", "12:01");
        dialog(d -> { });
        // Closes the card album before the phone album opens; afterwards album refers to the new
        // controller.
        album.pause().stop().destroy();
        open(1);
    }

    @Test
    public void deletingOnThePhoneRemovesTheFile() {
        downloadTwo();
        assertEquals(Arrays.asList("5/1 Wed 12:00", "12:02", "12:01"), rows());
        // Counting before and after, rather than fixing a number, keeps the check independent of
        // other .mp4 files under the folder.
        File[] before = localFiles();
        operate(R.id.ibdelete, "12:01");
        dialog(d -> d.findViewById(R.id.btnDialogOK).performClick());
        assertEquals(Arrays.asList("5/1 Wed 12:00", "12:02"), rows());
        assertEquals(before.length - 1, localFiles().length);
        // No file for the deleted 12:01 recording may remain, whatever suffix it got.
        for (File f : localFiles()) assertFalse(f.getName().startsWith("2024_05_01_120100"));
    }

    @Test
    public void shareHandsTheFileToAnotherApp() {
        // The agreement flag is stored before the screens open, with the share path run while it
        // is on.
        SharedPreferencesUtil.setAgreeXieyi(app, true);
        downloadTwo();
        operate(R.id.ibshare, "12:02");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as EXTRA_INTENT; its EXTRA_STREAM is the
        // file Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.toString(), file.toString().endsWith("/2024_05_01_120200_00.mp4"));
    }

    private File[] localFiles() {
        java.util.List<File> out = new java.util.ArrayList<>();
        collect(app.getFilesDir(), out);
        return out.toArray(new File[0]);
    }

    private static void collect(File dir, java.util.List<File> out) {
        File[] list = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error; that is treated as empty.
        if (list == null) return;
        for (File f : list) {
            // Lower-casing makes both .MP4 and .mp4 count.
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().toLowerCase().endsWith(".mp4")) out.add(f);
        }
    }
}
