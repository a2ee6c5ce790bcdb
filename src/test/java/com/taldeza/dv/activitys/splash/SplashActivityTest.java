/*
 * Checks SplashActivity's agreement flow: a first start shows a dialog whose accept button stores
 * the agreement and opens DeviceManagerActivity and whose decline does neither, and a start after
 * agreeing opens the device list once the delay has run. getNextStartedActivity consumes intents,
 * so each check sees only what started since the last one.
 */
package com.taldeza.dv.activitys.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.prirolix.base.R;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The first start asks for the agreement; accepting stores it and opens the device list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first dialog fragment whose dialog is showing, or null.
     */
    private DialogFragment agreementDialog(SplashActivity splash) {
        for (Fragment f : splash.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
        }
        return null;
    }

    @Test
    public void firstStartAsksAndAcceptOpensDeviceList() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        DialogFragment dialog = agreementDialog(splash);
        assertNotNull(dialog);

        // The right button accepts; the main looper is then idled so posted work runs.
        dialog.getDialog().findViewById(R.id.rightBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SharedPreferencesUtil.isAgreeXieyi(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declineStoresNothingAndGoesNowhere() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The left button declines.
        agreementDialog(splash).getDialog().findViewById(R.id.leftBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SharedPreferencesUtil.isAgreeXieyi(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondStartGoesOnAfterTheDelay() {
        SharedPreferencesUtil.setAgreeXieyi(app, true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(agreementDialog(splash));
        // Nothing starts before the delay runs out.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 1200 ms of looper time passes the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        assertEquals(DeviceManagerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tickingAgainOrLeavingBeforeTheDelayOpensNoSecondScreen() {
        SharedPreferencesUtil.setAgreeXieyi(app, true);
        CheckBox box = Robolectric.setupActivity(SplashActivity.class).findViewById(R.id.checkBox);
        // Unticking and ticking again starts the next screen at once.
        box.setChecked(false);
        box.setChecked(true);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // A splash destroyed before its delay ends must start nothing afterwards.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
