/*
 * Set on MediaController through setOnPlayListener, which calls these methods as playback changes.
 */
package com.taldeza.dv.activitys.backplay.iface;

/**
 * Playback events of the media controller: the play/pause button, the end of the clip, and the
 * play position (ms) while playing.
 */
public interface IPlayListener {
    void play();

    void pause();

    void playEnd();

    void playProgress(long time);
}
