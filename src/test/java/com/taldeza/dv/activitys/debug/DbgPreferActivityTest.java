package com.taldeza.dv.activitys.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug screen's preferences: the playback mode picked there is the one stored for playback. */
@RunWith(RobolectricTestRunner.class)
public class DbgPreferActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playbackModePickedIsStored() {
        DbgPreferActivity activity = Robolectric.setupActivity(DbgPreferActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        ListPreference mode = ((PreferenceFragmentCompat) f).findPreference("back_play_model");
        assertEquals("3", mode.getValue());
        mode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pick = (DialogFragment) f.getFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((AlertDialog) pick.getDialog()).getListView();
        list.performItemClick(list.getChildAt(5), 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6", mode.getValue());
        assertEquals(6, (int) SharedPreferencesUtil.getPlayBackModel(app, 3));
    }
}
