/*
 * Declares the playback contract for a video backend: prepare a source, control play, pause, seek
 * and speed, report progress and length, then release.
 */
package com.belralix.library.player;

import android.content.Context;

public interface VideoPlayer {

    void initPlayer();

    void setupPlayer(Context context, String url);

    void pausePlayer();

    void startPlayer();

    void seekToPosition(long position);

    int getPlayerCurrentPosition();

    int getDuration();

    void releasePlayer();

    boolean isPlaying();

    void setPlaySpeed(float speed);

    void enableFramePreviewMode();

}
