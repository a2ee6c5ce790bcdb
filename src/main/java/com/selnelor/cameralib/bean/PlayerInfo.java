/*
 * Carries player choices for HTTP and local playback: a default player code and an array of
 * allowed codes for each, with player codes defined as constants 1 to 6.
 */
package com.selnelor.cameralib.bean;

public class PlayerInfo {
    public static final int PV_PLAYER__AndroidMediaPlayer = 1;
    public static final int PV_PLAYER__IjkExoMediaPlayer = 3;
    public static final int PV_PLAYER__IjkMediaPlayer = 2;
    public static final int PV_PLAYER__IjkMediaPlayer_2 = 6;
    public static final int PV_PLAYER__rtsp = 4;
    public static final int PV_PLAYER__vlc = 5;
    /**
     * Starts at 0, which matches none of the PV_PLAYER__ codes, until a setter stores one.
     */
    private int defultHttpPlayer = 0;
    /**
     * Null until setHttpRange is called; the getter hands back the stored array itself.
     */
    private int[] httpRange;

    private int defultLocalPlayer = 0;
    private int[] localRange;


    public int getDefultHttpPlayer() {
        return defultHttpPlayer;
    }

    public int[] getHttpRange() {
        return httpRange;
    }

    public int getDefultLocalPlayer() {
        return defultLocalPlayer;
    }

    public int[] getLocalRange() {
        return localRange;
    }

    public void setDefultHttpPlayer(int defultHttpPlayer) {
        this.defultHttpPlayer = defultHttpPlayer;
    }

    public void setHttpRange(int[] httpRange) {
        this.httpRange = httpRange;
    }

    public void setDefultLocalPlayer(int defultLocalPlayer) {
        this.defultLocalPlayer = defultLocalPlayer;
    }

    public void setLocalRange(int[] localRange) {
        this.localRange = localRange;
    }
}
