/*
 * Reads and writes the video view's player choice and decoder and audio switches in the app's
 * default shared preferences. Each accessor looks its key up from a string resource on every call,
 * so renaming a resource key makes the setting read its default again.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirolix.base.R;

/**
 * Player preferences of the ijk video view, kept in the default shared preferences under the
 * pref_key_* names. The player number follows the PlayerInfo.PV_PLAYER__ values (1 Android
 * player, 2 ijk, 3 Exo, 4 ijk for RTSP, 6 ijk with fixed options).
 */
public class Settings {
    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    public static final int PV_PLAYER__AndroidMediaPlayer = 1;
    public static final int PV_PLAYER__IjkMediaPlayer = 2;
    public static final int PV_PLAYER__IjkExoMediaPlayer = 3;
    public static final int PV_PLAYER__rtsp = 4;
    public static final int PV_PLAYER__IjkMediaPlayer_2 = 6;

    public Settings(Context context) {
        // Only the application context is kept, so a Settings made from an Activity does not hold
        // that Activity; every key string is resolved through it.
        mAppContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    public int getPlayer() {
        String key = mAppContext.getString(R.string.pref_key_player);
        // An unset preference yields 2, the ijk player; any other stored number is returned
        // unchanged, even one that matches none of the constants.
        return mSharedPreferences.getInt(key, PV_PLAYER__IjkMediaPlayer);
    }

    public void setPlayer(int player) {
        String key = mAppContext.getString(R.string.pref_key_player);
        // apply() writes to disk in the background, but the in-memory map changes at once, so a
        // following getPlayer already sees the new value.
        mSharedPreferences.edit().putInt(key, player).apply();
    }

    public boolean getUsingMediaCodec() {
        String key = mAppContext.getString(R.string.pref_key_using_media_codec);
        // These switches all default to false, so MediaCodec, OpenSL ES and the MediaDataSource
        // path stay off until a preference turns them on.
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getUsingMediaCodecAutoRotate() {
        String key = mAppContext.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getMediaCodecHandleResolutionChange() {
        String key = mAppContext.getString(R.string.pref_key_media_codec_handle_resolution_change);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getUsingOpenSLES() {
        String key = mAppContext.getString(R.string.pref_key_using_opensl_es);
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getUsingMediaDataSource() {
        String key = mAppContext.getString(R.string.pref_key_using_mediadatasource);
        return mSharedPreferences.getBoolean(key, false);
    }
}
