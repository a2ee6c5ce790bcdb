/*
 * Checks the About screen's app-upgrade flow against a local StandInUpdateServer. ApiUtils is
 * pointed at the server through a system property and the installed version name is faked. The
 * upgrade row is then clicked twice: first with nothing published for the package, then with a
 * newer build published. Background HTTP replies reach the UI only when the Robolectric main
 * looper is idled, so each step polls with short sleeps. tearDown clears the property and stops
 * the server so later tests never reach a closed port.
 */
package com.taldeza.dv.activitys.aboutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.update.StandInUpdateServer;

/** A "_test" build's About screen asks the update server for its package, ".test" added. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {
    private StandInUpdateServer server;

    @After
    public void tearDown() {
        System.clearProperty(ApiUtils.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void upgradeCheckReportsNoneThenFindsNewerVersion() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl() then reports the one actually
        // bound.
        server = StandInUpdateServer.start("127.0.0.1", 0, null);
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The screen is expected to show only the text after the first underscore, so
        // "20261214_1.0_test" appears as "1.0_test".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "20261214_1.0_test";
        Activity activity = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals("1.0_test", ((TextView) activity.findViewById(R.id.textClientVersion)).getText().toString());

        // Withdrawing the package makes the first check find nothing to offer, whatever the server
        // held at start.
        server.withdraw("com.taldeza.dv.test");
        activity.findViewById(R.id.layoutCheckUpgrade).performClick();
        String latest = activity.getString(R.string.the_latest_version);
        // At most 100 rounds of 50 ms (about 5 s) for the toast, which only appears after the
        // background request returns and the looper runs its reply.
        for (int i = 0; i < 100 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(latest, ShadowToast.getTextOfLatestToast());

        // 3 << 20 is 3,145,728 bytes, which the dialog must render as "3M". The text between
        // "desc=" and "enddesc" must surface as "Fixes.".
        server.publish("com.taldeza.dv.test", "2.0", 2, "desc=Fixes.enddesc", "dv-2.0.apk", new byte[3 << 20]);
        activity.findViewById(R.id.layoutCheckUpgrade).performClick();
        DialogFragment dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog is whichever DialogFragment the activity's fragment manager holds; null
            // means it has not been added yet and the loop keeps waiting.
            dialog = (DialogFragment) activity.getFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DialogFragment).findFirst().orElse(null);
        }
        String content = ((TextView) dialog.getDialog().findViewById(R.id.content)).getText().toString();
        assertTrue(content, content.contains("2.0") && content.contains("3M") && content.contains("Fixes."));
        // The whole request log is the failure message, so a wrong package name shows up directly.
        assertTrue(server.requests().toString(), server.requests().contains("GET /updateApp?package=com.taldeza.dv.test"));
    }
}
