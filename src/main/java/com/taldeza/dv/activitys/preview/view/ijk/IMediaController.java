/*
 * Playback-controller contract: show or hide the controls, optionally with a timeout, attach them
 * to an anchor view, and bind a MediaController.MediaPlayerControl.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.view.View;

import com.taldeza.dv.activitys.backplay.view.MediaController;

public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);

    void showOnce(View view);
}
