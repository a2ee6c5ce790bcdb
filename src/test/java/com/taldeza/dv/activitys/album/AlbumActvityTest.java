/*
 * Covers the camera-card album (type 2) on top of AlbumScreens, which connects the StandInCamera
 * and drives menus and dialog screens. Tests check the grid rows for the card's three recordings
 * and the empty-card state. They also cover downloading chosen rows and then everything, deleting
 * a recording, and a download broken off partway. downloaded() searches the whole files tree for a
 * name, so the tests do not depend on which subfolder the app writes into.
 */
package com.taldeza.dv.activitys.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The camera's card in the album (type 2): listed, downloaded, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActvityTest extends AlbumScreens {

    /** Files under the app's download folders with this name. */
    private List<Path> downloaded(String name) throws Exception {
        // Files.walk keeps directory handles open until the stream is closed, hence
        // try-with-resources.
        try (Stream<Path> s = Files.walk(app.getFilesDir().toPath())) {
            return s.filter(p -> p.getFileName().toString().equals(name)).collect(Collectors.toList());
        }
    }

    @Test
    public void recordingsAreListedUnderTheirDateHeader() {
        open(2);
        // One date header followed by the three recordings, newest first.
        assertEquals(Arrays.asList("5/1 Wed 12:00", "12:02", "12:01", "12:00"), rows());
    }

    @Test
    public void anEmptyCardShowsTheEmptyState() {
        cam.card().deleteAll();
        open(2);
        assertEquals(Arrays.asList("No photos or videos"), rows());
    }

    @Test
    public void twoRecordingsArriveWholeAndSelectAllTakesOnlyTheRest() throws Exception {
        open(2);
        operate(R.id.ibdownload, "12:02", "12:01");
        // An empty action lets the download screen run by itself until it finishes.
        dialog(d -> { });
        for (String name : new String[] {"2024_05_01_120200_00", "2024_05_01_120100_00"}) {
            byte[] onCard = Files.readAllBytes(cam.card().at("norm", name + ".MP4").toPath());
            // The card holds .MP4 while the phone copy is .mp4. Up to 50 settles wait for it, and
            // the byte comparison shows the content arrived unchanged.
            for (int i = 0; i < 50 && downloaded(name + ".mp4").isEmpty(); i++) settle(20); // after transcoding
            assertArrayEquals(onCard, Files.readAllBytes(downloaded(name + ".mp4").get(0)));
        }
        assertEquals("Download finished: 2 of 2 succeeded", ShadowToast.getTextOfLatestToast());

        // With no row texts, operate presses select-all. The two recordings already on the phone
        // are skipped, so the toast carries no "2 of 2" count.
        operate(R.id.ibdownload); // all: only the one not yet on the phone
        dialog(d -> { });
        assertEquals("Download finished", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50 && downloaded("2024_05_01_120000_00.mp4").isEmpty(); i++) settle(20);
        assertEquals(1, downloaded("2024_05_01_120000_00.mp4").size());
        // The camera served the 12:02 file exactly once, so the select-all pass did not fetch it
        // again.
        assertEquals(1, cam.requests().stream().filter(r -> r.endsWith("/norm/2024_05_01_120200_00.MP4")).count());
    }

    @Test
    public void deletingARecordingRemovesItFromCardAndList() {
        open(2);
        operate(R.id.ibdelete, "12:00");
        // The first screen is the confirmation, answered with OK; the second is the deletion run,
        // left to finish on its own.
        dialog(d -> d.findViewById(R.id.btnDialogOK).performClick());
        dialog(d -> { });
        assertEquals(2, cam.card().list("norm").size());
        // Card listings use the form "sd//norm/<name>.MP4".
        assertFalse(cam.card().list("norm").contains("sd//norm/2024_05_01_120000_00.MP4"));
        assertEquals(Arrays.asList("5/1 Wed 12:00", "12:02", "12:01"), rows());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadBrokenOffMidwayLeavesNoFile() throws Exception {
        // Makes the camera break off downloads, here after 1000 bytes, as the "0 1000" in the
        // failure toast reflects.
        cam.cutDownloads(1000);
        open(2);
        operate(R.id.ibdownload, "12:02");
        dialog(d -> { });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed code 3 0 1000 "));
        // Neither case of the final name nor the .TMP partial file may remain after the failure.
        assertEquals(0, downloaded("2024_05_01_120200_00.MP4").size() + downloaded("2024_05_01_120200_00.mp4").size()
                + downloaded("2024_05_01_120200_00.MP4.TMP").size());
    }
}
