// Stand-in for libVLC's MediaPlayer: decodes and draws nothing. It keeps the media, the state
// (playing/paused/stopped), time, position, length and rate, advances time on a clock while
// playing, and reports VLC-style events to the listener on the main thread. The length is read
// from the file's or URL's container header (the ijkplayer stand-in's MediaProbe); unknown, it
// stays 0 until setLength gives it. A media that cannot be opened reports EncounteredError on play.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.MediaProbe;

public class MediaPlayer {

    public enum ScaleType {
        SURFACE_BEST_FIT,
        SURFACE_FIT_SCREEN,
        SURFACE_FILL,
        SURFACE_16_9,
        SURFACE_4_3,
        SURFACE_ORIGINAL
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        /**
         * These are numbered 1 to 17 here, but libVLC's constants have other values, from 0x100
         * up, so only the names match libVLC, not the numbers.
         */
        public static final int MediaChanged = 1;
        public static final int Opening = 2;
        public static final int Buffering = 3;
        public static final int Playing = 4;
        public static final int Paused = 5;
        public static final int Stopped = 6;
        public static final int EndReached = 7;
        public static final int EncounteredError = 8;
        public static final int TimeChanged = 9;
        public static final int PositionChanged = 10;
        public static final int SeekableChanged = 11;
        public static final int PausableChanged = 12;
        public static final int LengthChanged = 13;
        public static final int Vout = 14;
        public static final int ESAdded = 15;
        public static final int ESDeleted = 16;
        public static final int ESSelected = 17;

        public final int type;
        private final long mLongValue;
        private final float mFloatValue;

        Event(int type, long longValue, float floatValue) {
            this.type = type;
            this.mLongValue = longValue;
            this.mFloatValue = floatValue;
        }

        public float getBuffering() {
            return mFloatValue;
        }

        public long getTimeChanged() {
            return mLongValue;
        }

        public float getPositionChanged() {
            return mFloatValue;
        }

        public int getVoutCount() {
            return (int) mLongValue;
        }

        public long getLengthChanged() {
            return mLongValue;
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_ENDED = 4;
    private static final long TICK_MS = 250L;

    private final LibVLC mLibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IVLCVout mVout = new IVLCVout();
    private EventListener mListener;
    private Media mMedia;
    private VLCVideoLayout mVideoLayout;
    private ScaleType mScaleType = ScaleType.SURFACE_BEST_FIT;
    private String mAspectRatio;
    private float mScale;
    private float mRate = 1.0f;
    private int mState = STATE_IDLE;
    private long mLength = 0L;
    private boolean mOpenFailed;
    private long mTime = 0L;
    private float mPendingPosition = -1f;
    private long mLastTick;
    private boolean mReleased = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_PLAYING) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mTime += (long) ((now - mLastTick) * mRate);
            mLastTick = now;
            if (mLength > 0 && mTime >= mLength) {
                mTime = mLength;
                dispatch(Event.TimeChanged, mTime, 0f);
                dispatch(Event.PositionChanged, 0L, 1f);
                mState = STATE_ENDED;
                dispatch(Event.EndReached, 0L, 0f);
                return;
            }
            dispatch(Event.TimeChanged, mTime, 0f);
            dispatch(Event.PositionChanged, 0L, getPosition());
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        if (mReleased) {
            return;
        }
        stopClock();
        if (mMedia != null) {
            mMedia.release();
        }
        mMedia = media;
        if (media != null) {
            media.retain();
        }
        mState = STATE_IDLE;
        mTime = 0L;
        mPendingPosition = -1f;
        long length = readLength(media);
        mOpenFailed = length < 0;
        mLength = Math.max(0L, length);
        dispatch(Event.MediaChanged, 0L, 0f);
    }

    /** Stand-in only: gives the media length in ms when the file's own cannot be read. */
    public void setLength(long lengthMs) {
        mLength = Math.max(0L, lengthMs);
        dispatch(Event.LengthChanged, mLength, 0f);
    }

    public void play() {
        if (mReleased || mMedia == null || mState == STATE_PLAYING) {
            return;
        }
        if (mState == STATE_IDLE || mState == STATE_STOPPED || mState == STATE_ENDED) {
            mTime = 0L;
            dispatch(Event.Opening, 0L, 0f);
            if (mOpenFailed) {
                mState = STATE_STOPPED;
                dispatch(Event.EncounteredError, 0L, 0f);
                return;
            }
            dispatch(Event.Buffering, 0L, 100f);
            if (mLength > 0) {
                dispatch(Event.LengthChanged, mLength, 0f);
            }
            dispatch(Event.SeekableChanged, 1L, 0f);
            dispatch(Event.PausableChanged, 1L, 0f);
        }
        mState = STATE_PLAYING;
        if (mPendingPosition >= 0f && mLength > 0) {
            mTime = (long) (mPendingPosition * mLength);
            mPendingPosition = -1f;
        }
        dispatch(Event.Playing, 0L, 0f);
        if (mVideoLayout != null) {
            dispatch(Event.Vout, 1L, 0f);
        }
        mLastTick = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void pause() {
        if (mState != STATE_PLAYING) {
            return;
        }
        advanceClock();
        stopClock();
        mState = STATE_PAUSED;
        dispatch(Event.Paused, 0L, 0f);
    }

    public void stop() {
        if (mState == STATE_IDLE || mState == STATE_STOPPED) {
            return;
        }
        stopClock();
        mState = STATE_STOPPED;
        mTime = 0L;
        dispatch(Event.Stopped, 0L, 0f);
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public long getLength() {
        return mLength;
    }

    public long getTime() {
        advanceClock();
        return mTime;
    }

    /** Playback position as a fraction from 0 to 1; 0 while the length is unknown. */
    public float getPosition() {
        if (mLength <= 0) {
            return mPendingPosition >= 0f ? mPendingPosition : 0f;
        }
        return Math.min(1f, (float) mTime / mLength);
    }

    /** Seeks to a fraction (0..1) of the length; values outside are clamped. */
    public void setPosition(float position) {
        if (mMedia == null) {
            return;
        }
        float pos = Math.max(0f, Math.min(1f, position));
        if (mLength <= 0) {
            mPendingPosition = pos;
            return;
        }
        mTime = (long) (pos * mLength);
        mLastTick = SystemClock.uptimeMillis();
        if (mState == STATE_ENDED) {
            mState = STATE_PAUSED;
        }
        dispatch(Event.TimeChanged, mTime, 0f);
        dispatch(Event.PositionChanged, 0L, pos);
    }

    /** Seeks to a time in milliseconds, kept within the length when it is known. */
    public void setTime(long time) {
        if (mMedia == null) {
            return;
        }
        if (mLength <= 0) {
            mPendingPosition = -1f;
            mTime = Math.max(0L, time);
        } else {
            mTime = Math.max(0L, Math.min(mLength, time));
        }
        mLastTick = SystemClock.uptimeMillis();
        if (mState == STATE_ENDED) {
            mState = STATE_PAUSED;
        }
        dispatch(Event.TimeChanged, mTime, 0f);
        dispatch(Event.PositionChanged, 0L, getPosition());
    }

    public void setRate(float rate) {
        advanceClock();
        mRate = rate > 0f ? rate : 1.0f;
    }

    public float getRate() {
        return mRate;
    }

    public int getTitle() {
        return mMedia != null ? 0 : -1;
    }

    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean enableSubtitles,
            boolean useTextureView) {
        // Only keeps the layout and ignores the other arguments; libVLC's attachViews attaches the
        // layout's surfaces for video and subtitles, but here nothing is drawn.
        mVideoLayout = layout;
    }

    public void detachViews() {
        mVideoLayout = null;
    }

    public void setVideoScale(ScaleType type) {
        // Stored only and never applied to any output, unlike libVLC, which rescales the video;
        // setAspectRatio and setScale below are also stored only.
        mScaleType = type;
    }

    public ScaleType getVideoScale() {
        return mScaleType;
    }

    public void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void release() {
        stopClock();
        mHandler.removeCallbacksAndMessages(null);
        if (mMedia != null) {
            mMedia.release();
            mMedia = null;
        }
        mListener = null;
        mState = STATE_IDLE;
        mReleased = true;
    }

    private void advanceClock() {
        if (mState == STATE_PLAYING) {
            long now = SystemClock.uptimeMillis();
            mTime += (long) ((now - mLastTick) * mRate);
            mLastTick = now;
            if (mLength > 0 && mTime > mLength) {
                mTime = mLength;
            }
        }
    }

    private void stopClock() {
        mHandler.removeCallbacks(mTick);
    }

    private void dispatch(final int type, final long longValue, final float floatValue) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = mListener;
                if (listener != null) {
                    listener.onEvent(new Event(type, longValue, floatValue));
                }
            }
        });
    }

    /** Length in ms from the media's header, 0 when unknown, -1 when the media cannot be opened. */
    private static long readLength(Media media) {
        if (media == null || media.getLocation() == null) {
            return 0L;
        }
        try {
            return MediaProbe.probe(media.getLocation()).durationMs;
        } catch (IOException | RuntimeException e) {
            return -1L;
        }
    }
}
