/*
 * Tests the phone settings screen, a PreferenceFragment that AppPreferActivity places in
 * android.R.id.content. open() builds a fresh activity each time, so values read back come from
 * SharedPreferencesUtil storage, not from the previous fragment. One test changes the decode and
 * GPS list choices through their change listeners and reopens the screen. The other stores a map
 * choice and checks which offline-map entry remains. It then clicks that entry without the
 * phone-state permission.
 */
package com.taldeza.dv.activitys.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone-side settings: choices stored through SharedPreferencesUtil, entries chosen by stored settings. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PreferenceFragment open() {
        AppPreferActivity activity = Robolectric.buildActivity(AppPreferActivity.class).setup().get();
        // Idling commits the fragment transaction so findFragmentById finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void decodeAndGpsChoicesAreStoredAndShownAgain() {
        PreferenceFragment settings = open();
        ListPreference decode = (ListPreference) settings.findPreference("decode_model");
        ListPreference gps = (ListPreference) settings.findPreference("gps_model_list");
        // Values shown with nothing stored: decode "1", GPS "2".
        assertEquals("1", decode.getValue());
        assertEquals("2", gps.getValue());

        // what the list dialogs do with a pick
        decode.getOnPreferenceChangeListener().onPreferenceChange(decode, "0");
        gps.getOnPreferenceChangeListener().onPreferenceChange(gps, "1");
        // The pick "0" is stored as decode model 0, and GPS pick "1" turns GPS mode on.
        assertEquals(0, (int) SharedPreferencesUtil.getDecodeModel(app));
        assertTrue(SharedPreferencesUtil.isGpsModel(app));

        // Reopening reads the stored values back into the lists.
        settings = open();
        assertEquals("0", ((ListPreference) settings.findPreference("decode_model")).getValue());
        assertEquals("1", ((ListPreference) settings.findPreference("gps_model_list")).getValue());
    }

    @Test
    public void storedMapChoicePicksTheOfflineMapEntry() {
        assertNotNull(open().findPreference("offline_map_google"));

        // Map choice 1 removes the Google offline-map entry and leaves the gaud one.
        SharedPreferencesUtil.setMapSelect(app, 1);
        PreferenceFragment settings = open();
        assertNull(settings.findPreference("offline_map_google"));
        Preference gaode = settings.findPreference("offline_map_gaud");
        // connect help is off in this build
        assertNull(settings.findPreference("connected_help"));

        // without the phone-state permission the offline map asks for it in system settings
        gaode.getOnPreferenceClickListener().onPreferenceClick(gaode);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the permission prompt is a GoSystemWififrag among the fragment manager's
        // fragments.
        assertTrue(settings.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GoSystemWififrag));
    }
}
