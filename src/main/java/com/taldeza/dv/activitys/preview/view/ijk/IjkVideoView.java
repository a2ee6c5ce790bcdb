/*
 * Plays a video file or camera stream inside a FrameLayout and tracks two states: mCurrentState,
 * what the player has reached, and mTargetState, what callers asked for. setVideoPath builds the
 * Uri, then openVideo creates a fresh player, hands it the current surface and prepares it
 * asynchronously. mPreparedListener then carries out any seek or start that was requested early.
 * The picture child's surface callbacks feed bindSurface, so the player and the surface may arrive
 * in either order. Player events update these states and the optional HUD table before the
 * caller's listeners run.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.taldeza.dv.activitys.backplay.view.MediaController;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view around an ijkplayer IMediaPlayer. The player type and its options come from
 * Settings when a path is set; the picture goes to a SurfaceView or TextureView child (see
 * toggleRender). The listeners set here are told after the view has updated its own state, and
 * an attached media controller is driven through MediaController.MediaPlayerControl.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as ready for
     * direct player calls.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    /**
     * The order toggleRender cycles through. mRenderIndex indexes it and starts at 0, so a new
     * view renders through a SurfaceView.
     */
    private static final int[] ALL_RENDERS = {RENDER_SURFACE_VIEW, RENDER_TEXTURE_VIEW};

    private Uri mUri;
    private int mCurrentState = STATE_IDLE;
    /**
     * start or pause called before the player is prepared only sets this field. onPrepared calls
     * start when it holds STATE_PLAYING.
     */
    private int mTargetState = STATE_IDLE;
    private IMediaPlayer mMediaPlayer;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * A seek in ms that waits for prepared. The value 0 means none, so a request to seek to 0
     * before prepared is not replayed.
     */
    private int mSeekWhenPrepared;

    private Settings mSettings;
    private IMediaController mMediaController;
    private TableLayout mHudView;

    private int mRenderIndex = 0;
    private View mRenderView;
    /**
     * bindSurface is only ever given a holder, a Surface or neither, so at most one of these two
     * is set: the holder for a SurfaceView, the Surface for a TextureView.
     */
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        mSettings = new Settings(context);
        // Runs after super() returns, by which time field initializers such as mSHCallback have
        // run, so setRender can register them.
        setRender(ALL_RENDERS[mRenderIndex]);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    // -------------------------------------------------------------------------------------------
    // render

    /** Switches to the next render view (surface view, texture view) and returns its type. */
    public int toggleRender() {
        // Example: from index 0 (surface view) the next index is (0 + 1) % 2 = 1, the texture
        // view; from 1 it wraps back to 0.
        mRenderIndex = (mRenderIndex + 1) % ALL_RENDERS.length;
        int render = ALL_RENDERS[mRenderIndex];
        setRender(render);
        return render;
    }

    private void setRender(int render) {
        if (mRenderView != null) {
            // Detaches the player from the old surface and releases a TextureView Surface before
            // the old view is removed. The new view's surface reaches the player later through its
            // own callback.
            bindSurface(null, null);
            removeView(mRenderView);
            mRenderView = null;
        }
        if (render == RENDER_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(mSurfaceTextureListener);
            mRenderView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(mSHCallback);
            mRenderView = surfaceView;
        }
        // Index 0 places the picture below any other children of this layout.
        addView(mRenderView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Records the current surface and gives it to the player, if there is one. A holder goes
     * through setDisplay; anything else, including null, goes through setSurface. The previous
     * Surface is released only when a different one replaces it, so openVideo rebinding the same
     * mSurface keeps it alive.
     */
    private void bindSurface(SurfaceHolder holder, Surface surface) {
        mSurfaceHolder = holder;
        if (mSurface != null && mSurface != surface) {
            mSurface.release();
        }
        mSurface = surface;
        if (mMediaPlayer != null) {
            if (holder != null) {
                mMediaPlayer.setDisplay(holder);
            } else {
                mMediaPlayer.setSurface(surface);
            }
        }
    }

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A player opened before the SurfaceView was ready gets its display here.
            bindSurface(holder, null);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player goes on without a picture (background play) until stopBackgroundPlay.
            bindSurface(null, null);
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    // bindSurface owns this new Surface and releases it when it is replaced or the
                    // texture is destroyed.
                    bindSurface(null, new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    bindSurface(null, null);
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            };

    // -------------------------------------------------------------------------------------------
    // source and player

    /** A camera file's http URL goes to the camera's address setting (GlobalData.toCamera). */
    public void setVideoPath(String path) {
        // Example: a plain path such as /sdcard/a.mp4 parses to a Uri with no scheme. Any seek
        // left pending from the previous source is dropped.
        mUri = Uri.parse(path.startsWith("http") ? GlobalData.toCamera(path) : path);
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Drops any previous player but keeps mTargetState, so a start() made earlier still starts
        // the new source once it is prepared.
        release(false);
        try {
            // The listeners are attached before the data source and prepareAsync, so events raised
            // during preparation reach them.
            mMediaPlayer = createPlayer(mSettings.getPlayer());
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            String scheme = mUri.getScheme();
            // When the settings ask for it, file-backed sources on an ijk player are read through
            // FileMediaDataSource. A null scheme means a bare path.
            if (mSettings.getUsingMediaDataSource() && mMediaPlayer instanceof IjkMediaPlayer
                    && (scheme == null || "file".equalsIgnoreCase(scheme))) {
                mMediaPlayer.setDataSource(new FileMediaDataSource(new File(mUri.getPath())));
            } else if (scheme == null) {
                mMediaPlayer.setDataSource(mUri.getPath());
            } else {
                // the camera's stream through the camera address setting (dv.camera.address)
                mMediaPlayer.setDataSource(getContext(), Uri.parse(GlobalData.toCamera(mUri.toString())));
            }
            // Passes along a surface that already exists; if there is none yet, the surface
            // callbacks supply it when it arrives.
            bindSurface(mSurfaceHolder, mSurface);
            mMediaPlayer.prepareAsync();
            // Set after prepareAsync returns; mPreparedListener moves the state on from here.
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException e) {
            LogHelper.e(TAG, "Unable to open content: " + mUri + " " + e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        updateHud();
    }

    /**
     * Player by type (PlayerInfo.PV_PLAYER__*): 1 the Android player, 4 ijk with the RTSP options
     * (the Eeasytech ones on an Eeasytech device), 6 ijk with the fixed options, other types ijk
     * with the options of the settings. There is no Exo player in the build, so 3 takes the
     * Android player too.
     */
    private IMediaPlayer createPlayer(int playerType) {
        switch (playerType) {
            case Settings.PV_PLAYER__AndroidMediaPlayer:
            case Settings.PV_PLAYER__IjkExoMediaPlayer:
                return new AndroidMediaPlayer();
            case Settings.PV_PLAYER__rtsp: {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                if (isEeasytechDevice()) {
                    IJKOption.setEeasytechRtspOption(ijkMediaPlayer, mSettings, getContext());
                } else {
                    IJKOption.setRtspOption(ijkMediaPlayer, mSettings, getContext());
                }
                return ijkMediaPlayer;
            }
            case Settings.PV_PLAYER__IjkMediaPlayer_2: {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                IJKOption.setIjkOption(ijkMediaPlayer);
                return ijkMediaPlayer;
            }
            default: {
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                // The log level is set through a static call, so it applies to the ijk library as
                // a whole. Hardware decoding and OpenSL ES audio then follow the settings.
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
                if (mSettings.getUsingMediaCodec()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                            mSettings.getUsingMediaCodecAutoRotate() ? 1 : 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-handle-resolution-change",
                            mSettings.getMediaCodecHandleResolutionChange() ? 1 : 0);
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                }
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles",
                        mSettings.getUsingOpenSLES() ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                        IjkMediaPlayer.SDL_FCC_RV32);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                // start-on-prepared 0 stops the player from starting on its own, so mTargetState
                // and start() decide when playback begins.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                return ijkMediaPlayer;
            }
        }
    }

    private static boolean isEeasytechDevice() {
        // Compares the camera's current device protocol name. GlobalData.CAMERA_DEVICE and its
        // protocol must be set before a player of this type is built.
        return "eeasytechDvr".equals(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // A player that starts on prepared by its options is playing from here on.
            mCurrentState = mp.isPlaying() ? STATE_PLAYING : STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // The caller's listener runs before the pending seek and start, so it sees the freshly
            // prepared player and may still call seekTo or start itself.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // Example: seekTo(30000) made while preparing stored 30000. Here seekTo finds the view
            // in playback state, applies the seek and clears the stored value.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            // Starts only if a caller asked for it; with setVideoPath alone the video stays
            // prepared.
            if (mTargetState == STATE_PLAYING) {
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
            updateHud();
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    updateHud();
                    requestLayout();
                }
            };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.show(0);
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogHelper.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled. With the Android player, a false result
            // would also fire the completion listener.
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            // Always reports the info as handled, whatever the caller's listener returns.
            return true;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Both states go to idle, so a later start() only records the request until a new path is
     * opened and prepared.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /** Releases the player; with cleartargetstate a pending start is forgotten too. */
    public void release(boolean cleartargetstate) {
        // Nothing changes when no player exists. reset comes before release.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /** Ends playback that went on after the picture's surface was gone. */
    public void stopBackgroundPlay() {
        // Acts only when no surface of either kind is bound, which is the case after the picture's
        // view lost its surface while the player kept running.
        if (mSurfaceHolder == null && mSurface == null && mMediaPlayer != null) {
            release(true);
        }
    }

    // -------------------------------------------------------------------------------------------
    // media controller

    public void setMediaController(IMediaController controller) {
        // Hides the outgoing controller so it does not stay on screen once replaced.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Also called from openVideo, because the wiring needs a player; a controller set before any
     * source waits until then. It is enabled only when playback is ready, and mPreparedListener
     * enables it later.
     */
    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once playback is ready, a touch-down toggles the controller's visibility.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
            return true;
        }
        // While a controller is set, every other touch is consumed here too; without one, the
        // default handling runs.
        return mMediaController != null || super.onTouchEvent(ev);
    }

    // -------------------------------------------------------------------------------------------
    // MediaPlayerControl

    @Override
    public void start() {
        // Before the player is prepared, only the request is recorded and onPrepared carries it
        // out.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // The player is touched only while it is playing, but the target becomes PAUSED either
        // way, which cancels a start still waiting for prepared.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /** Duration in ms; 0 before prepared. */
    @Override
    public int getDuration() {
        // The player reports a long that is cast to int; this fits up to Integer.MAX_VALUE ms,
        // about 24.8 days.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
            // After a seek the player is no longer at its end, so a completed state counts as
            // paused.
            if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
                mCurrentState = STATE_PAUSED;
            }
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Guards every direct player call from the controller side.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * Set by the last prepared or size-change event; 0 x 0 before either.
     */
    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public int getmVideoHeight() {
        return mVideoHeight;
    }

    // -------------------------------------------------------------------------------------------
    // hud

    /** Table that shows the player, the source, the picture size and the length. */
    public void setHudView(TableLayout tableLayout) {
        mHudView = tableLayout;
        updateHud();
    }

    /**
     * Rebuilds the table from scratch on each call. Length shows 0 ms until prepared, because
     * getDuration returns 0 until then.
     */
    private void updateHud() {
        if (mHudView == null) {
            return;
        }
        mHudView.removeAllViews();
        addHudRow("Player", mMediaPlayer == null ? "-" : mMediaPlayer.getClass().getSimpleName());
        addHudRow("Media", mUri == null ? "-" : mUri.toString());
        addHudRow("Resolution", String.format(Locale.US, "%d x %d", mVideoWidth, mVideoHeight));
        addHudRow("Length", String.format(Locale.US, "%d ms", getDuration()));
    }

    private void addHudRow(String name, String value) {
        TableRow row = new TableRow(getContext());
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        TextView valueView = new TextView(getContext());
        valueView.setText(value);
        // A 16 px gap between the name column and the value column.
        valueView.setPadding(16, 0, 0, 0);
        row.addView(nameView);
        row.addView(valueView);
        mHudView.addView(row);
    }
}
