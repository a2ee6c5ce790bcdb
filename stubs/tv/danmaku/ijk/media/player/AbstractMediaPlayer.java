// Stand-in for ijkplayer's player core (a video player is a device/renderer: nothing is decoded or drawn).
// It takes the data source, reads the duration and picture size from the container header when preparing
// (MediaProbe), reports prepared / info / seek / completion / error to the listeners on the main looper,
// and keeps the play position on the wall clock while playing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Unlike ijkplayer's AbstractMediaPlayer, which only holds the listeners and their notify helpers
 * for subclasses, this class runs the whole player itself. prepareAsync reads only the container
 * header, on a background thread, and reports back on the main looper. Position and completion
 * then follow the wall clock rather than decoded frames.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkStandIn";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private String mDataSource;
    private Context mContext;
    private Uri mContentUri;
    private IMediaDataSource mMediaDataSource;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;

    /** Bumped by reset/release so that a probe still running reports nothing afterwards. */
    private int mGeneration;
    private boolean mPrepared;
    private boolean mStartPending;
    private boolean mPlaying;
    private boolean mRenderingReported;
    private long mDurationMs;
    private int mVideoWidth;
    private int mVideoHeight;
    /** Position at mBaseRealtime; while playing the position runs on from there with the clock. */
    private long mBasePositionMs;
    private long mBaseRealtime;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mBasePositionMs = mDurationMs;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(AbstractMediaPlayer.this);
            }
        }
    };

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The holder and surface set here are only stored and nothing is ever drawn to them,
        // whereas the library renders decoded video onto them.
        mSurfaceHolder = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
        mContentUri = null;
        mMediaDataSource = null;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
        if ("content".equals(uri.getScheme())) {
            mContext = context;
            mContentUri = uri;
        }
    }

    @Override
    public void setDataSource(IMediaDataSource dataSource) {
        mMediaDataSource = dataSource;
        mDataSource = null;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    /** Whether the player may write its messages to the log. */
    protected boolean logEnabled() {
        return true;
    }

    /** Whether playback begins by itself once prepared (without a start() call). */
    protected boolean startOnPrepared() {
        return false;
    }

    @Override
    public void prepareAsync() {
        if (mDataSource == null && mMediaDataSource == null) {
            throw new IllegalStateException("prepareAsync called without a data source");
        }
        final int generation = ++mGeneration;
        final String path = mDataSource;
        final Context context = mContext;
        final Uri contentUri = mContentUri;
        final IMediaDataSource dataSource = mMediaDataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaProbe probe = null;
                IOException failure = null;
                try {
                    if (dataSource != null) {
                        probe = MediaProbe.probe(dataSource);
                    } else if (contentUri != null) {
                        probe = MediaProbe.probe(context, contentUri);
                    } else {
                        probe = MediaProbe.probe(path);
                    }
                } catch (IOException | RuntimeException e) {
                    failure = e instanceof IOException ? (IOException) e : new IOException(e);
                }
                final MediaProbe result = probe;
                final IOException error = failure;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (error != null) {
                            if (logEnabled()) {
                                Log.w(TAG, "cannot open " + path + ": " + error.getMessage());
                            }
                            notifyError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                        } else {
                            onPrepared(result);
                        }
                    }
                });
            }
        }, "IjkStandIn-prepare").start();
    }

    private void onPrepared(MediaProbe probe) {
        mPrepared = true;
        mDurationMs = probe.durationMs;
        mVideoWidth = probe.width;
        mVideoHeight = probe.height;
        mBasePositionMs = 0;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        if (mVideoWidth > 0 && mVideoHeight > 0 && mOnVideoSizeChangedListener != null) {
            // The sample aspect ratio passed here is always 1:1, where the library passes the
            // stream's own ratio.
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, mVideoWidth, mVideoHeight, 1, 1);
        }
        if (mStartPending || startOnPrepared()) {
            start();
        }
    }

    private void notifyError(int what, int extra) {
        mPrepared = false;
        mPlaying = false;
        mMainHandler.removeCallbacks(mCompletion);
        boolean handled = mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
        if (!handled && mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void start() {
        if (!mPrepared) {
            mStartPending = true;
            return;
        }
        mStartPending = false;
        if (mPlaying) {
            return;
        }
        if (mDurationMs > 0 && mBasePositionMs >= mDurationMs) {
            mBasePositionMs = 0; // start after completion plays again from the beginning
        }
        mPlaying = true;
        mBaseRealtime = SystemClock.elapsedRealtime();
        scheduleCompletion();
        if (!mRenderingReported) {
            mRenderingReported = true;
            // Rendering start is reported on the first start() after preparing, although no frame
            // is drawn; the library reports it when the first video frame is shown.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(AbstractMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    private void scheduleCompletion() {
        mMainHandler.removeCallbacks(mCompletion);
        if (mPlaying && mDurationMs > 0) {
            // Completion is a timer set for the time that remains, so with an unknown duration of
            // 0 playback never completes by itself; in the library, completion comes when the
            // decoder reaches the end of the stream.
            mMainHandler.postDelayed(mCompletion, Math.max(0, mDurationMs - mBasePositionMs));
        }
    }

    @Override
    public void pause() {
        mStartPending = false;
        if (mPlaying) {
            mBasePositionMs = getCurrentPosition();
            mPlaying = false;
            mMainHandler.removeCallbacks(mCompletion);
        }
    }

    @Override
    public void stop() {
        pause();
        mPrepared = false;
    }

    @Override
    public void seekTo(long msec) {
        long target = Math.max(0, msec);
        if (mDurationMs > 0) {
            target = Math.min(target, mDurationMs);
        }
        mBasePositionMs = target;
        mBaseRealtime = SystemClock.elapsedRealtime();
        scheduleCompletion();
        // The position moves at once and seek-complete follows on the next main-looper turn, but
        // nothing in the media is actually sought.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(AbstractMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mBasePositionMs;
        }
        // Example: with a base of 1000 ms and 2500 ms of clock time since start(), this gives
        // 3500, capped at the duration; the library reads its position from the decoder instead.
        long position = mBasePositionMs + (SystemClock.elapsedRealtime() - mBaseRealtime);
        return mDurationMs > 0 ? Math.min(position, mDurationMs) : position;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void reset() {
        mGeneration++;
        mMainHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mContext = null;
        mContentUri = null;
        mMediaDataSource = null;
        mPrepared = false;
        mStartPending = false;
        mPlaying = false;
        mRenderingReported = false;
        mDurationMs = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mBasePositionMs = 0;
    }

    @Override
    public void release() {
        reset();
        mSurfaceHolder = null;
        mSurface = null;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }
}
