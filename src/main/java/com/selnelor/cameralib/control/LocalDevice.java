/*
 * Copies four user preferences from the app's default SharedPreferences into the public Prefer
 * object, which callers read after calling loadLocalPreferences.
 */
package com.selnelor.cameralib.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnelor.cameralib.struct.Prefer;

public class LocalDevice {

    // 本地设置的标准
    public Prefer prefer = new Prefer();

    public void loadLocalPreferences(Context pContext){
        SharedPreferences shP = PreferenceManager.getDefaultSharedPreferences(pContext);
        // Each getter returns its second argument when the key was never saved, so an empty store
        // gives 1080P, Small, Small and sound on.
        prefer.photoResolution = shP.getString("photo_resolution", "1080P");
        prefer.downloadVideo = shP.getString("download_video", "Small");
        prefer.previewVideo = shP.getString("preview_video", "Small");
        prefer.soundPrompt = shP.getBoolean("sound_prompt", true);
    }
}
