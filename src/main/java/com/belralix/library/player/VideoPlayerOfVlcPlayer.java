/*
 * Plays a local path or an HTTP address through libVLC into a VLCVideoLayout, behind the generic
 * VideoPlayer contract. The constructor builds the LibVLC instance and its MediaPlayer and
 * registers an event listener. setupPlayer then attaches the layout, loads the media and starts
 * playback. The listener logs player events and stores the position as a whole percentage in
 * currentProgress, which getPlayerCurrentPosition returns instead of a time. Control calls act
 * directly on the MediaPlayer, and releasePlayer frees the player and then LibVLC.
 */
package com.belralix.library.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoPlayerOfVlcPlayer implements VideoPlayer{
    private String TAG = "VideoPlayerOfVlcPlayer";

    private Context mContext;
    private MediaPlayer mMediaPlayer = null;
    private LibVLC mLibVLC = null;
    private VLCVideoLayout mVideoLayout;
    /**
     * Last reported position as a whole percentage from 0 to 100, written only by the event
     * listener; it stays 0 until the first PositionChanged event.
     */
    private int currentProgress = 0;/*当前播放进度*/

    /**
     * The layout and context are kept for setupPlayer. LibVLC is created with no options, and the
     * listener is registered here so it is in place before setupPlayer starts any playback.
     */
    public VideoPlayerOfVlcPlayer(VLCVideoLayout mVideoLayout,Context context) {
        this.mVideoLayout = mVideoLayout;
        this.mContext = context;
        ArrayList<String> options = new ArrayList<>();
        mLibVLC = new LibVLC(mContext, options);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        startPlayControlHandler();
    }

    @Override
    public void initPlayer() {


    }

    /**
     * Views are attached before the media is set, so frames render into mVideoLayout scaled to
     * best fit, and play() starts right after loading.
     */
    @Override
    public void setupPlayer(Context context, String path) {
        mMediaPlayer.attachViews(mVideoLayout, null, true, false);
        mMediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
        Media m;
        // The check looks for "http" anywhere in the string; a match takes the Uri constructor,
        // and any other value is opened as a file path.
        if (path.contains("http")) {//来自资源地址的视频
            Uri uri = Uri.parse(path);
            m = new Media(mLibVLC, uri);
        } else {
            m = new Media(mLibVLC, path);
        }
        mMediaPlayer.setMedia(m);
        // setMedia keeps its own reference to the media, so the local one is released at once
        // while the player goes on using it.
        m.release();
        mMediaPlayer.play();
    }

    @Override
    public void pausePlayer() {
        Log.d(TAG, "pausePlayer()");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void startPlayer() {
        Log.d(TAG, "pausePlayer()");
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    /**
     * Seeks to an absolute time in milliseconds, not a percentage like the value
     * getPlayerCurrentPosition returns.
     */
    @Override
    public void seekToPosition(long timeInMs) {
        Log.d(TAG, "seekToPosition() " + timeInMs);
        if (mMediaPlayer != null) {
            mMediaPlayer.setTime(timeInMs);
        }
    }

    /**
     * 获取当前播放进度
     * @return int 进度（百分比）
     */
    @Override
    public int getPlayerCurrentPosition() {
        // Returns the cached percentage without querying the player, e.g. 37 after a reported
        // position of 0.375.
        return currentProgress;
    }

    /**
     * 获取视频时长
     * @return int 时长（ms）
     */
    @Override
    public int getDuration() {
        // libVLC reports the length in milliseconds as a long, which is narrowed to int here.
        if (mMediaPlayer != null) {
            Log.d(TAG, "getDuration() " + (int) mMediaPlayer.getLength());
            return (int) mMediaPlayer.getLength();
        } else {
            Log.d(TAG, "getDuration()   0");
            return 0;
        }

    }

    /**
     * 设置播放放大倍速，暂不支持
     * @param speed 倍速
     */
    @Override
    public void setPlaySpeed(float speed) {
        Log.d(TAG, "setPlaySpeed() " + speed);
    }

    /**
     * 不支持该模式
     */
    @Override
    public void enableFramePreviewMode() {
        Log.d(TAG, "enableFramePreviewMode()");
    }

    @Override
    public void releasePlayer() {
        Log.d(TAG, "releasePlayer()");
        // Returns without touching LibVLC if no player exists; otherwise the player is released
        // before the LibVLC instance it was created from.
        if (mMediaPlayer == null) return;
        mMediaPlayer.release();
        mLibVLC.release();
    }

    @Override
    public boolean isPlaying() {
        Log.d(TAG, "isPlaying()");
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * The listener runs on each player event; only the PositionChanged branch changes state, and
     * every other branch just logs.
     */
    private void startPlayControlHandler() {
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                if (event.type == MediaPlayer.Event.Opening) {
                    Log.d(TAG, "VLC Opening");
                } else if (event.type == MediaPlayer.Event.Buffering) {
                    Log.d(TAG, "VLC Buffering：" + event.getBuffering());
                } else if (event.type == MediaPlayer.Event.Playing) {
                    Log.d(TAG, "VLC Playing");
                    Log.d(TAG, "mMediaPlayer.getTitle()：" + mMediaPlayer.getTitle());
                    Log.d(TAG, "mMediaPlayer.getLength()：" + mMediaPlayer.getLength());

                } else if (event.type == MediaPlayer.Event.EndReached) {
                    Log.d(TAG, "VLC 播放结束");
                } else if (event.type == MediaPlayer.Event.MediaChanged) {
                    Log.d(TAG, "VLC MediaChanged");
                } else if (event.type == MediaPlayer.Event.TimeChanged) {
                    Log.d(TAG, "VLC TimeChanged：" + event.getTimeChanged());
                } else if (event.type == MediaPlayer.Event.PositionChanged) {
                    // The position arrives as a fraction from 0.0 to 1.0; e.g. 0.4567 * 100 =
                    // 45.67, which the cast truncates to 45.
                    currentProgress = (int) (event.getPositionChanged() * 100);
                    Log.d(TAG, "VLC PositionChanged：" + currentProgress);
                } else if (event.type == MediaPlayer.Event.Stopped) {
                    Log.d(TAG, "VLC Stopped");
                } else if (event.type == MediaPlayer.Event.SeekableChanged) {
                    Log.d(TAG, "VLC SeekableChanged");
                } else if (event.type == MediaPlayer.Event.PausableChanged) {
                    Log.d(TAG, "VLC PausableChanged");
                } else if (event.type == MediaPlayer.Event.Vout) {
                    Log.d(TAG, "VLC Vout" + event.getVoutCount());
                } else if (event.type == MediaPlayer.Event.ESAdded) {
                    Log.d(TAG, "VLC ESAdded");
                } else if (event.type == MediaPlayer.Event.ESDeleted) {
                    Log.d(TAG, "VLC ESDeleted");
                } else if (event.type == MediaPlayer.Event.ESSelected) {
                    Log.d(TAG, "VLC ESSelected");
                } else if (event.type == MediaPlayer.Event.LengthChanged) {
                    // Integer division drops the sub-second part before logging, e.g. 125430 ms
                    // becomes 125 and is logged as 125000.
                    long lengthChanged = event.getLengthChanged() / 1000;
                    Log.d(TAG, "VLC LengthChanged " + (lengthChanged * 1000));
                } else if (event.type == MediaPlayer.Event.EncounteredError) {
                    Log.d(TAG, "VLC EncounteredError");
                }
            }
        });

    }
}
