/*
 * Robolectric tests for DbgPreferActivity. The first test opens the androidx preference screen,
 * picks a playback mode from the list dialog, and checks both the preference value and the stored
 * SharedPreferencesUtil value. The second writes a log line, opens the screen with the send-log
 * extra, and unzips the archive named in the shared intent to find that log. The third recreates
 * the activity and checks that the preference fragment is rebuilt.
 */
package com.taldeza.dv.activitys.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The debug screen: the playback mode picked there is the one stored for playback; send log shares the logs. */
@RunWith(RobolectricTestRunner.class)
public class DbgPreferActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playbackModePickedIsStored() {
        DbgPreferActivity activity = Robolectric.setupActivity(DbgPreferActivity.class);
        // Fragment transactions and preference inflation are posted to the main looper, so it is
        // drained before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference mode = ((PreferenceFragmentCompat) f).findPreference("back_play_model");
        // Before any pick the list shows 3, the same value used below as the read default.
        assertEquals("3", mode.getValue());
        mode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // androidx shows a ListPreference's choices in a DialogFragment under this fixed tag.
        DialogFragment pick = (DialogFragment) f.getFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((AlertDialog) pick.getDialog()).getListView();
        // Clicking the row at position 5, the sixth entry, must select the value "6".
        list.performItemClick(list.getChildAt(5), 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", mode.getValue());
        // The stored value is read with a default of 3; getting 6 proves the pick was written, not
        // just defaulted.
        assertEquals(6, (int) SharedPreferencesUtil.getPlayBackModel(app, 3));
    }

    @Test
    public void sendLogSharesTheZippedLogs() throws Exception {
        // The agreement flag and log initialisation come before the write, so the log file exists
        // when the screen zips the log folder.
        SharedPreferencesUtil.setAgreeXieyi(app, true);
        LogWriteFile.init(app);
        LogWriteFile.write("T", "factory test line", "logTest.txt");
        Intent open = new Intent(app, DbgPreferActivity.class)
                .putExtra(DbgPreferActivity.EXTRA_TYPE, DbgPreferActivity.EXTRA_TYPE_SEND_LOG);
        Robolectric.buildActivity(DbgPreferActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The started activity is a wrapper whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(
                new File(new File(LogWriteFile.getLogDir()).getParent(), zip.getLastPathSegment())))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        // endsWith is used because zip entry names may carry a folder prefix before logTest.txt.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.endsWith("logTest.txt")));
    }

    @Test
    public void turningThePhoneKeepsTheDebugScreen() {
        // rotating the phone on the debug screen rebuilds it instead of crashing
        ActivityController<DbgPreferActivity> screen = Robolectric.buildActivity(DbgPreferActivity.class).setup();
        // recreate runs the full destroy and create cycle, as a rotation does, and the fragment
        // must be found again afterwards.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = screen.get().getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(((PreferenceFragmentCompat) f).findPreference("back_play_model"));
    }
}
