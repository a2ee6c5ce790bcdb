/*
 * Checks which map implementation MapManager.init picks from the stored map selection, and what
 * the shared MyMapView shows for each. JUnit builds a new instance per test, so every test gets a
 * fresh activity and view from the field initialisers, while the MapManager singleton is released
 * after each one.
 */
package com.prirolix.mapoper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.prirolix.mapoper.activity.OfflineMapActivityGoogle;
import com.prirolix.mapoper.activity.TripBackPlayActivity;
import com.prirolix.mapoper.activity.offlinemap.OfflineMapActivity;
import com.prirolix.mapoper.map.gaud.MapOperGaud;
import com.prirolix.mapoper.map.google.MapOperGoogle;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map setting picks AMap (1) or Google (3), as the players pass it to MapManager.init. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTypeTest {

    private final MapManager maps = MapManager.getInstance();
    private final TripBackPlayActivity activity = Robolectric.setupActivity(TripBackPlayActivity.class);
    private final MyMapView view = new MyMapView(activity);
    /**
     * A one-slot box the lambda can write into; it stays null until the ready callback runs, so
     * null means the callback never ran and false means it reported failure.
     */
    private final Boolean[] ready = new Boolean[1];

    private void init() {
        maps.setOnMapReadyCallback(ok -> ready[0] = ok);
        // The map type comes from the saved setting, so a test that sets nothing gets the
        // setting's default, which the first test sees as Google.
        maps.init(view, new DashboardView(activity), activity, SharedPreferencesUtil.getMapSelect(activity), 1, 2);
    }

    private String offlineScreen() {
        view.getOfflineMap().performClick();
        // Reads the intent the click started from Robolectric's record instead of launching that
        // screen.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void tearDown() {
        maps.release();
    }

    @Test
    public void outsideChinaTheSettingGivesGoogleMaps() {
        init();
        assertTrue(maps.getMapOper() instanceof MapOperGoogle);
        assertEquals(View.GONE, view.getToggleContent().getVisibility());
        assertNull(ready[0]); // Google's map never becomes ready here
        assertEquals(OfflineMapActivityGoogle.class.getName(), offlineScreen());
    }

    @Test
    public void settingOneGivesAMapReadyAtOnceAndItsToggleSwitchesToGoogle() {
        SharedPreferencesUtil.setMapSelect(activity, 1);
        init();
        assertTrue(maps.getMapOper() instanceof MapOperGaud);
        assertEquals(View.VISIBLE, view.getToggleContent().getVisibility());
        assertTrue(ready[0]);
        assertEquals(OfflineMapActivity.class.getName(), offlineScreen());

        // The toggle is shown only for AMap; one click must move both the manager and the view to
        // type 3.
        view.getMapToggle().performClick();
        assertEquals(3, maps.getCurrentMapType());
        assertEquals(3, view.getCurrentMapType());
        assertTrue(maps.getMapOper() instanceof MapOperGoogle);
    }
}
