/*
 * Plays recordings from a connected camera device with libVLC, from the downloaded file, its
 * transcoded copy or the camera's HTTP path, and keeps a GPS map, a dashboard and a
 * file-operations popup in step with playback. Playback always starts by posting MSG_PLAY to one
 * EventHandler. videoPushDmr chooses the source and, for remote items, first fetches the duration
 * or waits for a heartbeat before MSG_PLAY is queued. The VLC event listener then drives the seek
 * bar, time labels, buffering spinner and map position. playingIndex addresses both allFileItem
 * and mAllURIs, so the two lists must change together. Rotation re-binds every control through
 * findAllViews and setCallbacks, and dialog results come back through onActivityResult to handlers
 * that delete, copy or reload the current item.
 */
package com.taldeza.dv.activitys.backplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.taldeza.dv.activitys.album.receiver.WifiDisconnectReceiver;
import com.taldeza.dv.activitys.backplay.dialog.OnKeyDownDialog;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.debug.FileProcessor;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.manager.ffmpeg.FFmpegCmdManager;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.file.LocalPathProvider;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Iface.IMapReadyCallback;
import com.prirolix.mapoper.manager.MapManager;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lifecycle contract: onCreate builds the player and views, onResume starts playback again from
 * the seek bar position, onStop stops playback and detaches the views, and onDestroy releases the
 * VLC objects. The same instance can therefore resume playback after another screen has covered
 * it.
 */
public class BackPlayVlcActivity extends BaseActivity {
    private static final String TAG = "BackPlayVlcActivity";

    private static final int OVERLAY_TIME_AUTO_HIDE = 3000;
    /**
     * Message codes handled by EventHandler. MSG_REFRESH_PROGRESS, MSG_HIDE_VOLUME and
     * MSG_HIDE_BRIGHTNESS are accepted there but perform no action.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_SHOW_OVERLAY = 2;
    private static final int MSG_HIDE_OVERLAY = 3;
    private static final int MSG_HIDE_VOLUME = 4;
    private static final int MSG_HIDE_BRIGHTNESS = 5;
    private static final int MSG_DOWNLOAD = 6;
    private static final int MSG_PROGRESS_CONTROL = 7;

    /**
     * fullScreenListener posts UPDATE_SCREEN and UPDATE_FULL_SCREEN 100 ms after it requests a new
     * orientation, so the VLC window is resized only after that delay.
     */
    private static final int UPDATE_SCREEN = 9;
    private static final int UPDATE_FULL_SCREEN = 10;
    private static final int MSG_HIDE_CONTROL = 11;
    private static final int MSG_BUFFER_TIME_OUT = 12;
    /**
     * MSG_PLAY is the single place where media is set and played. MSG_GET_VIDEO_DURATION re-posts
     * itself while the camera reports zero duration. MSG_SNED_HEART leads to MSG_PLAY only after
     * the heartbeat callback fires.
     */
    private static final int MSG_PLAY = 13;
    private static final int MSG_GET_VIDEO_DURATION = 14;
    private static final int MSG_SNED_HEART = 15;

    /**
     * MSG_MAP_READY runs onMapReadyDo. MSG_LOAD_MAP tears the map down and initializes it again
     * once nextVideo has fetched the next item's GPS file.
     */
    private static final int MSG_MAP_READY = 16;
    private static final int MSG_LOAD_MAP = 18;

    //手指上下滑动的距离要大于这个数字时才触发
    private static final int MIN_MOVE_DISTANCE = 20;

    //手指触摸屏幕后的行为
    private static final int TOUCH_ACTION_NULL = 0;
    private static final int TOUCH_ACTION_SEEK = 1;
    private static final int TOUCH_ACTION_VOLUME = 2;
    private static final int TOUCH_ACTION_BRIGHTNESS = 3;
    /**
     * BG_PLAY selects the play icon, shown while playback is paused or finished. BG_PAUSE selects
     * the pause icon, shown while the video plays. See setPauseOrPlayBg.
     */
    private static final int BG_PLAY = 0;
    private static final int BG_PAUSE = 1;
    private static final boolean ENABLE_SUBTITLES = true;

    /**
     * Passed as the texture-view flag of attachViews in MSG_PLAY.
     */
    private static final boolean USE_TEXTURE_VIEW = false;

    /**
     * Boolean intent extra. When true, initData starts transcoding the current item into an MP4
     * under the app's videoEdit folder, unless a transcode is already running.
     */
    public static final String INTENT_IS_TRANSCODE = "isTranscode";

    /**
     * Display density from updateScreenWidthHeight, used to scale the default portrait video
     * height.
     */
    private float density;
    private int screenWidth, screenHeight;              // 当前屏幕宽、高
    /**
     * The VLC window size last passed to setWindowSize. MSG_PLAY sets it to 16 by 9 as an aspect
     * placeholder, and UPDATE_SCREEN replaces it with the measured size of the video layout.
     */
    private int screen_width, screen_height;
    private RelativeLayout ivBack = null;
    private ImageView img = null;
    private TextView mWifiSpeed;
    private MessageReceiver mMsgReceiver;

    private DashboardView dashboardView;
    private MyMapView mMapView;
    private List<DevGpsBean> devGpsBeans = null;
    /**
     * GPS points parsed for the playing item by onMapReadyDo. The time of the first point is the
     * base to which video offsets in milliseconds are added when the map is sought, so null means
     * no map sync happens.
     */
    private List<DevGpsBean> currentDevGpsBeans = null;


    private ImageView imgFullScreenLand = null;
    private ImageView imgFullScreenPort = null;

    private ImageView imgGpsViewTogglePort = null;
    private ImageView imgGpsViewToggleLand = null;
    private RelativeLayout layoutOverlay = null;
    private TextView tvTitle = null;
    private ImageView ivModeMenu;
    private TextView tips;
    private TextView tips2;
    private TextView error_text;
    private LinearLayout lineDownload;
    private LinearLayout lineDelete;
    private LinearLayout lineShare;
    private LinearLayout lineClipShare;
    private LinearLayout lineTranscode;
    private LinearLayout lineFileInfo;
    private LinearLayout lineCopyToSD;
    private LinearLayout lineSaveToSD;
    private ImageView mNextButton;
    private ImageView mPrevButton;
    private PopupWindow preViewWindow;

    private View vDialog;
    private TextView txtDialog;
    public static final String INTENT_FLAG_LIST = "list";
    public static final String INTENT_FLAG_START_INDEX = "start";

    private ProgressBar pbConnecting;
    private TextView progressBarText;

    private TextView tvBrightnessLevel = null;
    private TextView tvVolumeLevel = null;


    private View viewBrightnessLevel = null;
    private View viewVolumeLevel = null;
    private View viewBrightnessMax = null;
    private View viewVolumeMax = null;
    /**
     * Set only by resizeSurfaceView. It chooses icon variants, video scaling, overlay auto-hide
     * and whether taps on the video toggle the controls.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;    // 当前手机水平还是垂直
    /**
     * Decided once in initData from whether the starting item lacks an HTTP path. It controls
     * which items count as playable, which menu entries appear and how getEndTime computes its
     * result.
     */
    private boolean isLocalVideo = false;

    private OnKeyDownDialog mLoadingDialog;
    /**
     * Each helper opens its own dialog and reports back through onActivityResult with a dlgType
     * value that selects the follow-up step.
     */
    private final FileProcessor mFileProcessor = new FileProcessor();
    private final FileProcessor.FileDelete mDeleteFile = new FileProcessor.FileDelete();
    private final FileProcessor.FileDownload mDownloadFile = new FileProcessor.FileDownload();
    private final FileProcessor.FileCopyToSd mCopyToSDFile = new FileProcessor.FileCopyToSd();
    private final FileProcessor.FileSaveToSd mSaveToSdFile = new FileProcessor.FileSaveToSd();

    /**
     * Collects the HTTP paths of items removed by StartHandleProcess. The delete and copy handlers
     * create it lazily, and StartHandleProcess does nothing while it is still null.
     */
    private ArrayList<String> strFileList = null;
    private long loadstartTime = 0;
    private boolean isDownload = false;      //监听下载是否返回
    /**
     * Set whenever the map is paused (pause button, buffering, drag start) so the next
     * onProgressChanged re-seeks the map once. It is then cleared.
     */
    private boolean gpsSyncVideo = false;    //播放器自动播放时，gps播放标志位

    private boolean mDragging;                          //此值为true时用户正在拖动进度条
    private boolean bSeeking = false;
    private int srcVideoHeight = 0;   // 视频高
    private int maxAudioVolume = 15;

    private boolean bAutoBrightness = false;                    // 播放开始时设置亮度，退出时恢复
    private long lastLoadTime = 0;

    private AudioManager audioManager = null;

    /**
     * One playable path per entry of allFileItem, in the same order. The size of this list gives
     * the title's item count and the bounds used by nextVideo.
     */
    private ArrayList<String> mAllURIs = null;
    /**
     * initData replaces this with a new list holding only the playable items. Later removals
     * therefore leave GlobalData.param untouched.
     */
    private ArrayList<FileItem> allFileItem = null;

    private int playingIndex = 0;           // 当前播放的视频索引
    private boolean isClickDownload = false;

    /**
     * isDestory and isPause make showLoadingDialog do nothing after destruction or while the
     * activity is paused.
     */
    private boolean isDestory = false;
    private boolean isPause = false;
    private boolean isClickPlay = false;

    /**
     * Toggled by fullScreenListener. It tracks the orientation last requested through the
     * full-screen button, not the orientation currently shown.
     */
    private boolean isFullScreen;
    /**
     * Mirrors the visibility of layoutOverlay so that repeated show or hide messages have no
     * further effect.
     */
    private boolean isShowOverlay = true;
    private boolean isTimerOverlay = false;

    private VLCVideoLayout mVideoLayout = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    private SeekBar mProgress;
    private TextView time_current, time_total;
    /**
     * Duration in seconds, taken from LengthChanged or from the camera's file info. Zero means
     * unknown, and for remote .ts items it makes videoPushDmr fetch the duration before playing.
     */
    private long videoTotalTime;
    /**
     * Set by EndReached and cleared by TimeChanged and videoPushDmr. While it is set, the play
     * button and seek-bar release reload the media instead of resuming it.
     */
    private boolean isPlayEnd = false;
    private ImageView play_pause;
    /**
     * Shared by stringForTime, which empties the builder before each format, so each returned
     * string must be used before the next call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Last text of the current-time label. onConfigurationChanged re-applies it after rotation
     * rebuilds the labels.
     */
    private String currentName;
    /**
     * Refreshes the network speed label once per second when the setting is on. It is created in
     * onResume and cancelled in onPause.
     */
    private Timer timer;
    private LocalPathProvider mGetLocalPath;
    /**
     * Created during field initialization on the main thread, so its messages and posted runnables
     * run on the main looper.
     */
    private Handler mEventHandler = new EventHandler(this);
    /**
     * Display pixels captured in initData. UPDATE_FULL_SCREEN passes them in swapped order.
     */
    private int full_screen_width, full_screen_height;
    private boolean mTouchHandUp = true;
    /**
     * A fraction from 0 to 1 taken from the seek bar. videoPushDmr stores it, and the first
     * Buffering event that reaches 100% seeks to it and then resets it to 0.
     */
    private float lastPos = 0.0f;           // 重新加载后需要跳转到的播放位置
    /**
     * Last buffering percentage reported by VLC, or -1 before any was reported.
     */
    private int currentBuffer = -1;
    /**
     * Set when the user seeks during playback. It lengthens the buffering timeout to 12 s and lets
     * EndReached reload at the bar position for one device type. It is cleared by the play button
     * and by the pending-seek branch of Buffering.
     */
    private boolean isSeekPlay = false;
    /**
     * getDuration retry budget. The counter starts at 0 and reschedules while it is below 3, so a
     * camera that keeps reporting 0 is queried four times, 200 ms apart, before playback starts
     * with duration 0.
     */
    private int reGetDurationCount = 3;
    private int currentReGetDurationCount = 0;
    private long reGetDurationInterval = 200L;
    /**
     * Two-decimal format used by showSpeed, so 1.5 becomes "1.50".
     */
    private DecimalFormat showFloatFormat = new DecimalFormat("0.00");

    /**
     * Registers one listener for every VLC event. It must run after initData has created
     * mMediaPlayer, which is why onCreate calls it after initData.
     */
    private void startPlayControlHandler() {
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                if (event.type == MediaPlayer.Event.Opening) {
                    Log.d(TAG,"VLC Opening");
                    // An argument of -1 shows the spinner and hides the percentage text.
                    setProgressVisibility(true,-1);
                } else if (event.type == MediaPlayer.Event.Buffering) {
                    Log.d(TAG,"VLC Buffering："+event.getBuffering());
                    // VLC reports buffering as a float percentage, truncated here. The two
                    // branches below differ by whether a restart position (lastPos) is pending.
                    currentBuffer = (int) event.getBuffering();
                    if (currentBuffer >= 100) {
                        // With a pending restart position, the first full buffer seeks to it
                        // instead of hiding the spinner. The spinner stays until a later 100%
                        // event arrives with lastPos already 0.
                        if (lastPos > 0) {
                            Log.d(TAG,"VLC Buffering："+"lastPos "+lastPos);
                            mMediaPlayer.setPosition(lastPos);
                            lastPos = 0;
                            isSeekPlay = false;
                        }else {
                            Log.d(TAG,"VLC Buffering："+"隐藏加载框 "+lastPos);
                            setProgressVisibility(false,100);
                            setPauseOrPlayBg(BG_PAUSE);
                        }
                    } else {
                        // While a seek is pending, the text stays at 0% rather than showing how
                        // much of the file start has buffered.
                        if (lastPos > 0) {
                            setProgressVisibility(true,0);
                        }else {
                            setProgressVisibility(true,(int) event.getBuffering());
                        }
                    }
                } else if (event.type == MediaPlayer.Event.Playing) {
                    Log.d(TAG,"VLC "+"Playing");
                    Log.d(TAG,"mMediaPlayer.getTitle()："+mMediaPlayer.getTitle());
                    Log.d(TAG,"mMediaPlayer.getLength()："+mMediaPlayer.getLength());
                    // The total label uses the VLC length in milliseconds, except for .ts files,
                    // which use videoTotalTime in seconds. For example, 125 s becomes 125000 ms,
                    // shown as "02:05".
                    String fileName = allFileItem.get(playingIndex).getFileName();
                    if (mMediaPlayer.getLength() != 0){
                        if (fileName.endsWith(".ts")) {
                            time_total.setText(stringForTime((int)videoTotalTime * 1000));
                        }else {
                            time_total.setText(stringForTime((int) mMediaPlayer.getLength()));
                        }
                    }
                } else if (event.type == MediaPlayer.Event.EndReached){
                    Log.d(TAG,"VLC "+"播放结束");
                    // Marks the end so the play button replays from 0 and a seek-bar release
                    // reloads the media.
                    isPlayEnd = true;
                    if (pbConnecting != null){
                        pbConnecting.setVisibility(View.GONE);
                    }
                    LogHelper.d(TAG,"固件版本号:"+GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode());
                    // After a user seek on one device protocol with firmware version below 111,
                    // reaching the end means the media is reloaded at the bar position. Otherwise
                    // the finished state is shown: the current time equals the total, the map
                    // pauses and the play icon returns.
                    if (isSeekPlay && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode() < 111
                            && GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
                        LogHelper.d(TAG, " 拖动导致的播放结束 " + mProgress.getProgress() / 100.0f);
                        stopMessageHandler();
                        videoPushDmr(mProgress.getProgress() / 100.0f);
                    } else {
                        time_current.setText(time_total.getText());
                        currentName = time_total.getText().toString();
                        // Resets the bar range to 100, the scale used by PositionChanged and every
                        // seek conversion.
                        mProgress.setMax(100);
                        MapManager.getInstance().pause();
                        setPauseOrPlayBg(BG_PLAY);
                    }
                } else if (event.type == MediaPlayer.Event.MediaChanged){
                    Log.d(TAG,"VLC "+"MediaChanged");
                }else if (event.type == MediaPlayer.Event.TimeChanged){
                    // For .ts files the shown time is shifted by one second, so 4200 ms is
                    // displayed as 5200 ms, which formats as "00:05".
                    isPlayEnd = false;
                    if (allFileItem.get(playingIndex).getFileName().endsWith(".ts")) {
                        currentName = stringForTime((int) event.getTimeChanged() + 1000);
                    } else {
                        currentName = stringForTime((int) event.getTimeChanged());
                    }
                    time_current.setText(currentName);
                }else if (event.type == MediaPlayer.Event.PositionChanged){
                    // VLC gives the position as 0 to 1, scaled here to the 0 to 100 bar range, so
                    // 0.374 becomes 37. The call also triggers mSeekListener.onProgressChanged.
                    mProgress.setProgress((int) (event.getPositionChanged() * 100.0f));
                }else if (event.type == MediaPlayer.Event.Stopped){
                    Log.d(TAG,"VLC "+"Stopped");
                    setProgressVisibility(false,-1);
                }else if (event.type == MediaPlayer.Event.SeekableChanged){
                    Log.d(TAG,"VLC "+"SeekableChanged");
                }else if (event.type == MediaPlayer.Event.PausableChanged){
                    Log.d(TAG,"VLC "+"PausableChanged");
                }else if (event.type == MediaPlayer.Event.Vout){
                    Log.d(TAG,"VLC "+"Vout"+event.getVoutCount());
                }else if (event.type == MediaPlayer.Event.ESAdded){
                    Log.d(TAG,"VLC "+"ESAdded");
                }else if (event.type == MediaPlayer.Event.ESDeleted){
                    Log.d(TAG,"VLC "+"ESDeleted");
                }else if (event.type == MediaPlayer.Event.ESSelected){
                    Log.d(TAG,"VLC "+"ESSelected");
                }else if (event.type == MediaPlayer.Event.LengthChanged){
                    // Converts milliseconds to whole seconds, so 125900 becomes 125. A zero length
                    // is ignored so that a duration fetched earlier is not overwritten.
                    long lengthSec = event.getLengthChanged()/1000;
                    Log.d(TAG,"VLC "+"LengthChanged "+lengthSec * 1000);
                    if (lengthSec != 0) {
                        videoTotalTime = lengthSec;
                        if (allFileItem.get(playingIndex).getFileName().endsWith(".ts")) {
                            time_total.setText(stringForTime((int) lengthSec * 1000));
                        }
                    }
                } else if (event.type == MediaPlayer.Event.EncounteredError){
                    // Errors only hide the spinner and percentage. Nothing here retries playback.
                    Log.d(TAG,"VLC "+"EncounteredError");
                    setProgressVisibility(false,-1);
                }

            }
        });
    }

    /**
     * 设置暂停或播放背景
     */
    private void setPauseOrPlayBg(int visibility ) {
        // Picks the icon variant for the current orientation. A value other than the two constants
        // leaves resId at 0. In portrait, showing the pause icon also clears the heartbeat
        // callback that sendHeart may have set.
        int resId = 0;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (visibility){
                case BG_PLAY:
                    resId = GlobalOem.oem.getDrawableId().selector_button_play_land();
                    break;
                case BG_PAUSE:
                    resId = GlobalOem.oem.getDrawableId().selector_button_pause_land();
                    break;
            }
        }else{
            switch (visibility){
                case BG_PLAY:
                    resId = GlobalOem.oem.getDrawableId().selector_button_play();
                    break;
                case BG_PAUSE:
                    HeartbeatManager.getInstance().setSendHeart(null);
                    resId = GlobalOem.oem.getDrawableId().selector_button_pause();
                    break;
            }
        }
        play_pause.setImageResource(resId);
    }


    /**
     * Static, with a weak reference, so queued delayed messages do not keep the activity alive.
     * Messages that arrive after the activity has been collected are logged and dropped.
     */
    private static class EventHandler extends Handler {
        private WeakReference<BackPlayVlcActivity> activity = null;

        public EventHandler(BackPlayVlcActivity player) {
            this.activity = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            BackPlayVlcActivity player = activity.get();
            if (player == null) {
                Log.d(TAG,"WeakReference Outer Activity is NULL");
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    break;
                case MSG_SHOW_OVERLAY:
                    Log.d(TAG,"MSG_SHOW_OVERLAY");
                    // Shows the overlay only if it is hidden and cancels any pending hide. In
                    // portrait without isTimerOverlay it stays visible; otherwise it hides again
                    // after 8 s.
                    if (!player.isShowOverlay) {
                        player.isShowOverlay = true;
                        player.layoutOverlay.setVisibility(View.VISIBLE);
                        if (player.topSpace != null) {
                            player.topSpace.setVisibility(View.VISIBLE);
                        }
                        removeMessages(MSG_HIDE_OVERLAY);

                        if (player.currentOrientation == Configuration.ORIENTATION_PORTRAIT && !player.isTimerOverlay) {

                        } else {
                            sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);
                        }
                    }
                    break;
                case MSG_HIDE_OVERLAY:
                    Log.d(TAG,"MSG_HIDE_OVERLAY");
                    if (player.isShowOverlay) {
                        player.isShowOverlay = false;
                        player.layoutOverlay.setVisibility(View.GONE);
                        if (player.topSpace != null) {
                            player.topSpace.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MSG_HIDE_VOLUME:
                    break;

                case MSG_HIDE_BRIGHTNESS:
                    break;
                case MSG_DOWNLOAD:
                    player.download();
                    break;

                case UPDATE_SCREEN:
                    // Sizes the VLC output to the video layout's current size, sets the aspect as
                    // "width:height" (for example "1080:607"), sets scale 0 for automatic scaling
                    // and uses best fit, as used in portrait.
                    player.screen_width = player.mVideoLayout.getWidth();
                    player.screen_height = player.mVideoLayout.getHeight();
                    Log.d(TAG,"screen_width:"+player.screen_width+" screen_height:"+player.screen_height);
                    player.mMediaPlayer.getVLCVout().setWindowSize(player.screen_width, player.screen_height);
                    player.mMediaPlayer.setAspectRatio(player.screen_width + ":" + player.screen_height);
                    player.mMediaPlayer.setScale(0);
                    player.mMediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
                    break;
                case UPDATE_FULL_SCREEN:
                    // Passes the stored height as the width and the stored width as the height,
                    // then fills the surface, for the landscape full-screen case.
                    player.mMediaPlayer.getVLCVout().setWindowSize(player.full_screen_height, player.full_screen_width);
                    player.mMediaPlayer.setAspectRatio(player.full_screen_height + ":" + player.full_screen_width);
                    player.mMediaPlayer.setScale(0);
                    player.mMediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL);
                    break;

                case MSG_HIDE_CONTROL:
                    player.videoControlLand.setVisibility(View.GONE); //只隐藏控制栏，背景框不隐藏
                    player.titleLayoutLand.setVisibility(View.GONE);
                    break;
                case MSG_BUFFER_TIME_OUT:
                    ToastManager.displayToast(player,player.getString(R.string.buffer_time_out_tips));
                    break;
                case MSG_PLAY:
                    // Chooses the source again at play time. A downloaded item uses its local
                    // file, then its transcoded copy, and exits the screen if neither exists.
                    // Other items use their HTTP path.
                    LogHelper.d(TAG,"播放视频 "+player.allFileItem.get(player.playingIndex).toString());

                    String playPath;
                    if(player.allFileItem.get(player.playingIndex).exists()){
                        playPath = player.allFileItem.get(player.playingIndex).getFileLocalPath();
                        String transcodePath = player.allFileItem.get(player.playingIndex).getTranscodePath();
                        if (new File(playPath).exists()){

                        }else if (new File(transcodePath).exists()){
                            playPath = transcodePath;
                        }else {
                            playPath = null;
                        }
                    }else {
                        playPath = player.allFileItem.get(player.playingIndex).getFileHttpPath();
                    }
                    // Stops any current media and detaches the views first, so attachViews always
                    // starts from a detached player.
                    player.stopMessageHandler();
                    player.mMediaPlayer.attachViews(player.mVideoLayout,null,true,USE_TEXTURE_VIEW);
                    if (player.currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        player.mMediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL);//横屏铺满全屏
                    }else {
                        player.mMediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);//竖屏不能铺满全屏
                    }
                    LogHelper.d(TAG,  " 设置播放地址 " + playPath);
                    // An empty path closes the screen instead of starting playback.
                    if (TextUtils.isEmpty(playPath)){
                        player.exitActivity();
                        return;
                    }
                    Media m = null;
                    // Paths containing "http" are rewritten by GlobalData.toCamera and passed as a
                    // Uri. Any other path is opened as a local file path.
                    if (playPath.contains("http")){
                        Uri uri = Uri.parse(GlobalData.toCamera(playPath));
                        m = new Media(player.mLibVLC,uri);
                    }else {
                        m = new Media(player.mLibVLC,playPath);
                    }
                    player.mMediaPlayer.setMedia(m);

                    // 默认按16:9设置窗口大小
                    player.screen_width = 16;
                    player.screen_height = 9;
                    // This 16:9 size stays until UPDATE_SCREEN or UPDATE_FULL_SCREEN resizes the
                    // window to real pixels.
                    player.mMediaPlayer.getVLCVout().setWindowSize(player.screen_width, player.screen_height);
                    player.mMediaPlayer.setAspectRatio(player.screen_width + ":" + player.screen_height);
                    // Releases this method's reference to the Media after the player has been
                    // given it.
                    m.release();
                    player.mMediaPlayer.play();
                    break;
                case MSG_GET_VIDEO_DURATION:
                    player.getDuration();
                    break;
                case MSG_SNED_HEART:
                    player.sendHeart();
                    break;
                case MSG_MAP_READY:
                    player.onMapReadyDo();
                    break;
                case MSG_LOAD_MAP:
                    // Clears the old map and its ready callback before loadMapData registers a new
                    // callback and initializes the map again for the current item.
                    MapManager.getInstance().release();
                    MapManager.getInstance().setOnMapReadyCallback(null);
                    player.loadMapData();
                    break;



            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops playback and detaches the video views. It runs before every reload and in onStop, and
     * MSG_PLAY attaches the views again.
     */
    private void stopMessageHandler() {
        mMediaPlayer.stop();
        mMediaPlayer.detachViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null){
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Prepares playback of the current item at a fraction of its length (0 to 1). The fraction is
     * stored in lastPos and applied once buffering completes. Nothing plays directly here; a
     * message is queued instead.
     */
    private void videoPushDmr(float postiton) {
        loadstartTime = System.currentTimeMillis();
        lastPos = postiton;
        LogHelper.d(TAG, " videoPushDmr " + lastPos);
        isPlayEnd = false;
        LogHelper.d(TAG, "mAllURIs.get(playingIndex) " + mAllURIs.get(playingIndex));
        // Starts from the HTTP path and prefers the local file, then the transcoded copy, when the
        // item counts as downloaded. If neither file exists, the HTTP path is kept.
        String playPath = allFileItem.get(playingIndex).getFileHttpPath();
        if (allFileItem.get(playingIndex).exists()){
            String localPath = allFileItem.get(playingIndex).getFileLocalPath();
            String transcodePath = allFileItem.get(playingIndex).getTranscodePath();
            if (new File(localPath).exists()){
                playPath = localPath;
            }else if (new File(transcodePath).exists()){
               playPath = transcodePath;
            }
            LogHelper.d(TAG, "已经下载 " + playPath);
        }
         if (TextUtils.isEmpty(playPath)){
            return;
        }
        // Three cases: a remote .ts with unknown duration fetches the duration first; another
        // remote path waits for a heartbeat; a local path plays at once. All three end in
        // MSG_PLAY.
        if (playPath.toLowerCase().endsWith(".ts") && playPath.contains("http") && videoTotalTime == 0) {
            setProgressVisibility(true,0);
            currentReGetDurationCount = 0;
            mEventHandler.sendEmptyMessage(MSG_GET_VIDEO_DURATION);
        } else {
            LogHelper.d(TAG, "不需要获取时长");
            if (playPath.contains("http")){
                LogHelper.d(TAG, "发送心跳");
                mEventHandler.sendEmptyMessage(MSG_SNED_HEART);
            }else {
                LogHelper.d(TAG, "播放");
                // Removes any queued MSG_PLAY so that two calls in a row play only once.
                mEventHandler.removeMessages(MSG_PLAY);
                mEventHandler.sendEmptyMessage(MSG_PLAY);
            }
        }
    }

    /**
     * Calls the device protocol's getFileInfo on a worker thread. videoTotalTime is written there
     * and read later on the main thread when MSG_PLAY and the labels use it.
     */
    private void getDuration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String file = getFile();
                // Without an HTTP path there is nothing to query, so playback starts with duration
                // 0.
                if (TextUtils.isEmpty(file)) {
                    videoTotalTime = 0;
                    mEventHandler.sendEmptyMessage(MSG_PLAY);
                    return;
                }
                FileItem fileItem = new FileItem();
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileInfo(GlobalData.CAMERA_DEVICE.ip, file, fileItem);
                videoTotalTime = fileItem.getDuration();

                // Reschedules itself through the handler while the duration is 0 and retries
                // remain. See reGetDurationCount for the count.
                if (videoTotalTime == 0 && currentReGetDurationCount < reGetDurationCount) {
                    mEventHandler.sendEmptyMessageDelayed(MSG_GET_VIDEO_DURATION, reGetDurationInterval);
                    currentReGetDurationCount++;
                } else {
                    // Clears any heartbeat callback, shows the total, then plays. The label update
                    // and MSG_PLAY run on the main thread.
                    HeartbeatManager.getInstance().setSendHeart(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time_total.setText(stringForTime((int) videoTotalTime * 1000));
                            mEventHandler.sendEmptyMessage(MSG_PLAY);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The current item's HTTP path, used as its identifier on the device.
     */
    private String getFile() {
        return allFileItem.get(playingIndex).getFileHttpPath();
    }

    /**
     * Takes the characters at index 3 to 17 of the file name, removes hyphens and parses the rest
     * as yyyyMMddHHmmss in the default time zone. It returns epoch milliseconds, or -1 if parsing
     * fails. A name shorter than 18 characters throws StringIndexOutOfBoundsException.
     */
    private long getStartTime() {
        String file = getFile();
        long startTime = 0;
        String name = file.substring(file.lastIndexOf('/') + 1);
        String substring = name.substring(3, 18);
        String create = substring.replace("-", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date parse = sdf.parse(create);
            startTime = parse.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            startTime = -1;
        }
        LogHelper.d(TAG, "8764 fileName " + name);
        LogHelper.d(TAG, "8764 startTimeStr " + create);

        return startTime;
    }

    /**
     * For local videos, returns startTime plus videoTotalTime. Otherwise it parses the start-time
     * string of the cached device file info as yyyyMMddHHmmss. It returns 0 without a path and -1
     * when parsing fails.
     */
    private long getEndTime(long startTime) {
        long endTime = 0;
        if (isLocalVideo) {
            endTime = startTime + videoTotalTime;
        } else {
            String file = getFile();
            if (TextUtils.isEmpty(file)) return 0;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String create = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getFileInfoForCache(file).getStartTime();
            LogHelper.d(TAG, "8764 create " + create);
            LogHelper.d(TAG, "8764 file " + file);
            try {
                Date parse = sdf.parse(create);
                endTime = parse.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                endTime = -1;
            }

        }
        return endTime;
    }

    /**
     * Registers a one-shot heartbeat callback. MSG_PLAY follows whether the reported status is
     * true or false.
     */
    private void sendHeart() {
        HeartbeatManager.getInstance().setSendHeart(new HeartbeatManager.onResult() {
            @Override
            public void result(boolean status) {
                mEventHandler.sendEmptyMessage(MSG_PLAY);
            }
        });
    }

    /**
     * The order matters. Views are bound before their listeners, initData creates the player
     * before its event listener is set, and resizeSurfaceView sets currentOrientation before
     * autoHideOp reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // GPS mode uses a layout that may contain the map and dashboard. In the other layout those
        // lookups return null and the map code skips itself.
        setContentView(SharedPreferencesUtil.isGpsModel(BackPlayVlcActivity.this)?GlobalOem.oem.getLayoutId().gps_activity_video_player_vlc():GlobalOem.oem.getLayoutId().activity_video_player_vlc());
        LogHelper.d(TAG, "acmecam_fun onCreate");
        Log.d(TAG,"onCreate");

        findAllViews();
        setCallbacks();
        updateScreenWidthHeight();
        initData(savedInstanceState);
        startPlayControlHandler();
        refreshViewStatus();
        refreshTitleBar();
        resizeSurfaceView(null);
        //自动隐藏控制层
        autoHideOp();
    }

    /**
     * Applies the dashboard visibility preference, initializes map data, then passes the saved
     * state to the map view. Without a map view, only the dashboard step runs.
     */
    private void initMap(Bundle savedInstanceState) {
        LogHelper.d(TAG, "initMap");
        mMapView = findViewById(R.id.mapView);
        dashboardView = findViewById(R.id.dashboardView);
        changeDashboardView();

        if (mMapView == null) {
            LogHelper.d(TAG, "mMapView == null R.id.mapView");
            return;
        }

        loadMapData();

        mMapView.onCreate(savedInstanceState);
    }

    private long lastWifiSpeed = -1L;
    /**
     * Builds the time formatter, the VLC objects and the playlist. It then resolves the
     * transcoding input and output paths and either re-attaches to a transcode already running or
     * starts one when the intent asks for it.
     */
    private void initData(Bundle savedInstanceState) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mGetLocalPath = new LocalPathProvider(this);
        full_screen_width = getResources().getDisplayMetrics().widthPixels; //获取屏幕宽高
        full_screen_height = getResources().getDisplayMetrics().heightPixels;

        final ArrayList<String> args = new ArrayList<>();
        // LibVLC is created with an empty option list and the player is bound to it. onDestroy
        // releases them in reverse order.
        mLibVLC =  new LibVLC(BackPlayVlcActivity.this,args);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mVideoLayout = findViewById(R.id.video_layout);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d(TAG,"mVideoLayout setOnClickListener");
                videoLayoutClick();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // The playlist is shared through GlobalData.param, not through the intent. An
            // out-of-range start index falls back to 0.
            allFileItem = GlobalData.param;
            mAllURIs = new ArrayList<>();
            playingIndex = intent.getIntExtra(INTENT_FLAG_START_INDEX, 0);
            LogHelper.d(TAG, "playingIndex = " + playingIndex);
            if (playingIndex >= allFileItem.size()){
                playingIndex = 0;
            }
            // The whole session counts as local when the starting item has no HTTP path. mAllURIs
            // is then built only from items whose local or transcoded file exists, and allFileItem
            // is narrowed to the same files, so the two lists share playingIndex.
            isLocalVideo = TextUtils.isEmpty(allFileItem.get(playingIndex).getFileHttpPath());
            // Cleared so that showLoadingDialog works for this session.
            isDestory = false;
            DashCamApp.isKillExit = !isLocalVideo;
        } else {
            exitActivityResult();
        }
        // Keeps only playable items and records where the starting item lands. For a list of five
        // where items 1 and 2 have no local or transcoded file, the playable items are 0, 3 and 4.
        // At i == 3, startIndex = 1. If the starting item itself is dropped, the index points to
        // the next playable item.
        if (allFileItem != null){
            ArrayList<FileItem> playableItems = new ArrayList<>();
            int startIndex = 0;
            for (int i = 0; i < allFileItem.size(); i++) {
                FileItem item = allFileItem.get(i);
                if (i == playingIndex) {
                    startIndex = playableItems.size();
                }
                if (isLocalVideo){//按本地视频添加
                    String localPath = item.getFileLocalPath();
                    String transcodePath = item.getTranscodePath();
                    if (new File(localPath).exists()){
                       mAllURIs.add(localPath);
                       playableItems.add(item);
                   }else if (new File(transcodePath).exists()){
                        mAllURIs.add(transcodePath);
                        playableItems.add(item);
                   }
                } else {
                    mAllURIs.add(item.getFileHttpPath());
                    playableItems.add(item);
                }
            }
            // Replaces the shared list with the filtered copy so that allFileItem and mAllURIs
            // share indexes.
            allFileItem = playableItems;
            // Clamps to the last playable item, so an index past the end becomes size minus 1, and
            // an empty list gives 0.
            playingIndex = Math.max(0, Math.min(startIndex, playableItems.size() - 1));
        }
        // mAllURIs is null only when there was no intent, in which case the activity is already
        // finishing.
        if (null == mAllURIs) {
            exitActivityResult();
            return;
        }

        initMap(savedInstanceState);

        LogHelper.d(TAG, "playingIndex " +playingIndex);
        // The transcoding input follows the same local, then transcoded, then HTTP preference as
        // playback.
        if(allFileItem.get(playingIndex).exists()){
            String localInput = allFileItem.get(playingIndex).getFileLocalPath();
            String transcodePath = allFileItem.get(playingIndex).getTranscodePath();
            if (new File(localInput).exists()){
                input = localInput;
            }else if (new File(transcodePath).exists()){
                input = transcodePath;
            }
            LogHelper.d(TAG, "当前视频已下载 " + input);
        }else {
            LogHelper.d(TAG, "当前视频未下载 "+allFileItem.get(playingIndex).getFileLocalPath());
            input = allFileItem.get(playingIndex).getFileHttpPath();
        }

        // The output name is the input file name without its suffix plus ".mp4", placed under
        // fixed subfolders of the app's files directory.
        output = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + getString(GlobalOem.oem.getNotificaionName()) + File.separator + "videoEdit" + File.separator + "HimDvr" +  File.separator + FileUtils.getFileNameNoSuffix(input)+".mp4";

        // If the running FFmpeg command has master id 100 and mentions this output path without
        // its last four characters (".mp4"), progress callbacks are re-attached to this screen and
        // the start-transcode step is skipped.
        if (FFmpegCmdManager.getInstance().getCurrentCmd() != null && FFmpegCmdManager.getInstance().getCurrentCmd().getMasterId() == 100){
            String cmd = FFmpegCmdManager.getInstance().getCurrentCmd().getCmd();
            String newOutput = output.substring(0,output.length()-4);
            if (cmd.contains(newOutput)){
                FFmpegCmdManager.getInstance().setOnICmdProgress(iCmdProgress);
                showTranscodeVideoPath();
                return;
            }
        }

        // Starts transcoding only if none is running; otherwise it shows a "transcoding" toast. In
        // both cases the second tips line is shown and the menu is dismissed.
        if (intent.getBooleanExtra(INTENT_IS_TRANSCODE,false)){
            if(FFmpegCmdManager.getInstance().isProcess()){
                ToastManager.displayToast(this.getApplicationContext(), this.getString(R.string.transcoding));
            }else{
                FFmpegCmdManager.getInstance().loadFFMpegBinary(getApplicationContext());
                FFmpegCmdManager.getInstance().setOnICmdProgress(iCmdProgress);
                FFmpegCmdManager.getInstance().transcodeVideo(input, output);
            }
            tips2.setVisibility(View.VISIBLE);
            preViewWindow.dismiss();
        }
    }

    private String input;
    private String output;

    /**
     * FFmpeg callbacks. Each hands its UI update to runOnUiThread. success also sets the manager's
     * showPath flag so that showTranscodeVideoPath does not repeat the message.
     */
    FFmpegCmdManager.ICmdProgress iCmdProgress = new FFmpegCmdManager.ICmdProgress() {
        @Override
        public void success() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "setShowPath(true)");
                    FFmpegCmdManager.getInstance().setShowPath(true);
                    String text = String.format(getString(R.string.transcode_success), output);
                    tips.setText(text);
                }
            });
        }

        @Override
        public void onfail(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = String.format(getString(R.string.transcode_fail), msg);
                    tips.setText(text);
                }
            });
        }

        @Override
        public void progress(final float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress fraction becomes a whole percent, so 0.456 gives 45.
                    int percent = (int) (progress * 100);
                    String text = String.format(getString(R.string.current_transcode_progress), percent);
                    tips.setText(text);
                }
            });
        }
    };

    /**
     * Shows the "transcode success" text with the output path once. It requires that the output
     * file exists and that the manager has not already shown the path, then sets that flag.
     */
    private void showTranscodeVideoPath() {
        File outputFile = new File(output);
        String text;
        if (!FFmpegCmdManager.getInstance().isShowPath() && outputFile.exists()){
            LogHelper.d(TAG, "setShowPath(true)1");
            FFmpegCmdManager.getInstance().setShowPath(true);
            text = String.format(getString(R.string.transcode_success), output);
            tips.setText(text);
        }
    }

    /**
     * Broadcasts a cancel-download action limited to this package, then finishes with result code
     * 33.
     */
    private void exitActivityResult() {
        LogHelper.d(TAG, "exitAcitivty()");
        Intent cancelDownload = new Intent();
        cancelDownload.setAction("action.cancel.download");
        cancelDownload.setPackage(getPackageName());
        sendBroadcast(cancelDownload);

        Intent intent = new Intent();
        intent.putExtra("isDownload", isDownload);
        intent.putExtra("pos", playingIndex);
        setResult(33);
        this.finish();
    }

    /**
     * The back key is routed to exitActivity and always consumed. In landscape that returns to
     * portrait instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogHelper.d(TAG, "23453542 界面监听onKeyDown 退出");
            LogWriteFile.wTest(TAG, "VLC播放页面按了系统返回");
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void refreshViewStatus() {

        LogHelper.d(TAG, "acmecam_fun refreshViewStatus");

    }

    /**
     * Storage permissions checked before the brightness change in onStart and before the
     * save-to-phone action.
     */
    protected String[] needPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE" // 授权后可根据sd卡路径查询文件
            , "android.permission.READ_EXTERNAL_STORAGE" // 授权后可根据sd卡路径查询文件
    };


    @Override
    protected void onStart() {
        LogHelper.d(TAG, "acmecam_fun onStart");
        Log.d(TAG,"onStart");
        // The brightness is changed only when bAutoBrightness is set and the permissions are
        // granted. onStop switches the system back to automatic brightness.
        if (EasyPermissions.hasPermissions(this, needPermissions)) {
            if (bAutoBrightness) {
                LogHelper.d(TAG, "acmecam_fun onStart 1");
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = (float) 0.5;
                getWindow().setAttributes(layoutParams);
            }
        }

        // Both receivers are registered here and unregistered in onStop. The Wi-Fi receiver
        // listens for the system network-state broadcast, and the message receiver is registered
        // as not exported.
        disconnectReceiver = new WifiDisconnectReceiver(this);
        IntentFilter it = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(disconnectReceiver, it, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(disconnectReceiver, it);
        }
        mMsgReceiver = new MessageReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mMsgReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMsgReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));
        }
        super.onStart();
    }

    /**
     * Runs every second from RefreshTask. It subtracts the previous cumulative received KB from
     * the current one, so 52000 followed by 52300 gives 300, shown as "300.00KB/s". Support is
     * checked on the app's own UID counter, but the count is the device total. The RSSI shown is
     * offset by 120, so -65 dBm shows as 55.
     */
    public void updateViewData() {
        long totalBytes;
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            totalBytes = 0;
        } else {
            totalBytes = (TrafficStats.getTotalRxBytes()) / 1024;
        }
        // On the first tick lastWifiSpeed is -1, so the first value is the whole cumulative total
        // plus 1.
        long kbPerSecond = totalBytes - lastWifiSpeed;
        lastWifiSpeed = totalBytes;
        if (mWifiSpeed == null) {
            LogHelper.e(TAG, "mWifiSpeed == null");
            return;
        }

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();

        String speed = showSpeed(kbPerSecond);
        mWifiSpeed.setText(speed + " " + (rssi + 120));
    }

    /**
     * Uses KB up to 1023.99 and switches to MB from 1024, so 2560 gives "2.50MB/s" and 512 gives
     * "512.00KB/s".
     */
    private String showSpeed (double speedKB) {
        String speed = null;
        if (speedKB >= 1024) {
            speed = showFloatFormat.format(speedKB/1024) + "MB/s";
        } else {
            speed = showFloatFormat.format(speedKB) + "KB/s";
        }
        LogHelper.d(TAG, "mWifiSpeed " + speed);
        return speed;
    }

    /**
     * Each resume, including the first, restarts playback from the seek bar position divided by
     * 100. Progress 0 therefore starts from the beginning.
     */
    @Override
    protected void onResume() {
        LogHelper.d(TAG, "acmecam_fun onResume");
        Log.d(TAG,"onResume");
        LogWriteFile.write(TAG, "进入了VLC播放界面", "logUrl.txt");
        
        isPause = false;
        if (mMapView != null) {
            mMapView.onResume();
        }
        // For one device protocol, the client is registered with the camera again before playback
        // is requested.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
            GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(GlobalData.CAMERA_DEVICE.ip,GlobalData.CAMERA_DEVICE.clientIP);
        }

        stopMessageHandler();
        videoPushDmr(mProgress.getProgress() / 100.0f);

        // Marks the heartbeat manager busy while this screen is active. onPause clears the flag.
        HeartbeatManager.getInstance().setBusystatus(true);
        if (SharedPreferencesUtil.isShowNetWorkSpeed(this)) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
        }
        super.onResume();
    }

    private WifiDisconnectReceiver disconnectReceiver;


    @Override
    protected void onStop() {

        Log.d(TAG,"onStop");

        if (bAutoBrightness) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
        // The Wi-Fi receiver may already have been released and set to null by the share action,
        // hence the null check.
        if (disconnectReceiver != null) {
            disconnectReceiver.release();
            this.unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        if (mMsgReceiver != null) {
            this.unregisterReceiver(mMsgReceiver);
            mMsgReceiver = null;
        }
        // Stops VLC when the screen is no longer visible. onResume calls videoPushDmr to restart
        // it.
        stopMessageHandler();
        super.onStop();
    }

    /**
     * Pending handler messages are removed before the player is released, so a queued MSG_PLAY
     * cannot reach a released player. The player is released before its LibVLC instance.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy");
        isDestory = true;
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        MapManager.getInstance().release();
        MapManager.getInstance().setOnMapReadyCallback(null);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mEventHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
        mLibVLC.release();
        super.onDestroy();
    }

    /**
     * resizeSurfaceView runs first so currentOrientation is updated before the views are re-bound.
     * Because this callback runs on the main thread, the runOnUiThread block executes immediately.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        resizeSurfaceView(newConfig);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findAllViews();
                setCallbacks();
                refreshTitleBar();
                // Rotation re-binds the time labels and resets them to 00:00, so the stored total
                // and current texts are restored here.
                time_total.setText(stringForTime((int) videoTotalTime * 1000));
                time_current.setText(currentName);
                if (topSpace != null) {
                    topSpace.setVisibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Schedules the overlay hide after 8 s in landscape, or in portrait when isTimerOverlay is
     * set.
     */
    private void autoHideOp() {
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && isTimerOverlay) {
            mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8 * 1000);
        }
    }

    /**
     * Returns true when the back action was handled by leaving landscape, and false otherwise. The
     * loading dialog's key listener uses this as its "consumed" result.
     */
    private boolean exitActivity() {
        LogHelper.d(TAG, "exitActivity 0");
        long curTime = System.currentTimeMillis();
        // While the "waiting" dialog has been showing for under 10 s since lastLoadTime, back
        // presses are ignored.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            if (txtDialog.getText().toString().equals(getString(R.string.push_waiting)) && (curTime - lastLoadTime) < 10000) {
                LogHelper.d(TAG, "exitActivity 1");
                return false;
            }
        }
        // On devices other than car devices, landscape is first turned back into portrait rather
        // than closing the screen.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !Utils.isCarDevice()) {
            fullScreenListener();
            LogHelper.d(TAG, "exitActivity 2");
            return true;
        }

        LogHelper.d(TAG, "exitActivity 3");
        exitActivityResult();
        return false;
    }

    private void refreshTitleBar() {
        if (mAllURIs != null) {
            // One-based position over the playlist size, so index 2 of 10 shows " (3/10)".
            String countInfo = String.format(" (%d/%d)", playingIndex + 1, mAllURIs.size());     //当前第几集/总共
            String onlyName = allFileItem.get(playingIndex).getFileName();
            tvTitle.setText(onlyName + countInfo);
            ivModeMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the system brightness mode is automatic. A missing setting gives
     * false.
     */
    private boolean isAutoBrightness() {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }


    // 更新屏宽、屏高变量
    private void updateScreenWidthHeight() {
        // Caches the display size in pixels and the density for resizeSurfaceView.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    private RelativeLayout videoControlPort;
    private RelativeLayout videoControlLand;
    /**
     * Spacer above the video that is visible only in portrait. EventHandler and
     * onConfigurationChanged toggle it along with the overlay.
     */
    private Space topSpace;

    /**
     * Binds the views for the current orientation. The same layout holds both portrait and
     * landscape title bars and control bars, and the unused set is hidden. This runs again after
     * each rotation, so listeners must be set again afterwards.
     */
    private void findAllViews() {
        layoutOverlay = findViewById(R.id.layoutOverlay);
        topSpace = findViewById(R.id.topSpace);
        titleLayoutPort = findViewById(R.id.relTitle_port);
        titleLayoutLand = findViewById(R.id.relTitle_land);
        videoControlPort = findViewById(R.id.videoControlPort);
        videoControlLand = findViewById(R.id.videoControlLand);

        imgFullScreenPort = findViewById(R.id.imgFullScreenPort);
        imgGpsViewTogglePort = findViewById(R.id.gpsViewTogglePort);

        pbConnecting = findViewById(R.id.pbConnecting);
        progressBarText = findViewById(R.id.progressBarText);

        // A new popup menu is built on every call, which is why setCallbacks attaches its item
        // listeners again each time.
        View view = View.inflate(this.getApplicationContext(), GlobalOem.oem.getLayoutId().menu_file(), null);
        tips = findViewById(R.id.tips);
        tips2 = findViewById(R.id.tips2);
        lineDownload = view.findViewById(R.id.ibdownload);
        lineShare = view.findViewById(R.id.ibshare);
        lineDelete = view.findViewById(R.id.ibdelete);
        lineFileInfo = view.findViewById(R.id.ibfileInfo);
        lineTranscode = view.findViewById(R.id.ibTranscode);
        lineClipShare = view.findViewById(R.id.ibClipShare);
        lineCopyToSD = view.findViewById(R.id.ibCopyToSd);
        lineSaveToSD = view.findViewById(R.id.ibSave);
        preViewWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        boolean hideTitle = false;
        // Landscape shows the landscape title and controls, looks up the landscape-only buttons
        // and hides the controls after 10 s. Portrait cancels that pending hide.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            hideTitle = true;
            titleLayoutPort.setVisibility(View.GONE);
            titleLayoutLand.setVisibility(View.VISIBLE);
            findTitleViewFromView(titleLayoutLand);

            imgFullScreenPort.setVisibility(View.GONE);

            imgFullScreenLand = videoControlLand.findViewById(R.id.full_screen_land);
            imgGpsViewToggleLand = videoControlLand.findViewById(R.id.gpsViewToggleLand);

            initControllerView(videoControlLand);
            videoControlPort.setVisibility(View.GONE);

            videoControlLand.setVisibility(View.VISIBLE);
            mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 10 * 1000);
        } else {
            hideTitle = false;
            mEventHandler.removeMessages(MSG_HIDE_CONTROL);
            titleLayoutPort.setVisibility(View.VISIBLE);
            titleLayoutLand.setVisibility(View.GONE);
            findTitleViewFromView(titleLayoutPort);

            imgFullScreenPort.setVisibility(View.VISIBLE);
            if (imgGpsViewTogglePort != null){
                imgGpsViewTogglePort.setVisibility(View.VISIBLE);
            }

            initControllerView(videoControlPort);
            videoControlLand.setVisibility(View.GONE);
            videoControlPort.setVisibility(View.VISIBLE);
        }

        // The map and portrait GPS toggle appear only in GPS mode in portrait. The landscape
        // toggle appears only in GPS mode in landscape.
        boolean gpsKeng = SharedPreferencesUtil.isGpsModel(getApplicationContext());

        if (mMapView != null){
            LogHelper.d(TAG,"gps模式 隐藏/显示 地图 View "+(gpsKeng && !hideTitle));
            mMapView.setVisibility(gpsKeng && !hideTitle ? View.VISIBLE : View.GONE);
        }
        if (imgGpsViewTogglePort != null) {
            imgGpsViewTogglePort.setVisibility(gpsKeng && !hideTitle ? View.VISIBLE : View.GONE);
        }
        if (imgGpsViewToggleLand != null) {
            imgGpsViewToggleLand.setVisibility(gpsKeng && hideTitle ? View.VISIBLE : View.GONE);
        }
        if (dashboardView != null){
            dashboardView.changeView(hideTitle);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the loading dialog content whose text view showLoadingDialog updates.
        vDialog = inflater.inflate(GlobalOem.oem.getLayoutId().dmc_control_loading_dialog(), null, true);
        txtDialog = (TextView) vDialog.findViewById(R.id.txtDialog);
    }

    /**
     * Taps on the video toggle the controls only in landscape. Showing them restarts the 10 s
     * auto-hide.
     */
    private void videoLayoutClick() {
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        if (videoControlLand.getVisibility() == View.VISIBLE) {
            videoControlLand.setVisibility(View.GONE);
            titleLayoutLand.setVisibility(View.GONE);
        } else {
            mEventHandler.removeMessages(MSG_HIDE_CONTROL);
            videoControlLand.setVisibility(View.VISIBLE);
            titleLayoutLand.setVisibility(View.VISIBLE);
            mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 10 * 1000);
        }
    }

    /**
     * Binds the time labels, speed label, play button, prev and next buttons and seek bar found
     * inside the given control bar. During onCreate the player does not exist yet, so the play
     * icon is shown.
     */
    private void initControllerView(View view) {
        time_current = view.findViewById(R.id.time_current);
        time_total = view.findViewById(R.id.time);

        time_current.setText("00:00");
        time_total.setText("00:00");
        mWifiSpeed = view.findViewById(R.id.tvWifiSpeed);
        play_pause = view.findViewById(R.id.pause);
        if (mMediaPlayer == null){
            setPauseOrPlayBg(BG_PLAY);
        }else{
            // After rotation, the total comes from the player's current length and the icon from
            // whether it is playing.
            time_total.setText(stringForTime((int) mMediaPlayer.getLength()));
            setPauseOrPlayBg(mMediaPlayer.isPlaying() ?  BG_PAUSE : BG_PLAY);
        }

        mNextButton = view.findViewById(R.id.next);
        mPrevButton = view.findViewById(R.id.prev);


        mProgress = view.findViewById(R.id.mediacontroller_progress);
    }

    private RelativeLayout titleLayoutPort;
    private RelativeLayout titleLayoutLand;

    private void findTitleViewFromView(View view) {
        ivBack = view.findViewById(R.id.backLayout);
        tvTitle = (TextView) view.findViewById(R.id.title_content);
        // The menu button is looked up in the whole activity, not inside the given title bar.
        ivModeMenu = findViewById(R.id.ibPreviewMenu);
    }

    /**
     * Attaches every listener to the views found by the latest findAllViews call. Most actions use
     * the item at playingIndex.
     */
    private void setCallbacks() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.d(TAG, "ivBack.setOnClickListener");
                LogWriteFile.wTest(TAG, "VLC播放页面按了左上角返回");
                exitActivity();
            }
        });
        if (imgFullScreenLand != null) {
            imgFullScreenLand.setOnClickListener(imgFullScreenListener);
        }
        imgFullScreenPort.setOnClickListener(imgFullScreenListener);
        changeDashboardView();
        LogHelper.d(TAG,"gpsview1 setOnClickListener");
        if (imgGpsViewTogglePort != null) {
            imgGpsViewTogglePort.setOnClickListener(imgGpsToogleListener);
        }
        if (imgGpsViewToggleLand != null) {
            imgGpsViewToggleLand.setOnClickListener(imgGpsToogleListener);
        }

        ivModeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        // Later in this method another listener is set on the same view, and being set last, that
        // one handles taps.
        lineFileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
                FileProcessor.FileInfo.fileInfoDialog(BackPlayVlcActivity.this, allFileItem.get(playingIndex).getFileHttpPath());
            }
        });

        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d(TAG, "点击删除按钮");
                preViewWindow.dismiss();
                mDeleteFile.confirmDeletefile(BackPlayVlcActivity.this);
            }
        });


        lineCopyToSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
                mCopyToSDFile.confirmCopyToSdfile(BackPlayVlcActivity.this);
            }
        });

        // Handles file-info taps using the mAllURIs entry, which is the local path for local
        // sessions and the HTTP path otherwise.
        lineFileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
                FileProcessor.FileInfo.fileInfoDialog(BackPlayVlcActivity.this, mAllURIs.get(playingIndex));
            }
        });
        lineDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloaded items are not downloaded again. Otherwise playback is paused first,
                // because download only proceeds while the player is not playing.
                if(allFileItem.get(playingIndex).exists()){
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.downloaded)+" "+allFileItem.get(playingIndex).exists());
                    return;
                }
                isClickDownload = true;
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    setPauseOrPlayBg(BG_PLAY);
                }
                download();
            }
        });

        lineSaveToSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permissions, the action stops at a toast.
                if (!checkPermission(needPermissions)) {
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.missing_permission));
                    return;
                }

                // If the phone-side copy already exists, its path is shown. Otherwise the save
                // dialog gets this single item with index list [0].
                String localPath = allFileItem.get(playingIndex).getFileLocalPath();
                String filePath = FileUtils.appDirToPhoneDir(getApplicationContext(), localPath);
                if (new File(filePath).exists()) {
                    String message = String.format(getString(R.string.file_saved), filePath);
                    ToastManager.displayToast(getApplicationContext(), message);
                    return;
                }

                ArrayList<Integer> listID = new ArrayList<>();
                listID.add(0);
                ArrayList<FileItem> fileItems = new ArrayList<>();
                fileItems.add(allFileItem.get(playingIndex));
                mSaveToSdFile.saveToSdDlg(fileItems, listID, BackPlayVlcActivity.this);
            }
        });

        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the local file, or else the transcoded copy. If neither exists, the list
                // handed to shareImg is empty.
                ArrayList<String> shareList = new ArrayList<>();
                String localPath = allFileItem.get(playingIndex).getFileLocalPath();
                String transcodePath = allFileItem.get(playingIndex).getTranscodePath();
                if (new File(localPath).exists()){
                    shareList.add(localPath);
                }else if (new File(transcodePath).exists()){
                    shareList.add(transcodePath);
                }
                // The Wi-Fi receiver is released and unregistered before the share sheet opens.
                // onStop then skips it because the field is null.
                if (disconnectReceiver != null) {
                    disconnectReceiver.release();
                    BackPlayVlcActivity.this.unregisterReceiver(disconnectReceiver);
                    disconnectReceiver = null;
                }
                FileProcessor.FileShare.shareImg(BackPlayVlcActivity.this, shareList);
                preViewWindow.dismiss();
            }
        });

        lineClipShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the local file and uses the transcoded copy only when the local file is
                // missing.
                String videoPath = allFileItem.get(playingIndex).getFileLocalPath();
                String transcodePath = allFileItem.get(playingIndex).getTranscodePath();
                if (!new File(videoPath).exists() && new File(transcodePath).exists()){
                    videoPath = transcodePath;
                }

                // When Utility.isShowTranscode says the file needs conversion and no converted MP4
                // exists yet, FFmpeg converts it while a progress dialog shows, and the clip
                // editor opens only on success.
                if(Utility.isShowTranscode(getApplicationContext(), videoPath)){
                    String videoName = FileUtils.getFileNameNoSuffix(videoPath);
                    String sourcePath = videoPath;
                    videoPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + getString(GlobalOem.oem.getNotificaionName()) + File.separator + "videoEdit" + File.separator + "HimDvr" +  File.separator + videoName+".mp4";
                    File outputFile = new File(videoPath);
                    if (!outputFile.exists()){
                        showLoadingDialog(true,0);
                        String outputEdit = videoPath;
                        String[] cmd = FFmpegUtil.transformVideo(sourcePath, videoPath);
                        FFmpegCmd.execute(cmd, new OnHandleListener() {
                            @Override
                            public void onBegin() {
                                LogHelper.d(TAG,"转码 onBegin ");
                            }

                            @Override
                            public void onMsg(String msg) {
                                LogHelper.d(TAG,"转码 msg " + msg);
                            }

                            @Override
                            public void onProgress(final int progress, int duration) {
                                LogHelper.d(TAG,"转码 onProgress() " + progress + " duration " + duration);
                                //更新界面
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadingDialog(true, progress);
                                    }
                                });
                            }

                            @Override
                            public void onEnd(int code, String msg) {
                                LogHelper.d(TAG,"转码 onEnd() " + code + " resultMsg " + msg);
                                // A non-zero exit code deletes any partial output, so a later
                                // attempt is not fooled by a broken file.
                                if (code != 0) {
                                    File file = new File(outputEdit);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    //更新界面
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoadingDialog(false, 0);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoadingDialog(false, 100);
                                            Intent intent = new Intent();
                                            intent.setClass(BackPlayVlcActivity.this, VideoClipsActivity.class);//(第一个参数是上下文Context,第二个参数是需要开启的Activity的class)
                                            intent.putExtra("video_path", outputEdit);
                                            startActivity(intent);

                                        }
                                    });
                                }

                            }
                        });
                        return;
                    }
                }
                // Reached when no conversion is needed or the converted MP4 already exists.
                // videoPath then points to the file the editor should open.
                Intent intent = new Intent();
                intent.setClass(BackPlayVlcActivity.this, VideoClipsActivity.class);//(第一个参数是上下文Context,第二个参数是需要开启的Activity的class)
                intent.putExtra("video_path", videoPath);
                startActivity(intent);
            }
        });


        // Both buttons call nextVideo with their own view id, which decides the direction.
        mNextButton.setEnabled(true);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVideo(v.getId(), false);
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVideo(v.getId(), false);
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the buffering spinner is visible.
                if(pbConnecting.getVisibility() == View.VISIBLE){
                    return;
                }
                isSeekPlay = false;
                // Pausing also pauses the map and sets gpsSyncVideo so the next progress update
                // re-seeks the map.
                if (mMediaPlayer.isPlaying()) {  //当前为播放进入暂停
                    LogHelper.d(TAG,"暂停");
                    gpsSyncVideo =true;
                    MapManager.getInstance().pause();
                    mMediaPlayer.pause();

                    setPauseOrPlayBg(BG_PLAY);
                }else { //当前为暂停或者播放结束，重新播放
                    // After the end, playback restarts from 0 through a full reload, and the map
                    // rewinds to the first GPS point.
                    if (isPlayEnd){
                        if (currentDevGpsBeans != null){
                            MapManager.getInstance().seekTo(currentDevGpsBeans.get(0).getTime());
                            MapManager.getInstance().play();
                        }
                        LogHelper.d(TAG,"重播");
                        stopMessageHandler();
                        videoPushDmr(0);
                    }else {
                        LogHelper.d(TAG,"继续");
                        if (currentDevGpsBeans != null){
                            // The map resumes at the first GPS time plus the bar share of the
                            // duration. For 60 s at progress 25, that is 60 * 1000 * 25 / 100 =
                            // 15000 ms.
                            long currentPos = videoTotalTime * 1000 * mProgress.getProgress() / 100;
                            MapManager.getInstance().seekTo(currentDevGpsBeans.get(0).getTime()+currentPos);
                            MapManager.getInstance().play();
                        }
                        mMediaPlayer.play();
                    }
                    setPauseOrPlayBg(BG_PAUSE);

                }
            }
        });
        // The bar range of 100 matches the scaling in PositionChanged and the seek conversions.
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(100);
        }

        mProgress.requestFocus();
    }

    /**
     * Keeps the map in step with the bar. Dragging pauses the map, every change moves it, and
     * release seeks VLC or reloads the media if playback had ended.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG,"onProgressChanged");
            mDragging = true;
            gpsSyncVideo = true;
            MapManager.getInstance().pause();
        }

        // Runs for user drags and, through gpsSyncVideo, once for the first programmatic update
        // after a pause. Progress maps to milliseconds as the duration in seconds times 1000 times
        // progress over 100.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            if (mDragging || gpsSyncVideo){
                long currentPos = videoTotalTime * 1000 * progress / 100;
                if (currentDevGpsBeans != null){
                    MapManager.getInstance().seekTo(currentDevGpsBeans.get(0).getTime()+currentPos);
                }
                LogHelper.d(TAG,"pos = " + progress + " " + currentPos +" videoTotalTime "+videoTotalTime);
                gpsSyncVideo =false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG,"onStopTrackingTouch "+seekBar.getProgress()+" isPlayEnd " + isPlayEnd + " getLength " + mMediaPlayer.getLength());
            // Releases are ignored while the spinner is visible.
            if(pbConnecting.getVisibility() == View.VISIBLE){
                return;
            }
            // After the end, a seek reloads the media at the bar fraction. During playback it sets
            // the VLC position directly and marks isSeekPlay.
            if (isPlayEnd){
                stopMessageHandler();
                videoPushDmr(seekBar.getProgress() / 100.0f);
            }else {
                isSeekPlay = true;
                mMediaPlayer.setPosition(seekBar.getProgress() / 100.0f);
                LogHelper.d(TAG,"设置进度:"+" videoTotalTime " + videoTotalTime + " bar.getProgress() " + seekBar.getProgress()+" pro "+mMediaPlayer.getPosition());
            }
            mDragging = false;
            gpsSyncVideo = false;
        }
    };



    /**
     * Hiding with a percentage moves the map to that share of the duration and plays it, provided
     * at least two GPS points exist. Showing pauses the map and requests a resync. The percentage
     * text and the buffering timeout apply only when showing with a value of 0 or more.
     */
    private void setProgressVisibility(boolean isVisibility,int currentBuffer){
        if (!isVisibility){
            if (currentBuffer != -1) {
                long currentPos = videoTotalTime * 1000 * currentBuffer / 100;
                if (currentDevGpsBeans != null && currentDevGpsBeans.size() >= 2 ){
                    MapManager.getInstance().seekTo(currentDevGpsBeans.get(0).getTime()+currentPos);
                    MapManager.getInstance().play();
                }
            }
        }
        if (isVisibility){
            MapManager.getInstance().pause();
            gpsSyncVideo = true;
        }
        if (pbConnecting != null) {
            pbConnecting.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
        // Each new percentage restarts the timeout, so the toast fires only after a full timeout
        // period with no buffering update. Hiding always cancels it.
        if (currentBuffer >= 0 && isVisibility){
            progressBarText.setVisibility(View.VISIBLE);
            progressBarText.setText(currentBuffer + "%");
            clearBuffferTimeOut();
            startBuffferTimeOut();
        }else {
            clearBuffferTimeOut();
            progressBarText.setVisibility(View.GONE);
        }
    }

    private void clearBuffferTimeOut(){
            mEventHandler.removeMessages(MSG_BUFFER_TIME_OUT);
    }

    /**
     * Posts MSG_BUFFER_TIME_OUT, which shows a toast, after 10 s, or 12 s after a user seek.
     */
    private void startBuffferTimeOut(){
        long timeout = 10 * 1000;
        if (isSeekPlay){
            timeout = 12 * 1000;
        }
        mEventHandler.sendEmptyMessageDelayed(MSG_BUFFER_TIME_OUT, timeout);
    }
    /**
     * Moves one item back or forward and reloads from 0 with the duration reset. A reload of the
     * same index is allowed when isDownloadCompelete is true, which StartHandleProcess uses after
     * a removal.
     */
    private void nextVideo(int viewId,boolean isDownloadCompelete) {
        if (null == mAllURIs || mAllURIs.size() <= 0) {
            LogHelper.d(TAG, "null == mAllURIs || mAllURIs.size() <= 0");
            return;
        }
        // Ignored while buffering, so the index cannot change under a pending load.
        if(pbConnecting.getVisibility() == View.VISIBLE){
            return;
        }
        if (viewId == R.id.prev && playingIndex > 0) {
            playingIndex--;
            Log.d(TAG,"上一条视频");
        } else if (viewId == R.id.next && playingIndex < mAllURIs.size() - 1) {
            playingIndex++;
            Log.d(TAG,"下一条视频");
        } else if (!isDownloadCompelete) {
            // Already at the first or last item with no forced reload, so nothing changes.
            return;
        }

        refreshTitleBar();
        refreshViewStatus();

        stopMessageHandler();
        // Reset so that a remote .ts item fetches its own duration instead of reusing the previous
        // one.
        videoTotalTime = 0;
        videoPushDmr(0);
        // Fetches the new item's GPS file on a worker thread with a 3000 timeout argument, then
        // asks the handler to rebuild the map on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.downLoadFile(allFileItem.get(playingIndex).getVideoGpsHttpPath(),allFileItem.get(playingIndex).getVideoGpsLocalPath(),null ,3000);
                mEventHandler.sendEmptyMessage(MSG_LOAD_MAP);
            }
        }).start();

    }

    private void loadMapData() {
        LogHelper.d(TAG, "setOnMapReadyCallback1");
        // Only GPS mode uses the map.
        if (SharedPreferencesUtil.isGpsModel(BackPlayVlcActivity.this)){

        }else {
            return;
        }
        // The ready callback posts MSG_MAP_READY, delayed 1000 ms when the stored map selection is
        // 3 and sent at once otherwise.
        MapManager.getInstance().setOnMapReadyCallback(new IMapReadyCallback() {
            @Override
            public void onMapReady(boolean isReady) {
                int map_select = SharedPreferencesUtil.getMapSelect(BackPlayVlcActivity.this.getApplicationContext());
                int delayTime = 0;
                if (map_select == 3) {
                    delayTime = 1000;
                }
                mEventHandler.sendEmptyMessageDelayed(MSG_MAP_READY, delayTime);
            }
        });

        //地图只显示视频播放Gps信息
        int map_select = SharedPreferencesUtil.getMapSelect(getApplicationContext());
        // Passes the map view, dashboard and the stored map selection to the shared MapManager.
        MapManager.getInstance().init(mMapView,dashboardView,this, map_select,1,2);
    }

    /**
     * Loads the current item's GPS file and draws it as a polyline, then starts map playback from
     * the first point. It stops quietly without a path or file, and with a toast when two or fewer
     * points parse.
     */
    private void onMapReadyDo() {
        LogHelper.d(TAG,"GPS onMapReady");
        if (TextUtils.isEmpty(allFileItem.get(playingIndex).getVideoGpsLocalPath())){
            LogWriteFile.write(TAG, "GPS 本地路径为空", "logGps.txt");
            return;
        }
        File file = new File(allFileItem.get(playingIndex).getVideoGpsLocalPath());
        if (!file.exists()) {
            LogHelper.e(TAG, "GPS 本地文件不存在 " +allFileItem.get(playingIndex).getVideoGpsLocalPath());
            return;
        }

        if (mMapView != null) {
            currentDevGpsBeans = GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileToDataToBeanList(this.getApplicationContext(), file.getAbsolutePath());

            if (currentDevGpsBeans == null || currentDevGpsBeans.size() <= 2) {
                ToastManager.displayToastShort(this.getApplicationContext(), "没有获取到GPS");
                LogHelper.e(TAG, "gps123 未从GPS文件中获取GPS信息 " + file.getAbsolutePath());
                return;
            }

            Log.d(TAG, "gps123 获取到GPS数据 "+currentDevGpsBeans.size());

            MapManager.getInstance().addPolyline(currentDevGpsBeans);
            MapManager.getInstance().seekTo(currentDevGpsBeans.get(0).getTime());
            MapManager.getInstance().play();
        }
    }

    /**
     * Local sessions offer save-to-phone (if the configuration allows) and clip share. Remote
     * sessions hide save, clip share, file info and delete. Copy, transcode and share are always
     * hidden.
     */
    private void showMenu() {
        if (isLocalVideo) {
            if (!GlobalOem.oem.getAppConfiguration().isShowSaveToPhone()) {//让专用版隐藏另存到手机
                lineSaveToSD.setVisibility(View.GONE);
            }else {
                lineSaveToSD.setVisibility(View.VISIBLE);
            }
            lineDownload.setVisibility(View.GONE);
            lineClipShare.setVisibility(GlobalOem.oem.getAppConfiguration().isNeedClipShare() ? View.VISIBLE : View.GONE);
        } else {
            lineSaveToSD.setVisibility(View.GONE);
            lineClipShare.setVisibility(View.GONE);
            lineFileInfo.setVisibility(View.GONE);
            lineDelete.setVisibility(View.GONE);
        }

        lineCopyToSD.setVisibility(View.GONE);
        lineTranscode.setVisibility(View.GONE);
        lineShare.setVisibility(View.GONE);

        // Waits in 100 ms steps until the popup reports a non-zero width.
        while (preViewWindow.getWidth() == 0) {
            LogHelper.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Offsets are in dp, so at density 3 the menu shifts 180 px left and 30 px up from the
        // menu button.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int xoff = -(int) (60 * dm.density);
        int yoff = -(int) (10 * dm.density);
        preViewWindow.showAsDropDown(ivModeMenu, xoff, yoff);
    }

    /**
     * On car devices the full-screen button leaves the screen; elsewhere it toggles orientation.
     */
    View.OnClickListener imgFullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.d(TAG, "imgFullScreenListener");
            if (Utils.isCarDevice()) {//车机直接退出页面
                exitActivity();
            } else {
                fullScreenListener();
            }
        }
    };

    /**
     * Switches between portrait and landscape full screen. It requests the orientation and posts
     * the matching VLC resize 100 ms later. On one specific device model, the map is hidden while
     * in full screen.
     */
    private void fullScreenListener() {
        if (isFullScreen) {
            isFullScreen = false;
            if (Build.MODEL.equals("22081212C")){
                MapManager.getInstance().hideMap(false);
            }
            mEventHandler.sendEmptyMessageDelayed(UPDATE_SCREEN, 100);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isFullScreen = true;
            if (Build.MODEL.equals("22081212C")){
                MapManager.getInstance().hideMap(true);
            }
            mEventHandler.sendEmptyMessageDelayed(UPDATE_FULL_SCREEN, 100);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Shows or hides the dashboard and sets both GPS toggle icons from the saved preference.
     * Without a dashboard, nothing changes.
     */
    private void changeDashboardView(){
        if (dashboardView != null){
            LogHelper.d(TAG,"gpsview1 dashboardView!=null");
            boolean isShowGpsView = SharedPreferencesUtil.isShowGpsView(getApplicationContext());
            dashboardView.setVisibility(isShowGpsView? View.VISIBLE : View.GONE);
            if (imgGpsViewTogglePort != null) {
                imgGpsViewTogglePort.setImageResource(isShowGpsView ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
            }
            if (imgGpsViewToggleLand != null) {
                imgGpsViewToggleLand.setImageResource(isShowGpsView ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
            }
        }else {
            LogHelper.e(TAG,"gpsview1 dashboardView == null");
        }
    }

    /**
     * Flips the saved show-GPS-view preference and re-applies it.
     */
    View.OnClickListener imgGpsToogleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.d(TAG,"imgGpsToogleListener");
            boolean showGpsLine = !SharedPreferencesUtil.isShowGpsView(BackPlayVlcActivity.this.getApplicationContext());
            SharedPreferencesUtil.setShowGpsView(BackPlayVlcActivity.this.getApplicationContext(), showGpsLine);

            changeDashboardView();
        }
    };


    /**
     * Runs after delete is confirmed. It deletes the local file, or else the transcoded copy, and
     * on success removes the item from the playlist. If neither file exists, it opens the remote
     * delete dialog for this item instead.
     */
    Handler DeleteHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String deleteFile = allFileItem.get(playingIndex).getFileLocalPath(); // 本地文件
            String transcodePath = allFileItem.get(playingIndex).getTranscodePath();
            if (new File(deleteFile).exists()){

            }else if (new File(transcodePath).exists()){
                deleteFile = transcodePath;
            }
            File file = new File(deleteFile); // path为路径;
            if (strFileList == null) {
                strFileList = new ArrayList<>();
                if (strFileList == null) {
                    LogHelper.e(TAG, " 删除文件失败 strFileList == null " + deleteFile);
                    return;
                }
            }
            // A local file that fails to delete is only logged, and the playlist stays unchanged.
            if (file.exists()) {
                //本地文件，直接删除
                if (!file.delete()) {
                    LogHelper.e(TAG, file.getAbsolutePath() + " 删除文件失败");
                } else {
                    LogHelper.d(TAG, file.getAbsolutePath() + " 删除文件成功");
                    StartHandleProcess.sendEmptyMessage(0);
                }
            } else {
                //非本地文件，远程删除
                ArrayList<FileItem> arrayList = new ArrayList<>();
                // The remote delete result comes back to onActivityResult as dlgType 4.
                arrayList.add(allFileItem.get(playingIndex));
                mDeleteFile.startDeleteDlg(arrayList, null, BackPlayVlcActivity.this);
            }
        }
    };


    /**
     * Runs after copy is confirmed. It builds a File from the item's HTTP path. If that exists, it
     * is deleted and the item is removed from the playlist; otherwise the copy-to-SD dialog opens.
     */
    Handler copyHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String deleteFile = allFileItem.get(playingIndex).getFileHttpPath();
            File file = new File(deleteFile); // path为路径;
            if (strFileList == null) {
                strFileList = new ArrayList<>();
                if (strFileList == null) {
                    return;
                }
            }

            if (file.exists()){
                if (!file.delete()) {
                    LogHelper.d(TAG, file.getAbsolutePath() + " delete failed");
                }
                //发送消息进入handler
                StartHandleProcess.sendEmptyMessage(0);
            }else {
                //非本地文件，弹出复制对话框
                ArrayList<FileItem> arrayList = new ArrayList<>();
                arrayList.add(allFileItem.get(playingIndex));
                mCopyToSDFile.copyToSdDlg(arrayList, null, BackPlayVlcActivity.this);
            }
        }
    };


    /**
     * Removes the current item from both parallel lists and records its HTTP path. It leaves the
     * screen when none remain, or else plays the item that now occupies the removed slot.
     */
    Handler StartHandleProcess = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (strFileList == null) {
                return;
            }
            LogHelper.d(TAG, mAllURIs.get(playingIndex));
            strFileList.add(allFileItem.get(playingIndex).getFileHttpPath());
            mAllURIs.remove(playingIndex);
            allFileItem.remove(playingIndex);
            if (mAllURIs.size() < 1) {
                exitActivityResult();
            } else {
                // Steps back one so that nextVideo steps forward again. With [A, B, C] at index 2,
                // removing C leaves [A, B] at index 1; B plays through the forced reload. Removing
                // A at index 0 gives -1, then 0.
                playingIndex--;
                nextVideo(R.id.next,true);
            }
            ToastManager.displayToast(BackPlayVlcActivity.this, R.string.delete_finish2);
        }
    };


    /**
     * Acts only while the player is not playing. It opens the download dialog for the current item
     * with the stored SSID and then closes the menu.
     */
    private void download() {
        if (mVideoLayout != null && !mMediaPlayer.isPlaying()) {
            ArrayList<FileItem> fileItems = new ArrayList<>();
            fileItems.add(allFileItem.get(playingIndex));
            mDownloadFile.downloadExceptionDlg(fileItems, mGetLocalPath.getStrSSID(), this);

            preViewWindow.dismiss();
            isClickDownload = false;
        }


    }

    /**
     * Routes dialog results by the dlgType in the result extras. Result code 54 sets isDownload.
     * Missing data or extras end handling after a log entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.d(TAG, "删除 onActivityResult");
        isDownload = resultCode == 54 ;
        if (data == null) {
            LogHelper.e(TAG, "删除文件失败 data == null ");
            return;
        }
        Bundle MarsBuddle = data.getExtras();
        if (MarsBuddle == null){
            LogHelper.e(TAG, "删除文件失败 MarsBuddle == null ");
            return;
        }
        // VLC中每增加一个弹窗，这里都需要增加新代码兼容
        int nDlgType = MarsBuddle.getInt("dlgType");
        LogHelper.d(TAG, "删除文件 nDlgType "+nDlgType);
        switch (nDlgType) {
            case 3://确认删除文件弹窗
                processDeleteConfirm(MarsBuddle);
                break;
            case 4://删除文件返回
                boolean deleteSuccess = MarsBuddle.getBoolean("bDeleteSuccess");
                if (!deleteSuccess) {
                    ToastManager.displayToast(this, R.string.delete_finish_failed);
                } else {
                    //发送消息进入handler
                    Message msg = StartHandleProcess.obtainMessage();
                    StartHandleProcess.sendMessage(msg);
                }
                break;
            // After a download result, the item is reloaded from 0, so a successful download now
            // plays from the local file.
            case 6://下载文件返回
                boolean downloadSuccess = MarsBuddle.getBoolean("bDownloadSuccess");
                LogHelper.d(TAG, "文件下载返回 "+downloadSuccess);
                stopMessageHandler();
                videoPushDmr(0);
                HeartbeatManager.getInstance().setSendHeart(null);
                break;
            case 8://确认复制文件
                processCopyConfirm(MarsBuddle);
                break;
            case 9://复制文件返回
                processSaveFresh(MarsBuddle);
                break;
            default:
                break;
        }
    }


    /**
     * Reports success when GlobalData.getArrayInt holds at least one entry.
     */
    private void processSaveFresh(Bundle mars) {
        ArrayList<Integer> listArrayListID = GlobalData.getArrayInt();
        LogHelper.d("112233", "listArrayListID "+listArrayListID.size());
        if (listArrayListID.size() > 0) {
            ToastManager.displayToast(this, R.string.save_file_success);
        } else {
            ToastManager.displayToast(this, R.string.copy_finish_failed);
        }
    }

    //处理删除确认
    private void processDeleteConfirm(Bundle MarsBuddle) {
        // Deletes only when the dialog returned a true oprateType.
        boolean oprateType = MarsBuddle.getBoolean("oprateType", false);
        LogHelper.d(TAG, "删除文件 processDeleteConfirm");
        if (oprateType) {
            Message msgDelete = DeleteHandle.obtainMessage();
            DeleteHandle.sendMessage(msgDelete);
        }
    }


    /**
     * Copies only when the dialog returned a true oprateType.
     */
    private void processCopyConfirm(Bundle MarsBuddle) {
        boolean oprateType = MarsBuddle.getBoolean("oprateType", false);
        if (oprateType) {
            Message msgDelete = copyHandle.obtainMessage();
            copyHandle.sendMessage(msgDelete);
        }
    }


    /**
     * Shows or hides the loading dialog, creating it on first use. Text is set only when the
     * dialog is being shown; calls while it is already showing leave the text unchanged. A
     * position of 0 shows the waiting text, and any other value shows a percentage.
     */
    private void showLoadingDialog(boolean isPush, int position) {
        if (isDestory || isPause) return;
        if (mLoadingDialog == null) {
            mLoadingDialog = new OnKeyDownDialog(BackPlayVlcActivity.this, R.style.ott_process_dialog);
            mLoadingDialog.setContentView(vDialog);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog leaves the screen. A back press is passed to
                    // exitActivity, whose result decides whether the key is consumed.
                    exitActivityResult();
                }
            });
            mLoadingDialog.setDialogOnKeyDownListener(new OnKeyDownDialog.DialogOnKeyDownListener() {
                @Override
                public boolean onKeyDownListener(int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return exitActivity();
                    }
                    return false;
                }
            });
        }
        if (isPush) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCanceledOnTouchOutside(false);
                if (position == 0) {
                    txtDialog.setText(R.string.push_waiting);
                }else {
                    String format = position + "%";
                    txtDialog.setText(format);
                }
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Formats whole seconds as minutes and seconds only, so 125 gives "02:05" and 3725 also gives
     * "02:05".
     */
    private String seconds2String(int durationSeconds) {
        int hours = durationSeconds / 60 / 60;
        int minutes = durationSeconds / 60 % 60;
        int seconds = durationSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Sets currentOrientation and sizes the video layout. Landscape fills the screen. Portrait
     * uses the full width and a 16:9 height, so a width of 1080 gives 1080 * 9 / 16 = 607.5,
     * stored as 607.
     */
    private void resizeSurfaceView(Configuration newConfig) {
        LogHelper.d(TAG, "acmecam_fun resizeSurfaceView()");

        updateScreenWidthHeight();
        Configuration configuration = newConfig == null ? getResources().getConfiguration() : newConfig;

        ViewGroup.LayoutParams lp = mVideoLayout.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            lp.width = screenWidth;
            lp.height = screenHeight;
            mVideoLayout.setLayoutParams(lp);
            LogHelper.d("viewsize", "screenHeight "+screenHeight + " screenWidth "+screenWidth);
            LogHelper.d("viewsize", "横屏，使用屏幕宽高");
        } else {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;

            lp.width = screenWidth;
            lp.height = (int) (getResources().getDimension(R.dimen.video_default_height) * density);
            LogHelper.d("viewsize", "竖屏，宽满，" + screenWidth + " 高 " + lp.height);

            // 视频大小固定按16:9计算
            int videoHeight = 9;
            int videoWidth = 16;
            LogHelper.d("viewsize", "从播放器获取视频大小，videoHeight " + videoHeight + " videoWidth " + videoWidth);
            // This 16:9 height replaces the dimension-based height computed above.
            lp.height = (int) (screenWidth * videoHeight * 1.0f / videoWidth);       // 按视频比例计算显示高度，适用于横竖屏切换
            srcVideoHeight = lp.height;
            LogHelper.d("viewsize", String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]", screenWidth, screenHeight, videoWidth, videoHeight, lp.width, lp.height));
            LogHelper.d("viewsize", "最终" + " 高 " + lp.height);
            mVideoLayout.setLayoutParams(lp);

        }
    }

    /**
     * Marks the screen paused, stops the speed timer, clears the heartbeat busy flag and detaches
     * from FFmpeg progress. initData can attach the progress listener again later.
     */
    @Override
    protected void onPause() {
        LogWriteFile.wTest(TAG, "离开了VLC播放界面");
        isPause = true;
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }

        HeartbeatManager.getInstance().setBusystatus(false);
        FFmpegCmdManager.getInstance().setOnICmdProgress(null);
        super.onPause();
    }

    /**
     * Formats milliseconds as "m:ss"-style text with hours only when non-zero, so 3725000 gives
     * "1:02:05" and 65000 gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void refreshProgress() {}

    /**
     * Timer tasks run on the timer's thread, so the work is posted to mEventHandler to run on the
     * main thread.
     */
    public class RefreshTask extends TimerTask {

        @Override
        public void run() {
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateViewData();
                }
            });
        }
    }

    /**
     * Reacts to camera state broadcasts. Mode switches, power-off and start events close the
     * screen. Storage errors open the preview screen on top of a cleared stack.
     * Emergency-recording start, and a motion state of "1", close this screen and open the preview
     * screen.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload text comes in "data" and its type in "dataType"; a missing type counts
            // as 1, the only type handled.
            String data = intent.getStringExtra("data");
            int datatype = intent.getIntExtra("dataType", 1);
            switch (datatype) {
                case 1://sync message
                    // Only parsed messages with what == 0 are acted on, and the message object is
                    // a SyncStateMessage.
                    Message syncMessage = SyncMessageManager.parseSyncMessage(data);
                    if(syncMessage == null) return;
                    switch (syncMessage.what) {
                        case 0: {//同步消息
                            final SyncStateMessage message = (SyncStateMessage) syncMessage.obj;
                            if ("STATEMNG_SWITCH_WORKMODE".equals(message.eventid) && "PLAYBACK".equals(message.arg2) || //停播
                                    "STATEMNG_SWITCH_WORKMODE".equals(message.eventid) && "UVC".equals(message.arg2) ||//摄像头开启
                                    "STATEMNG_SWITCH_WORKMODE".equals(message.eventid) && "USB_STORAGE".equals(message.arg2) ||//USB模式
                                    "STATEMNG_POWEROFF".equals(message.eventid)) {//关机
                                exitActivityResult();//vlc退出，这里调exitactivityresult逻辑
                                return;
                            } else if ("STATEMNG_START".equals(message.eventid)){//启动完成 退出本页面
                                exitActivityResult();//vlc退出，这里调exitactivityresult逻辑
                                return;
                            }
                            Intent intents;
                            switch (message.eventid) {
                                // All five storage error events share one branch. Both sides of
                                // the preference check build the same preview intent.
                                case "STORAGEMNG_DEV_UNPLUGED":
                                case "STORAGEMNG_FS_EXCEPTION":
                                case "STORAGEMNG_DEV_ERROR":
                                case "STORAGEMNG_MOUNT_FAILED":
                                case "STORAGEMNG_FS_CHECK_FAILED":
                                    if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3){
                                      intents = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                                    }else {
                                        intents = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                                    }
                                    intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intents);
                                    break;
                                // Emergency recording closes this screen and also starts the
                                // preview screen with a cleared stack.
                                case "STATEMNG_EMR_BEGIN":
                                    exitActivityResult();

                                    if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3){
                                        intents = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                                    }else {
                                        intents = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                                    }
                                    intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intents);
                                    break;
                                // Only a motion state value of "1" leaves playback; other values
                                // are ignored.
                                case "MD_MOTIONSTATE_CHANGE":
                                    if ("1".equals(message.arg1)) {
                                        exitActivityResult();
                                        if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3){
                                            intents = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                                        }else {
                                            intents = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                                        }
                                        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intents);
                                    }
                                    break;
                            }
                            break;
                        }
                    }


                    break;
            }

        }
    }

}
