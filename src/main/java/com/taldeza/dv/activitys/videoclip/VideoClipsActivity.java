/*
 * Plays one local video, lets the user mark a start and an end at the current play position, and
 * cuts that range into a new MP4 by queuing an ffmpeg command. onCreate checks the path, wires the
 * controls, and starts both playback and a polling loop on the main looper that moves the seek
 * bar. mStartMs and mEndMs are shared by the mark buttons, the prepared callback, the time label
 * and clipVideo. clipVideo registers callbacks on the FFmpegCmdManager singleton before queuing
 * the command. onDestroy stops the loop and the player and clears that listener.
 */
package com.taldeza.dv.activitys.videoclip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prirolix.base.R;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.ToastManager;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.manager.ffmpeg.FFmpegCmdBean;
import com.taldeza.dv.manager.ffmpeg.FFmpegCmdManager;

import java.io.File;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Cuts a part out of a video. Opened with the extra "video_path" (a local file): the video plays,
 * the user marks the start and the end at the play position, and the clip is cut by stream copy
 * through FFmpegCmdManager (MASTER_ID_CLIP) into the videoEdit/HimDvr folder beside the
 * transcoded files. The path of the new file is shown when it is done.
 */
public class VideoClipsActivity extends Activity {
    private static final String TAG = "VideoClipsActivity";
    public static final String INTENT_FLAG_VIDEO_PATH = "video_path";
    /**
     * Seek bar resolution: progress runs 0..1000, so each step is duration/1000, e.g. 20 ms for a
     * 20000 ms video.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * Delay in ms between runs of mProgressUpdate.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private IjkVideoView mVideoView;
    private ImageView ivPlay;
    private SeekBar mSeekBar;
    private TextView tvTime, tvClipVideoPath, tvClip;

    private String mVideoPath;
    /**
     * Range marks in milliseconds; onPrepared resets them to the whole video, and clipVideo
     * accepts them only when end is greater than start.
     */
    private int mStartMs = 0;
    private int mEndMs = 0;
    /**
     * True while a finger holds the seek bar, so the polling loop does not move the thumb under
     * the user.
     */
    private boolean mDragging = false;
    /**
     * Bound to the main looper so mProgressUpdate always touches the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GlobalOem.oem.getLayoutId().activity_video_clip());

        mVideoPath = getIntent().getStringExtra(INTENT_FLAG_VIDEO_PATH);
        // Runs before any view is looked up; finishing here returns before mVideoView is assigned,
        // which is why onPause and onDestroy test it for null.
        if (TextUtils.isEmpty(mVideoPath) || !new File(mVideoPath).exists()) {
            ToastManager.displayToast(getApplicationContext(), getString(R.string.file_does_not_exist));
            finish();
            return;
        }

        findViewById(R.id.icon_back).setOnClickListener(mFinishListener);
        findViewById(R.id.tv_cancle).setOnClickListener(mFinishListener);
        ivPlay = (ImageView) findViewById(R.id.playVideo);
        mSeekBar = (SeekBar) findViewById(R.id.clip_play_progress_bar);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvClipVideoPath = (TextView) findViewById(R.id.tvClipVideoPath);
        tvClip = (TextView) findViewById(R.id.tv_clip);

        mSeekBar.setMax(PROGRESS_MAX);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                // The long cast avoids int overflow, since duration*1000 passes Integer.MAX_VALUE
                // for videos longer than about 35.8 minutes; e.g. duration 20000 and progress 250
                // seek to 5000 ms.
                mVideoView.seekTo((int) ((long) mVideoView.getDuration() * seekBar.getProgress() / PROGRESS_MAX));
            }
        });
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                // Updates the icon at once instead of waiting up to 500 ms for the polling loop.
                refreshPlayButton();
            }
        });
        // The start and the end are marked at the current play position.
        findViewById(R.id.frame_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not compared with mEndMs here; a reversed range is rejected later in clipVideo.
                mStartMs = mVideoView.getCurrentPosition();
                refreshRange();
            }
        });
        findViewById(R.id.frame_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEndMs = mVideoView.getCurrentPosition();
                refreshRange();
            }
        });
        tvClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipVideo();
            }
        });

        // The click listeners above read mVideoView only when clicked, which is after this
        // assignment.
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The whole video is chosen until the user marks another range.
                mStartMs = 0;
                mEndMs = mVideoView.getDuration();
                refreshRange();
            }
        });
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();

        // Prepares the FFmpeg binary through the singleton before any clip can be queued.
        FFmpegCmdManager.getInstance().loadFFMpegBinary(getApplicationContext());
        // Shows 00:00.0 - 00:00.0 (00:00.0) until onPrepared sets the real duration.
        refreshRange();
        // Starts the loop that reposts itself until onDestroy removes all callbacks.
        mHandler.post(mProgressUpdate);
    }

    private final View.OnClickListener mFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private final Runnable mProgressUpdate = new Runnable() {
        @Override
        public void run() {
            int duration = mVideoView.getDuration();
            // Skipped while the duration is 0, before the video is prepared, which also avoids
            // dividing by zero.
            if (!mDragging && duration > 0) {
                // E.g. position 5000 of 20000 gives 1000*5000/20000 = 250; the long keeps
                // 1000*position from overflowing.
                mSeekBar.setProgress((int) ((long) PROGRESS_MAX * mVideoView.getCurrentPosition() / duration));
            }
            refreshPlayButton();
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private void refreshPlayButton() {
        ivPlay.setImageResource(mVideoView.isPlaying() ? R.drawable.ic_pause_normal : R.drawable.ic_play_normal);
    }

    /** Shows the chosen range as "start - end (length)". */
    private void refreshRange() {
        // Math.max keeps the length at zero when the end is marked before the start, e.g. start
        // 3000 and end 1000 show a length of 00:00.0.
        tvTime.setText(String.format(Locale.US, "%s - %s (%s)", formatTime(mStartMs), formatTime(mEndMs),
                formatTime(Math.max(0, mEndMs - mStartMs))));
    }

    private static String formatTime(int ms) {
        // Tenths are truncated and minutes do not roll into hours, e.g. 75250 ms gives 01:15.2 and
        // 3600000 ms gives 60:00.0.
        int totalSeconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", totalSeconds / 60, totalSeconds % 60, (ms % 1000) / 100);
    }

    /** Folder of the edited videos, as FFmpegCmdManager creates it. */
    private String getClipDir() {
        // Lives in the app's private files directory; the middle folder is the OEM's notification
        // name string, so the path follows the OEM configuration.
        return getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
                + getString(GlobalOem.oem.getNotificaionName()) + File.separator
                + "videoEdit" + File.separator + "HimDvr";
    }

    private void clipVideo() {
        // Also rejects the 0-0 range that holds before the video is prepared.
        if (mEndMs <= mStartMs) {
            ToastManager.displayToast(getApplicationContext(), getString(R.string.select_time_error));
            return;
        }
        // Only one command runs at a time; a second clip is refused while the singleton reports it
        // is busy.
        if (FFmpegCmdManager.getInstance().isProcess()) {
            ToastManager.displayToast(getApplicationContext(), getString(R.string.please_wait));
            return;
        }
        mVideoView.pause();
        refreshPlayButton();

        String name = new File(mVideoPath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 strips only a real extension, e.g. "C 1.MP4" becomes "C 1", while a name such as
        // ".mp4" stays whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // The millisecond timestamp makes each output name distinct, and -y lets ffmpeg overwrite
        // if the name exists; for marks at 1000 and 3000 ms the command gets -ss 1.000 and -t
        // 2.000, and Locale.US keeps the dot as the decimal separator.
        final String output = getClipDir() + File.separator + name + "_" + System.currentTimeMillis() + ".mp4";
        // Stream copy from the start for the chosen length; -ss before -i seeks the input.
        String[] cmd = {"ffmpeg", "-ss", String.format(Locale.US, "%.3f", mStartMs / 1000f), "-i", mVideoPath,
                "-t", String.format(Locale.US, "%.3f", (mEndMs - mStartMs) / 1000f), "-c", "copy", "-y", output};
        LogHelper.d(TAG, "clip " + TextUtils.join(" ", cmd));

        // The bean carries the command, the clip id and the output path to the manager's queue.
        FFmpegCmdBean bean = new FFmpegCmdBean();
        bean.setCmd(cmd);
        bean.setMasterId(FFmpegCmdManager.MASTER_ID_CLIP);
        bean.setOutput(output);

        // Disabled until a callback arrives; both onfail and success enable it again.
        tvClip.setEnabled(false);
        tvClipVideoPath.setText(R.string.please_wait);
        // Replaces any listener set before on the singleton; each callback moves its work onto the
        // UI thread with runOnUiThread before touching views.
        FFmpegCmdManager.getInstance().setOnICmdProgress(new FFmpegCmdManager.ICmdProgress() {
            @Override
            public void onfail(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.e(TAG, "clip failed " + msg);
                        tvClip.setEnabled(true);
                        tvClipVideoPath.setText("");
                        ToastManager.displayToast(getApplicationContext(), getString(R.string.operation_failed));
                    }
                });
            }

            @Override
            public void progress(float progress) {
            }

            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvClip.setEnabled(true);
                        // file_saved takes the output path in its format slot;
                        // VideoClipsActivityTest reads the path back out of this text.
                        String hint = String.format(getString(R.string.file_saved), output);
                        tvClipVideoPath.setText(hint);
                        ToastManager.displayToast(getApplicationContext(), hint);
                    }
                });
            }
        });
        // Queued only after the listener is set, so the result of this command reaches this
        // screen.
        FFmpegCmdManager.getInstance().addCmd(bean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when onCreate finished early on a missing file.
        if (mVideoView != null) {
            mVideoView.pause();
            refreshPlayButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops mProgressUpdate from running again against the released player.
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }
        // Drops the singleton's reference to this Activity and its views.
        FFmpegCmdManager.getInstance().setOnICmdProgress(null);
        super.onDestroy();
    }
}
