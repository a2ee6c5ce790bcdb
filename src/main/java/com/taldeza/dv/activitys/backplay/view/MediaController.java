/*
 * Self-contained playback control bar, built from the OEM's controller layout and driven by a
 * MediaPlayerControl. Two main-thread runnables carry its behaviour: mShowProgress reposts itself
 * every 500 ms while polling is on and a player is set, and mFadeOut hides the bar after a
 * timeout. setAnchorView must come before show has any effect, and setMediaPlayer starts polling.
 * Detaching from the window stops both runnables, and attaching starts polling again. All
 * listeners are optional and may be set in any order.
 */
package com.taldeza.dv.activitys.backplay.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.taldeza.dv.activitys.backplay.iface.IPlayListener;

import java.util.Locale;

/**
 * Playback controls of the back-play screen: play/pause, previous/next, a seek bar with the
 * current time and the duration, full screen and the landscape GPS-view toggle. It sits inside
 * its anchor view (the video view), at the bottom. While a player is set it polls the position
 * every 500 ms, keeps the seek bar and times current, and reports progress and the end of the
 * clip to the IPlayListener, shown or not.
 */
public class MediaController extends FrameLayout {
    private static final String TAG = "MediaController";
    /**
     * Default time in ms that the bar stays visible after show, a tap, a button press or a
     * finished seek.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Poll period of mShowProgress, in ms.
     */
    private static final int PROGRESS_INTERVAL = 500;
    /** The seek bar runs from 0 to this value over the clip. */
    private static final int PROGRESS_MAX = 1000;

    private MediaPlayerControl mPlayer;
    private View mAnchor;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    private ImageView mPauseButton, mPrevButton, mNextButton, mFullScreenButton;
    private View mGpsViewButton;
    private boolean mShowing;
    /**
     * True while the user drags the seek bar; progress updates and reports pause so the thumb is
     * not pulled back under the finger.
     */
    private boolean mDragging;
    /**
     * Set once the clip is found at its end while stopped, so playEnd fires once per end; play,
     * seek, a new player or a replay clear it.
     */
    private boolean mPlayEnd;
    /**
     * Whether mShowProgress is scheduled; it prevents a second post, which would double the poll
     * rate.
     */
    private boolean mPolling;
    /**
     * Lets the screen switch the back listener off without removing it.
     */
    private boolean mIsBackListener = true;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mCurrentPlayer;

    private View.OnClickListener mNextListener, mPrevListener;
    private View.OnClickListener mBackListener, mRePlayListener;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private ControlShowHideChange mControlShowHideChange;
    private IPlayListener mPlayListener;

    /**
     * Handler on the main looper, so both runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MediaController(Context context) {
        super(context);
        // With attachToRoot true, the layout's views become children of this FrameLayout, which is
        // why findViewById works right after.
        LayoutInflater.from(context).inflate(GlobalOem.oem.getLayoutId().media_controller(), this, true);
        initControllerView();
        // Hidden until show; mShowing starts false to match.
        setVisibility(View.GONE);
    }

    private void initControllerView() {
        mPauseButton = (ImageView) findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(mPauseListener);
        }
        mPrevButton = (ImageView) findViewById(R.id.prev);
        mNextButton = (ImageView) findViewById(R.id.next);
        // Prev and next start disabled because no listeners are set yet; setPrevNextListeners
        // enables them.
        installPrevNextListeners();
        mFullScreenButton = (ImageView) findViewById(R.id.full_screen);
        mGpsViewButton = findViewById(R.id.gpsViewToggleLand);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            // The seek bar works in thousandths of the clip: for a 90 000 ms clip, progress 500
            // means 45 000 ms.
            mProgress.setMax(PROGRESS_MAX);
            mProgress.setOnSeekBarChangeListener(mSeekListener);
        }
        mEndTime = (TextView) findViewById(R.id.time_total);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        updateGpsViewButton();
    }

    /** Puts the controls inside the anchor (or beside it, in its parent), along the bottom. */
    public void setAnchorView(View view) {
        // Removing the bar from any old parent first lets it move to a new anchor, since addView
        // rejects a child that already has a parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mAnchor = view;
        if (view == null) {
            return;
        }
        // A ViewGroup anchor hosts the bar itself, and any other view places it in its parent as a
        // sibling; with neither, the bar stays unattached.
        ViewGroup host = view instanceof ViewGroup ? (ViewGroup) view
                : (view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null);
        if (host == null) {
            return;
        }
        ViewGroup.LayoutParams lp;
        // Only a FrameLayout host gets bottom gravity; other hosts place the bar by their own
        // rules.
        if (host instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        host.addView(this, lp);
        // Keeps the bar's visibility in step with mShowing across a re-anchor.
        setVisibility(mShowing ? View.VISIBLE : View.GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // A new player starts with no end seen, so its own end gets reported.
        mPlayEnd = false;
        updatePausePlay();
        // Polling starts here even while the bar is detached; detaching stops it, and a later
        // attach restarts it.
        startPolling();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /** Shows the controls; they hide again after timeout ms, or stay with a timeout of 0. */
    public void show(int timeout) {
        // Nothing is shown without an anchor, but the play icon and the fade-out timer are still
        // updated.
        if (!mShowing && mAnchor != null) {
            // The views are refreshed before the bar appears, so it never shows stale times.
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            setVisibility(View.VISIBLE);
            mShowing = true;
            if (mControlShowHideChange != null) {
                mControlShowHideChange.show();
            }
        }
        updatePausePlay();
        // Any pending fade-out is removed, so each show restarts the timer: show(3000) called one
        // second before a fade moves it three seconds later.
        mHandler.removeCallbacks(mFadeOut);
        // A timeout of 0 keeps the bar up until hide is called, as happens after the clip ends.
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mShowing) {
            mHandler.removeCallbacks(mFadeOut);
            setVisibility(View.GONE);
            mShowing = false;
            if (mControlShowHideChange != null) {
                mControlShowHideChange.hide();
            }
        }
    }

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            // Clearing mPolling when no player is set lets startPolling post again once a player
            // arrives.
            if (!mPolling || mPlayer == null) {
                mPolling = false;
                return;
            }
            int position = setProgress();
            int duration = mPlayer.getDuration();
            // Any poll that finds the player playing clears the end flag, so a clip played again
            // reports its next end.
            if (mPlayer.isPlaying()) {
                mPlayEnd = false;
                if (mPlayListener != null && !mDragging) {
                    mPlayListener.playProgress(position);
                }
            } else if (!mPlayEnd && duration > 0 && position >= duration) {
                mPlayEnd = true;
                updatePausePlay();
                if (mPlayListener != null) {
                    mPlayListener.playEnd();
                }
                show(0);
            }
            // Reposts itself whether the bar is shown or not; only onDetachedFromWindow or a
            // missing player ends the loop.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private void startPolling() {
        if (mPlayer != null && !mPolling) {
            mPolling = true;
            mHandler.post(mShowProgress);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        // mPolling is cleared along with the callbacks, so onAttachedToWindow can start polling
        // again.
        mPolling = false;
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        super.onDetachedFromWindow();
    }

    /** Reads the player's position into the seek bar and times; returns the position in ms. */
    private int setProgress() {
        // While the user drags, the views are left to the seek listener, which shows the position
        // under the finger.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // An unknown duration (0 or less) leaves the seek bar where it was and avoids a division
        // by zero.
        if (mProgress != null && duration > 0) {
            // The product is computed as a long so it cannot overflow: 3 000 000 ms times 1000
            // exceeds an int; 45 000 of 90 000 gives 500.
            mProgress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
        }
        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        if (mControlShowHideChange != null) {
            mControlShowHideChange.progressChange(position, duration);
        }
        return position;
    }

    private static String stringForTime(int timeMs) {
        // Negative times show as zero; 3 725 000 ms gives "1:02:05" and 65 000 ms gives "01:05";
        // Locale.US keeps ASCII digits.
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Duration of the clip in ms, 0 while unknown. */
    public int getTotalDuration() {
        // A negative duration is reported as 0.
        return mPlayer != null ? Math.max(0, mPlayer.getDuration()) : 0;
    }

    /** Refreshes the times, the seek bar and the play button from the player. */
    public void updateViewData() {
        setProgress();
        updatePausePlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the bar restarts its timeout, and returning true keeps the touch from
        // reaching the views behind the bar.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            show(sDefaultTimeout);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed, on down and up alike, while the back listener is on and set, and the
        // listener runs once, on release; otherwise back takes the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && mIsBackListener && mBackListener != null) {
                mBackListener.onClick(this);
            }
            return mIsBackListener && mBackListener != null;
        }
        return super.dispatchKeyEvent(event);
    }

    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        // The icon shows what the button will do: pause while playing, play otherwise.
        mPauseButton.setImageResource(playing ? R.drawable.ic_pause_normal : R.drawable.ic_play_normal);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        // After the end, when a replay listener is set, the button hands over to it instead of
        // starting the player.
        if (mPlayEnd && mRePlayListener != null) {
            mPlayEnd = false;
            mRePlayListener.onClick(mPauseButton);
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mPlayListener != null) {
                mPlayListener.pause();
            }
        } else {
            mPlayEnd = false;
            mPlayer.start();
            if (mPlayListener != null) {
                mPlayListener.play();
            }
        }
        updatePausePlay();
    }

    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            // Each press restarts the fade-out timer, so the bar stays up while the user works it.
            show(sDefaultTimeout);
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the bar up while the thumb is held; onStopTrackingTouch
            // restores the normal one.
            show(3600000);
            mDragging = true;
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onStartTrackingTouch(bar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user moves update the current time, taken from the thumb: progress 250 on a 120
            // 000 ms clip shows 00:30; the player is not sought until release.
            if (fromUser && mPlayer != null && mCurrentTime != null) {
                long newPosition = (long) mPlayer.getDuration() * progress / PROGRESS_MAX;
                mCurrentTime.setText(stringForTime((int) newPosition));
            }
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(bar, progress, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Dragging must end before setProgress below, which otherwise returns without reading
            // the player.
            mDragging = false;
            if (mPlayer != null) {
                // The seek target is duration times progress divided by 1000, computed as a long
                // as in setProgress.
                long newPosition = (long) mPlayer.getDuration() * bar.getProgress() / PROGRESS_MAX;
                mPlayer.seekTo((int) newPosition);
                // A seek clears the end flag, so a later end is reported again.
                mPlayEnd = false;
            }
            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onStopTrackingTouch(bar);
            }
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mNextButton != null) {
            // Next and previous stay disabled without a listener, even when the bar is enabled.
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private void installPrevNextListeners() {
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
            // A null listener clears the click handler and disables the button.
            mNextButton.setEnabled(mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(mPrevListener != null);
        }
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        installPrevNextListeners();
    }

    public void setOnFullScreenListener(View.OnClickListener listener) {
        if (mFullScreenButton != null) {
            mFullScreenButton.setOnClickListener(listener);
        }
    }

    public void setOnGpsViewListener(View.OnClickListener listener) {
        if (mGpsViewButton != null) {
            mGpsViewButton.setOnClickListener(listener);
        }
    }

    /** Called on the back key while the controls have focus, as long as setIsBackListener allows. */
    public void setOnBackListener(View.OnClickListener listener) {
        mBackListener = listener;
    }

    public void setIsBackListener(boolean isBackListener) {
        mIsBackListener = isBackListener;
    }

    /** Called from the play button once the clip has ended, instead of starting the ended player. */
    public void setOnRePlayListener(View.OnClickListener listener) {
        mRePlayListener = listener;
    }

    /** Also told of the controller's own seek bar changes, after the controller has handled them. */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    public void setOnControlShowHideChange(ControlShowHideChange change) {
        mControlShowHideChange = change;
    }

    public void setOnPlayListener(IPlayListener listener) {
        mPlayListener = listener;
    }

    /** The player type (PlayerInfo.PV_PLAYER__*) the screen plays with. */
    public void setCurrentPlayer(int currentPlayer) {
        mCurrentPlayer = currentPlayer;
        LogHelper.d(TAG, "current player " + mCurrentPlayer);
    }

    /** The GPS-view toggle of the controls is shown in landscape only, in GPS mode. */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        updateGpsViewButton();
    }

    private void updateGpsViewButton() {
        if (mGpsViewButton != null) {
            // The check runs on creation and on each setOrientation, so a change of GPS mode takes
            // effect only on the next orientation update.
            boolean show = mOrientation == Configuration.ORIENTATION_LANDSCAPE
                    && SharedPreferencesUtil.isGpsModel(getContext());
            mGpsViewButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** What the controls drive: the video view. Times are in ms. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();
    }

    /** Told when the controls appear or go, and of each position update (ms). */
    public interface ControlShowHideChange {
        void show();

        void hide();

        void progressChange(int cur, int total);
    }
}
