/*
 * Plays back a list of dash-camera video files, stored locally or streamed over HTTP, in an
 * ijkplayer view, and keeps an optional GPS map track and an ADAS overlay in step with the
 * playback clock. onCreate narrows the file list handed over through GlobalData.param, then
 * loadAdasData, initMap, startPlayControlHandler and videoPushDmr start playback. The media
 * controller's callbacks seek, play and pause MapManager and AdasPlayerManager. Work from
 * background threads and delayed checks is sent through EventHandler onto the main thread. A popup
 * menu offers download, delete, share, clip and save actions, whose dialogs report back through
 * onActivityResult and the two delete handlers.
 */
package com.taldeza.dv.activitys.backplay;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taldeza.dv.activitys.album.receiver.WifiDisconnectReceiver;
import com.taldeza.dv.activitys.backplay.dialog.OnKeyDownDialog;
import com.taldeza.dv.activitys.backplay.iface.IPlayListener;
import com.taldeza.dv.activitys.backplay.view.AndroidMediaController;
import com.taldeza.dv.activitys.backplay.view.MediaController;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.debug.FileProcessor;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.preview.view.ijk.Settings;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.taldeza.dv.adas.AdasPlayerManager;
import com.taldeza.dv.adas.iface.IPlayAdas;
import com.taldeza.dv.app.DashCamApp;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.file.LocalPathProvider;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.utils.DateUtils;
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
import com.prirolix.mapoper.utils.BigDecimalManager;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * State here is shared by the UI thread, EventHandler and the background threads that load GPS and
 * ADAS files. playingIndex indexes mAllURIs and allFileItem together, so every change to one list
 * must be made to the other at the same position.
 */
public class BackPlayIjkActivity extends BaseActivity {
    private final static String TAG = "BackPlayIjkActivity";
    public static final String INTENT_FLAG_LIST = "list";
    /**
     * Read in onCreate as the position to start at; an index at or beyond the list size falls back
     * to 0 before the list is filtered.
     */
    public static final String INTENT_FLAG_START_INDEX = "start";
    /**
     * Player kind given to the media controller and to Settings; it defaults to 2 when absent, and
     * with 2 the error listener reports every error as handled.
     */
    public static final String INTENT_FLAG_PLAYER = "player";

    /**
     * Both must be granted before the Save-to-SD row copies anything; otherwise the click only
     * shows a missing-permission toast.
     */
    String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Created once in startPlayControlHandler; videoPushDmr switches it to player 4 for the RTSP
     * small-stream case, so it must exist before the first load.
     */
    private Settings mSettings;

    private RelativeLayout ivBack = null;
    private ImageView imgFullScreen = null;
    private ImageView imgFullScreenPort = null;
    private RelativeLayout layoutOverlay = null;
    private TextView tvTitle = null, tvBrightnessLevel = null, tvVolumeLevel = null;
    private View viewBrightnessLevel = null, viewVolumeLevel = null, viewBrightnessMax = null, viewVolumeMax = null;

    private RelativeLayout titleLayoutPort = null, titleLayoutLand = null;

    /**
     * Refreshed by updateScreenWidthHeight on create and on every resize; the touch-gesture code
     * splits screenHeight into volume and brightness steps and screenWidth into left and right
     * halves.
     */
    private int screenWidth, screenHeight;
    private float density;
    private PopupWindow preViewWindow = null;
    /**
     * Rows of the popup menu; findAllViews inflates a new menu on every call, so these references
     * change after each rotation and setCallbacks must wire them again.
     */
    private LinearLayout  lineDownload = null,
                          lineShare = null,
                          lineDelete = null,
                          lineFileInfo = null,
                          lineTranscode = null,   //转码
                          lineClipShare = null,   //剪辑
                          lineSaveToSD = null;

    /**
     * Registered in onStart, released in onStop or when sharing starts; a null value means it is
     * not registered, which lets onStop and the share handler avoid unregistering twice.
     */
    private WifiDisconnectReceiver disconnectReceiver;
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Decided from the start item alone: an empty HTTP path means local playback. It drives the
     * list filtering in onCreate, the menu rows in showMenu and whether the RTSP branch may apply.
     */
    private boolean isLocalVideo = false;//是否播放本地视频
    /**
     * Returned to the caller in the result intent; onActivityResult overwrites it on every result,
     * so any later result code other than 54 clears it again.
     */
    private boolean isDownload = false;
    private final FileProcessor mFileProcessor = new FileProcessor();
    private final FileProcessor.FileDelete mDeleteFile = new FileProcessor.FileDelete();
    private final FileProcessor.FileDownload mDownloadFile = new FileProcessor.FileDownload();
    private final FileProcessor.FileSaveToSd mSaveToSdFile = new FileProcessor.FileSaveToSd();

    private OnKeyDownDialog mLoadingDialog;
    private ImageView ivModeMenu;
    /**
     * Paths removed after a delete; StartHandleProcess does nothing while it is null, and
     * DeleteHandle creates it before the first removal.
     */
    private ArrayList<String> strFileList = null;  /*选择要删除的文件,异常删除*/
    private long loadstartTime = 0;
    private MessageReceiver mMsgReceiver;
    private int touchAction = 0;
    private long seekChangeTime = 0;
    private boolean bSeeking = false, bAutoBrightness = false, mBackPressed;
    private long lastLoadTime = 0;
    private int srcVideoHeight = 0;

    /**
     * Default until doTouchVolume reads the real maximum of the music stream from AudioManager on
     * its first call.
     */
    private int maxAudioVolume = 15;
    private AudioManager audioManager = null;

    private LocalPathProvider mGetLocalPath;

    /**
     * Looked up again by findAllViews after each configuration change; videoPushDmr and
     * stopMessageHandler use whatever view this currently holds.
     */
    private IjkVideoView mVideoView;
    private TableLayout mHudView;
    /**
     * Parallel lists: entry i of mAllURIs is the play path for allFileItem entry i. Deletes remove
     * the same index from both, and nextVideo checks bounds against mAllURIs only.
     */
    private ArrayList<String> mAllURIs = null;
    private ArrayList<FileItem> allFileItem = null;
    private int playingIndex = 0;
    /**
     * isDestory and isPause make showLoadingDialog do nothing, so no dialog is shown on a window
     * that is paused or being destroyed.
     */
    private boolean isClickDownload = false, isDestory = false, isPause = false,isPlaying = true,isClickPlay=false;
    private boolean isShowOverlay = true,isTimerOverlay = false,isAdasLoading;
    /**
     * Set by onStop after the player is released, so that onResume loads the current file again;
     * the first onResume after onCreate skips the reload because it is still false.
     */
    private boolean isPlaybackStopped = false;
    private int mDuration = 0, mCurrentPosition = 0,currentPlayer,currentDuration;
    private TextView tvWifiSpeed,txtDialog;
    private View vDialog;
    private ProgressBar pbConnecting;
    private DashboardView dashboardView;
    private ImageView imgGpsViewTogglePort;
    private MyMapView mMapView;
    private AndroidMediaController mMediaController;

    private List<DevGpsBean> devGpsBeans = null;
    private List<DevGpsBean> currentDevGpsBeans = null;
    private List<EeasytechAdasBean> currentDevAdasBeans = null;
    /**
     * Set while the seek bar is held or while the buffering spinner is handled, and cleared on the
     * next progress change or when the thumb is released.
     */
    private boolean gpsSyncVideo = false;
    private SVDrawRectangleEeasytech svDrawRectangle;
    //需要接收的消息
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_SHOW_OVERLAY = 2;
    private static final int MSG_HIDE_OVERLAY = 3;
    private static final int MSG_HIDE_VOLUME = 4;
    private static final int MSG_HIDE_BRIGHTNESS = 5;
    private static final int MSG_DOWNLOAD = 6;
    private static final int MSG_PROGRESS_CONTROL = 7;
    private static final int MSG_MAP_READY = 16;
    private static final int MSG_LOAD_MAP = 18;
    private static final int MSG_VIDEO_PLAY = 20;
    private static final int MSG_LOAD_ADAS_DATA_COMP = 22;
    private static final int MSG_LOAD_ADAS = 30;

    private boolean mTouchHandUp = true;
    /**
     * Last whole-second position seen by progressListener; videoPushDmr resets it to 0, so the
     * first second that advances after a load counts as progress.
     */
    private int lastPos;
    private long lastProgressChangeTime = 0;

    /**
     * Result code set by exitActivityResult, together with the extras isDownload and pos (the
     * current playingIndex).
     */
    public static final int RESULT_CODE = 33;
    /**
     * Gesture kinds returned by guessTouchAction: none, horizontal seek, and vertical volume or
     * brightness depending on the half of the screen.
     */
    private static final int TOUCH_ACTION_NULL  = 0;
    private static final int TOUCH_ACTION_SEEK  = 1;
    private static final int TOUCH_ACTION_VOLUME = 2;
    private static final int TOUCH_ACTION_BRIGHTNESS = 3;
    private static final int MIN_MOVE_DISTANCE = 20;    //手指至少滑动的距离
    /**
     * Callers add 5000 to this, so the overlay is actually hidden 8000 ms after the hide is
     * scheduled.
     */
    private static final int OVERLAY_TIME_AUTO_HIDE = 3000; //播放控制条自动隐藏时间

    public static final int PLAY_BTN_STATE_PLAY = 0;   /*按钮状态为播放*/
    public static final int PLAY_BTN_STATE_PAUSE = 1;  /*按钮状态为暂停*/
    /**
     * PLAY_BTN_STATE_PAUSE means the button shows pause, that is, the video is playing; ADAS
     * replay is resumed only in this state.
     */
    private int currentPlayBtnState = PLAY_BTN_STATE_PAUSE;  /*默认按钮为暂停状态*/

    /**
     * Static handler that holds the activity only weakly; onDestroy removes all its messages and
     * the repeating progressListener runnable before the views are released.
     */
    private Handler mEventHandler = new EventHandler(this);

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    /**
     * Builds the media controller once; later calls do nothing because mMediaController is no
     * longer null. It wires the controller to exit, GPS panel toggle, prev/next, fullscreen,
     * replay, seek and play state, then loads the ijkplayer native libraries and creates
     * mSettings. It must run before videoPushDmr, which attaches this controller to the video view
     * and may change mSettings.
     */
    private void startPlayControlHandler() {

        if (mMediaController == null) {
            mMediaController = new AndroidMediaController(this, false);
            mMediaController.setCurrentPlayer(currentPlayer);
            mMediaController.setOnBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.d(TAG,"23453542 控件回调退出");
                    exitActivity();
                }
            });
            mMediaController.setOnGpsViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dashboardView != null) {
                        LogHelper.d(TAG, "gpsview1 dashboardView!=null");
                        // Flips the stored show-GPS preference, so the choice carries over to
                        // later screens, and then applies it to the dashboard view.
                        boolean isShowGps = !SharedPreferencesUtil.isShowGpsView(getApplicationContext());
                        SharedPreferencesUtil.setShowGpsView(getApplicationContext(), isShowGps);
                        dashboardView.setVisibility(isShowGps ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // Both buttons share one action: nextVideo tells prev from next by the clicked view's
            // id, and with autoPlay false a click at either end of the list changes nothing.
            mMediaController.setPrevNextListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextVideo(v.getId(),false);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextVideo(v.getId(),false);
                        }
                    });

            mMediaController.setOnFullScreenListener(imgFullScreenListener);
            //播放控制条隐藏/显示回调
            mMediaController.setOnControlShowHideChange(new MediaController.ControlShowHideChange() {
                @Override
                public void show() {
                    // Keeps the title overlay in step with the controller bar; the hide callback
                    // uses INVISIBLE, while MSG_HIDE_OVERLAY uses GONE and also hides topSpace.
                    layoutOverlay.setVisibility(View.VISIBLE);
                }
                @Override
                public void hide() {
                    LogHelper.d(TAG,"321231321 hide()");
                    layoutOverlay.setVisibility(View.INVISIBLE);
                }
                @Override
                public void progressChange(int cur,int total) {
                }
            });
            // Replay releases the current player fully before videoPushDmr loads the same
            // playingIndex again.
            mMediaController.setOnRePlayListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.d(TAG,"重播");
                    stopMessageHandler();
                    videoPushDmr();
                }
            });
            mMediaController.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener(){

                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

                    LogHelper.d(TAG,"MapManager1 onProgressChanged "+progress);
                    // Any progress change while the thumb is held, or after a sync request, clears
                    // gpsSyncVideo; the map itself follows the video through playProgress.
                    if ((mDragging || gpsSyncVideo)) {
                        gpsSyncVideo = false;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // While the thumb is held, the map and ADAS replay are paused so they do not
                    // run ahead of the seek. Releasing resumes only ADAS; the map is repositioned
                    // and resumed by the next playProgress.
                    mDragging = true;
                    gpsSyncVideo = true;
                    MapManager.getInstance().pause();
                    AdasPlayerManager.getInstance().onPause();
                    LogHelper.d(TAG,"Adas播放逻辑 seekbar停止,调用 onPause()");
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    mDragging = false;
                    gpsSyncVideo = false;
                    AdasPlayerManager.getInstance().onPlay(3);
                }
            });
            mMediaController.setOnPlayListener(new IPlayListener() {
                @Override
                public void play() {
                    // The button now shows pause. The map is repositioned only in GPS mode with a
                    // loaded track, ADAS whenever its list is loaded; both seek to currentDuration
                    // before playing.
                    currentPlayBtnState = PLAY_BTN_STATE_PAUSE;
                    if (isGpsModel && currentDevGpsBeans != null) {
                        MapManager.getInstance().seekTo(currentDuration);
                        MapManager.getInstance().play();
                    }
                    if (currentDevAdasBeans!=null) {
                        LogHelper.d(TAG,"Adas播放逻辑 按钮状态为暂停,调用 onSeekTo() onPlay");
                        AdasPlayerManager.getInstance().onSeekTo(currentDuration);
                        AdasPlayerManager.getInstance().onPlay(2);
                    }
                }

                @Override
                public void pause() {
                    // The button now shows play; the map is paused only in GPS mode and ADAS only
                    // when it has data, so nothing keeps moving over a frozen frame.
                    currentPlayBtnState = PLAY_BTN_STATE_PLAY;
                    if (isGpsModel) {
                        LogHelper.d(TAG, "MapManager1 pause()");
                        MapManager.getInstance().pause();
                    }
                    if (currentDevAdasBeans!=null) {
                        LogHelper.d(TAG,"Adas播放逻辑 按钮状态为暂停,调用 onPause()");
                        AdasPlayerManager.getInstance().onPause();
                    }
                }

                @Override
                public void playEnd() {
                    LogHelper.d(TAG,"Adas播放逻辑 播放结束,调用 onPause()");
                    MapManager.getInstance().pause();
                    AdasPlayerManager.getInstance().onPause();
                }

                @Override
                public void playProgress(long time) {      //当前播放时间 ms
                    // The controller reports playback time in ms; a value equal to the last one is
                    // dropped so map and ADAS are not seeked again for the same moment.
                    if (lastProgressChangeTime==time) {
                        return;
                    }
                    lastProgressChangeTime = time;
                    if (currentDevGpsBeans!= null && currentDevGpsBeans.size()>0) {
                        // Track samples carry absolute times, so the video offset is added to the
                        // first sample's time: a first sample at 1000000 and a video time of 5000
                        // ms seek the map to 1005000.
                        long currentTime = currentDevGpsBeans.get(0).getTime()+time;
                        MapManager.getInstance().seekTo(currentTime);   //地图轨迹
                        MapManager.getInstance().play();
                    }
                    if (currentDevAdasBeans!= null && currentDevAdasBeans.size()>0) {
                        long adasStartTime = currentDevAdasBeans.get(0).getTime();
                        // ADAS samples are positioned the same way, from the first ADAS sample's
                        // time plus the video time.
                        AdasPlayerManager.getInstance().onSeekTo(adasStartTime+time);
                        int duration = mMediaController.getTotalDuration();
                        // Spreads the clip duration evenly over the samples as the replay delay: a
                        // 60000 ms clip with 600 samples gives 100 per sample.
                        AdasPlayerManager.getInstance().setDelay((int)BigDecimalManager.divisionDouble(duration,currentDevAdasBeans.size(),0));
                        AdasPlayerManager.getInstance().onPlay(4);
                    }
                }
            });
            // Native libraries are loaded once per process; the profiling session started here is
            // ended by stopMessageHandler.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            mSettings = new Settings(this);
            mSettings.setPlayer(currentPlayer);

        }

    }

    /**
     * Stops and releases the current player and ends native profiling. Callers run it before
     * loading another file (replay, prev/next, restart after a download) and in onStop and
     * onDestroy, so videoPushDmr mostly starts from a released view.
     */
    private void stopMessageHandler() {
        LogHelper.d(TAG, "oneflytech_fun stopMessageHandler");
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Loads and starts the item at playingIndex. A downloaded local file, then a transcoded copy,
     * is preferred over the list URL when the item reports that it exists. The loading dialog
     * stays up until onPrepared, and the prepared, info and error listeners are set again on every
     * call.
     */
    private void videoPushDmr() {
        loadstartTime = System.currentTimeMillis();
        // Restarts the progress watch for the new file so the first advancing second re-arms the
        // stall check.
        lastPos = 0;
        showLoadingDialog(true);
        LogHelper.d(TAG, "mAllURIs.get(playingIndex) "+mAllURIs.get(playingIndex));
        mVideoView.setMediaController(mMediaController);
        mVideoView.setHudView(mHudView);
        String playUrl = mAllURIs.get(playingIndex);
        // Even in a remote list, an item that is already downloaded plays from disk; if neither
        // file is present, the list URL is kept.
        if (allFileItem.get(playingIndex).exists()){
            String path = allFileItem.get(playingIndex).getFileLocalPath();
            String path2 = allFileItem.get(playingIndex).getTranscodePath();
            if (new File(path).exists()){
                playUrl = path;
            }else if(new File(path2).exists()){
                playUrl = path2;
            }
        }
        // Nothing is given to the player for an empty path, so the loading dialog shown above
        // stays up.
        if (TextUtils.isEmpty(playUrl)) return;
        LogHelper.d(TAG, "播放地址:"+playUrl);

        // Small-frame setting 2 selects the lower-resolution stream for one device type, checked
        // below.
        int smallFrame = SharedPreferencesUtil.getSmallFrame(this);
        //230 dvr选择小码在线播放时使用rtsp播放
        if (!isLocalVideo
                && GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")
                && EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr,getApplicationContext())
                && smallFrame==2
                && !allFileItem.get(playingIndex).exists()
        ){
            // For that device, a remote file with small frame 2 is streamed over RTSP instead: the
            // HTTP host prefix is cut from the URL and the remaining path is appended to the RTSP
            // base, and mSettings switches to player 4 for this stream.
            String rtsp = "rtsp://192.168.169.1:554";
            String flag = "http://192.168.169.1";
            rtsp = rtsp + playUrl.replace(flag,"");
            mVideoView.setVideoPath(rtsp);
            mSettings.setPlayer(4);
            LogHelper.d(TAG, "小码流地址:"+rtsp);
        }else{
            mVideoView.setVideoPath(playUrl);
            LogHelper.d(TAG, "设置数据源:"+playUrl);
        }

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogHelper.d(TAG,"776655 progressChange "+"播放结束");
                // Once prepared, the stall check is armed for 3 s and the loading dialog is
                // hidden; the map is paused and ADAS stopped until playProgress drives them from
                // the first tick.
                seekChangeTime = System.currentTimeMillis();
                controlProgressDelayed(true);
                showLoadingDialog(false);
                clearProgressDelayed();
                if(SharedPreferencesUtil.isShowNetWorkSpeed(getApplicationContext())){
                    mMediaController.updateViewData();
                }
                MapManager.getInstance().pause();
                AdasPlayerManager.getInstance().onStop();
            }
        });
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
                // Buffering start shows the spinner and pauses ADAS; buffering end hides the
                // spinner and resumes ADAS, so the boxes do not run on while the picture waits.
                switch(arg1){
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                        LogHelper.d(TAG, "Adas播放逻辑 视频加载开始,调用 setProgressVisibility(true)");
                        setProgressVisibility(true);
                        LogHelper.d(TAG, "Adas播放逻辑 视频加载开始,调用 onPause()");
                        AdasPlayerManager.getInstance().onPause();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                        LogHelper.d(TAG, "Adas播放逻辑 视频加载结束 setProgressVisibility(false)");
                        setProgressVisibility(false);
                        LogHelper.d(TAG, "Adas播放逻辑 视频加载结束,调用 onPlay()");
                        AdasPlayerManager.getInstance().onPlay(1);
                        break;

                }
                return false;

            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {

                LogWriteFile.wPreview(TAG, "弹了 unknow 对话框 当前时长 " + mDuration);

                // With player 2 every error counts as handled and nothing else is done. Otherwise
                // the spinner is dismissed at once, and a failure before any duration is known
                // (mDuration 0) stores playback model 6 unless the device reports one particular
                // package name.
                if(currentPlayer == 2){
                    return true;
                }
                controlProgressDelayed(false);
                boolean needShowPlayError = mDuration == 0;
                if (needShowPlayError){
                    if (GlobalData.CAMERA_DEVICE.deviceAttr != null
                            && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName() != null
                            && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().equals("JWD_CarDV2.0")) {
                        return false;
                    }

                    SharedPreferencesUtil.setPlayBackModel(BackPlayIjkActivity.this.getApplicationContext(),6);
                }
                return false;
            }

        });
        LogHelper.d(TAG, "播放:"+playUrl);
        mVideoView.start();
    }

    /**
     * Replaces any pending MSG_PROGRESS_CONTROL: true is delivered after 3000 ms, false at once.
     * progressListener re-arms it every second the position moves, so the spinner appears only
     * when the position stalls for 3 s; for example, with ticks at 1, 2 and 3 s the check never
     * fires, and a stall after 3 s fires it at 6 s.
     */
    private void controlProgressDelayed(boolean show) {

        clearProgressDelayed();
        Message message = new Message();
        message.what = MSG_PROGRESS_CONTROL;
        message.obj = show;
        if (show) {
            mEventHandler.sendMessageDelayed(message,3000);
        }else{
            mEventHandler.sendMessage(message);
            LogHelper.d(TAG,"progressChange controlProgressDelayed() false ");
        }

    }

    /**
     * Cancels a pending stall check, for example once prepared or at the end of the clip.
     */
    private void clearProgressDelayed() {
        mEventHandler.removeMessages(MSG_PROGRESS_CONTROL);
    }

    /**
     * Sets up the window and layout (the GPS layout when GPS mode is on), reads the start index
     * and player from the intent, builds the playable list and finishes with a result if it is
     * empty. The rest keeps an order: ADAS data before playback, map and controller before
     * videoPushDmr, and progressListener last, ticking first after 1 s.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        //requestWindowFeature 必须放在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏 Application名
        // Read before setContentView because it selects which layout is inflated.
        isGpsModel = SharedPreferencesUtil.isGpsModel(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        setContentView(isGpsModel?GlobalOem.oem.getLayoutId().gps_dmc_video_control()
                                 :GlobalOem.oem.getLayoutId().dmc_video_control());
        findAllViews();
        setCallbacks();
        updateScreenWidthHeight();
        changeDashboardView();
        mGetLocalPath = new LocalPathProvider(this);

        Intent intent = getIntent();
        if(intent != null){
            // The list is placed in a global by the calling screen; it is narrowed below to items
            // that can be played.
            allFileItem = GlobalData.param;
            mAllURIs = new ArrayList<>();
            playingIndex = intent.getIntExtra(INTENT_FLAG_START_INDEX, 0);
            currentPlayer = intent.getIntExtra(INTENT_FLAG_PLAYER, 2);
            // An index past the end falls back to the first item instead of failing on get.
            if (playingIndex >= allFileItem.size()){
                playingIndex = 0;
            }

            isLocalVideo = TextUtils.isEmpty(allFileItem.get(playingIndex).getFileHttpPath());

            isDestory = false;
            DashCamApp.isKillExit = isLocalVideo ? false : true;//是否杀死app
        }else{
            exitActivityResult();
        }

        // For local playback, files with neither a local nor a transcoded copy on disk are
        // skipped. allFileItem is narrowed to the same files, so the two lists share
        // playingIndex.
        if (allFileItem != null){
            ArrayList<FileItem> playableItems = new ArrayList<>();
            int startIndex = 0;
            for (int i = 0; i < allFileItem.size(); i++) {
                FileItem mItem = allFileItem.get(i);
                // Records where the chosen item lands in the filtered list: with items 0 to 4,
                // item 1 missing on disk and playingIndex 3, startIndex becomes 2. If the chosen
                // item itself is dropped, this points at the next playable one.
                if (i == playingIndex) {
                    startIndex = playableItems.size();
                }
                if (isLocalVideo){
                    String path = mItem.getFileLocalPath();
                    String path2 = mItem.getTranscodePath();
                    if (new File(path).exists()){
                        mAllURIs.add(path);
                        playableItems.add(mItem);
                    }else if(new File(path2).exists()){
                        mAllURIs.add(path2);
                        playableItems.add(mItem);
                    }
                }else{
                    mAllURIs.add(mItem.getFileHttpPath());
                    playableItems.add(mItem);
                }
            }
            allFileItem = playableItems;
            // Clamps when the chosen item and all later ones were dropped, where startIndex equals
            // the size; an empty list gives -1, raised to 0, and the check below then exits.
            playingIndex = Math.max(0, Math.min(startIndex, playableItems.size() - 1));
        }

        if (mAllURIs == null || mAllURIs.isEmpty()){
            exitActivityResult();
            return;
        }
        svDrawRectangle = findViewById(R.id.backSvdraw);
        // For one device protocol the ADAS canvas size stored in preferences is given to the
        // overlay view before any boxes are drawn.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")){
            svDrawRectangle.setAdasCanvasWidth(SharedPreferencesUtil.getAdasCanvasWidth(getApplicationContext()));
            svDrawRectangle.setAdasCanvasHight(SharedPreferencesUtil.getAdasCanvasHeight(getApplicationContext()));
        }
        //加载Adas本地文件
        loadAdasData();
        // Must precede startPlayControlHandler and videoPushDmr so the map exists when playback
        // callbacks start seeking it.
        initMap(savedInstanceState);
        startPlayControlHandler();
        videoPushDmr();
        refreshViewStatus();
        refreshTitleBar();
        // null makes resizeSurfaceView read the current configuration.
        resizeSurfaceView(null);
        autoHideOp();
        // Starts the once-per-second progress poll; it reposts itself until onDestroy clears the
        // handler.
        mEventHandler.postDelayed(progressListener,1000);
    }

    /**
     * Broadcasts a package-local cancel so any open file-processing dialog closes, returns
     * isDownload and the current playingIndex under RESULT_CODE, and finishes.
     */
    private void exitActivityResult(){

        LogHelper.d(TAG, "exitAcitivty()");

        //取消文件处理的对话框
        Intent intent = new Intent();
        intent.setAction("action.cancel.download");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("isDownload", isDownload);
        resultIntent.putExtra("pos", playingIndex);
        setResult(RESULT_CODE,resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
        // The back key is always consumed here, even when exitActivity refuses to leave while a
        // file is loading.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                LogHelper.d(TAG,"23453542 界面监听onKeyDown 退出");
                if(mMediaController != null){
                    mMediaController.setIsBackListener(false);
                }
                exitActivity();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode,keyEvent);
    }

    /**
     * Resets the per-file counters before a new file loads; mDuration 0 is what the error listener
     * checks to tell a failure before playback.
     */
    private void refreshViewStatus() {
        LogHelper.d(TAG, "oneflytech_fun refreshViewStatus");
        mDuration = 0 ;
        mCurrentPosition = 0;
        isPlaying =  false;
    }

    /**
     * If system settings may be written and auto brightness is in use, brightness is switched to
     * manual at half level. The two receivers registered here live only until onStop; API 26 and
     * later use the overload that takes flags.
     */
    @Override
    protected void onStart() {
        LogHelper.d(TAG, "oneflytech_fun onStart");
        Log.d(TAG, "onStart");

        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_SETTINGS )) {
            if(bAutoBrightness){ // 自动调节时，需要选定手动调节
                LogHelper.d(TAG, "oneflytech_fun onStart 1");
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = 0.5f;
                getWindow().setAttributes(lp);
            }
        }

        disconnectReceiver = new WifiDisconnectReceiver(this);
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if(Build.VERSION.SDK_INT >= 26) {
            registerReceiver(disconnectReceiver, filter, Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(disconnectReceiver, filter);
        }

        mMsgReceiver = new MessageReceiver();
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(mMsgReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mMsgReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));
        }

        super.onStart();
    }

    @Override
    protected void onResume() {

        Log.d(TAG, "onResume");
        isPause = false;
        // Marks the heartbeat manager busy while this screen is in front; onPause clears it.
        HeartbeatManager.getInstance().setBusystatus(true);
        super.onResume();
        if(mMapView != null)
            mMapView.onResume();

        // Only after onStop released the player; the playback started by onCreate is not loaded
        // twice.
        if (isPlaybackStopped && mMediaController != null) {
            isPlaybackStopped = false;
            videoPushDmr();
        }

        // Places the ADAS surface above the video surface with a transparent format, so only the
        // drawn boxes cover the picture.
        if (svDrawRectangle != null) {
            svDrawRectangle.setZOrderOnTop(true);
            svDrawRectangle.setZOrderMediaOverlay(true);
            svDrawRectangle.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        // Auto brightness is put back when the screen goes away, undoing the manual mode set in
        // onStart.
        if (bAutoBrightness) { // 自动调节时，需要还原
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }

        if (disconnectReceiver != null) {
            disconnectReceiver.release();
            unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        if (mMsgReceiver != null) {
            unregisterReceiver(mMsgReceiver);
            mMsgReceiver = null;
        }
        // Playback is released on every stop, not just paused; onResume loads the current file
        // again through videoPushDmr.
        stopMessageHandler();
        isPlaybackStopped = true;
        super.onStop();
    }

    /**
     * isDestory is set first so showLoadingDialog does nothing from here on, and the handler is
     * cleared so no queued message or progress tick touches released views. The shared map and
     * ADAS managers outlive this screen, so their callbacks and data are released here.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        isDestory = true;
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mEventHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
        if(mMapView != null)
            mMapView.onDestroy();
        MapManager.getInstance().release();
        MapManager.getInstance().setOnMapReadyCallback(null);
        AdasPlayerManager.getInstance().onRelease();
        stopMessageHandler();
    }

    /**
     * Handles rotation in this activity: the video view is resized, then views are found again and
     * click handlers rewired, because findAllViews switches between portrait and landscape title
     * bars and builds a new popup; topSpace shows only in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        LogHelper.d(TAG, "oneflytech_fun onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        resizeSurfaceView(newConfig);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // findAllViews replaces the menu rows and title views, so setCallbacks must follow
                // or the new views would have no listeners.
                findAllViews();
                setCallbacks();
                refreshTitleBar();
                if(topSpace != null)
                    topSpace.setVisibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * In landscape the overlay always hides after 8000 ms; in portrait only when isTimerOverlay is
     * set, otherwise it stays visible.
     */
    private void autoHideOp() {
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, OVERLAY_TIME_AUTO_HIDE + 5000);
        }else if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
            if(isTimerOverlay){
                mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, OVERLAY_TIME_AUTO_HIDE + 5000);
            }
        }
    }


    /**
     * 手指上下移动调节声音
     *
     * @param event MotionEvent
     */
    private void doTouchVolume(MotionEvent event) {
        LogHelper.d(TAG, "oneflytech_fun doTouchVolumet event.getAction() "+event.getAction());

        // Turns vertical finger travel since savedY into volume steps: the screen height is split
        // into maxAudioVolume steps, so on a 1920 px screen with maximum 15 each 128 px of upward
        // travel adds one level. Shorter moves return without updating savedY, so travel adds up
        // until a full step is reached.
        int step;
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        int offset = savedY - y;
        if (audioManager == null) {
            LogHelper.d(TAG, "oneflytech_fun doTouchVolumet 1 ");
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxAudioVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        step = screenHeight / maxAudioVolume;
        if (Math.abs(offset) < step) {
            LogHelper.d(TAG, "oneflytech_fun doTouchVolumet 2 ");
            return;
        }

        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volume = current + offset / step;
        // Keeps the level within 0 to the stream maximum however far the finger moves.
        volume = Math.max(0, Math.min(maxAudioVolume, volume));
        if (current != volume) {
            LogHelper.d(TAG, "oneflytech_fun doTouchVolumet 3 ");
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mCurrentVolume = volume;
        }

        // show volume info
        mEventHandler.removeMessages(MSG_HIDE_VOLUME);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = viewVolumeLevel.getLayoutParams();
        // Scales the bar to the level: volume 5 of 15 on a 300 px track gives 100 px.
        layoutParams.height = (int)(viewVolumeMax.getHeight() * (volume * 1.0f / maxAudioVolume));
        viewVolumeLevel.setLayoutParams(layoutParams);
        tvVolumeLevel.setText(Integer.toString(volume));

        // The reference point moves only after a step was applied, so each further step is
        // measured from here.
        savedX = x;
        savedY = y;
    }

    /**
     * 手指上下移动调节亮度
     *
     * @param event MotionEvent
     */
    private void doTouchBrightness(MotionEvent event) {
        LogHelper.d(TAG, "oneflytech_fun doTouchBrightness");

        // Same scheme as volume with 255 levels: on a 1920 px screen one level per 7 px of travel.
        // The current system brightness is the base, or 128 when the setting cannot be read.
        int step;
        int max = 255;
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        int offset = savedY - y;

        step = screenHeight / max;
        if (Math.abs(offset) < step) {
            return;
        }

        ContentResolver cResolver = getContentResolver();
        int brightness;
        try {
            brightness = android.provider.Settings.System.getInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
            brightness = 128;
        }

        // Lower bound 1 keeps the screen from being set fully dark.
        int value = Math.max(1, Math.min(255, brightness + offset / step));

        // apply the value
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window brightness takes 0 to 1: level 255 gives 1.0 and level 128 about 0.5.
        lp.screenBrightness = (float) value/255f;
        getWindow().setAttributes(lp);

        Uri uri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
        // Writes the system setting as well and notifies observers; writing system settings needs
        // the WRITE_SETTINGS permission.
        android.provider.Settings.System.putInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, value);
        getContentResolver().notifyChange(uri, null);

        // show brightness info

        ViewGroup.LayoutParams layoutParams;
        layoutParams = viewBrightnessLevel.getLayoutParams();
        layoutParams.height = (int)(viewBrightnessMax.getHeight() * ((float) value / (float) max));
        viewBrightnessLevel.setLayoutParams(layoutParams);
        // Shows brightness on the same 0 to 15 scale as volume: level 128 is displayed as 8
        // (1920/255 rounds down, 128*15/255 is 7.5, shown as 7).
        tvBrightnessLevel.setText(Integer.toString(value * 15 / 255));

        savedX = x;
        savedY = y;
    }

    /**
     * Classifies a gesture from the travel since the saved point: below 20 px on both axes it is
     * none; mostly horizontal is seek; mostly vertical is brightness on the left half and volume
     * on the right. Example: 1080 px wide, x from 200 to 210 and 60 px vertical travel gives
     * brightness.
     */
    private int guessTouchAction(MotionEvent event) {
        int action = TOUCH_ACTION_NULL;
        int halfScreen = screenWidth / 2;
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        int offsetX = Math.abs(savedX - x);
        int offsetY = Math.abs(savedY - y);

        if (offsetX < MIN_MOVE_DISTANCE
                && offsetY < MIN_MOVE_DISTANCE) {
            return action;
        }

        // A tie between horizontal and vertical travel falls to the vertical branch.
        if (offsetX > offsetY) {
            action = TOUCH_ACTION_SEEK;
        } else if (offsetY > MIN_MOVE_DISTANCE) {
            // A vertical move that starts and ends on different halves matches neither branch and
            // stays none.
            if (savedX < halfScreen && x < halfScreen) {
                action = TOUCH_ACTION_BRIGHTNESS;
            } else if (savedX > halfScreen && x > halfScreen) {
                action = TOUCH_ACTION_VOLUME;
            }
        }

        return action;
    }
//adas
    private void loadAdasData() {
        LogHelper.d(TAG, "Adas播放逻辑 开始加载ADAS数据...");
        if (svDrawRectangle == null){
            LogHelper.e(TAG, "Adas播放逻辑 svDrawRectangle == null");
            return;
        }
        if (TextUtils.isEmpty(allFileItem.get(playingIndex).getVideoAdasLocalPath())){
            LogHelper.e(TAG, "Adas播放逻辑 本地路径为空");
            return;
        }
        File file = new File(allFileItem.get(playingIndex).getVideoAdasLocalPath());
        if (!file.exists()) {
            LogHelper.e(TAG, "Adas播放逻辑 本地文件不存在 "
                    + allFileItem.get(playingIndex).getVideoAdasLocalPath());
            return;
        }
        analysisAdasData(file.getAbsolutePath());
    }

    /**
     * Clears the overlay and releases the ADAS player, then parses the file on a new thread. The
     * parsed list replaces currentDevAdasBeans even when it is short, but only more than two
     * samples are passed on, through MSG_LOAD_ADAS_DATA_COMP, so AdasPlayerManager is set up on
     * the main thread.
     */
    public void analysisAdasData(String path) {
        LogHelper.d(TAG, "Adas播放逻辑 清屏");
        svDrawRectangle.processResult(null);
        AdasPlayerManager.getInstance().onRelease();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "Adas播放逻辑 开始将文件转换成 Bean..");
                long startTime = System.currentTimeMillis();
                currentDevAdasBeans = GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileToAdasBeanList(getApplicationContext(), path);
                LogHelper.d(TAG, "Adas播放逻辑 结束，转换时间 " + (System.currentTimeMillis() - startTime) + "毫秒");
                if (currentDevAdasBeans != null && currentDevAdasBeans.size() > 2) {
                    LogWriteFile.write(TAG, "Adas播放逻辑 从Adas文件中获取 " + currentDevAdasBeans.size() + " adas文件 " + path, "logAdas.txt");
                    mEventHandler.sendEmptyMessage(MSG_LOAD_ADAS_DATA_COMP);
                } else {
                    LogWriteFile.write(TAG, "Adas播放逻辑 未从Adas文件中获取adas信息 " + path, "logAdas.txt");
                }
                // Cleared whether or not data was found, so prev and next are no longer blocked by
                // nextVideo.
                isAdasLoading = false;
            }
        }).start();
    }

    /**
     * Sends each replayed ADAS sample to the overlay view and gives the manager the parsed list;
     * replay itself starts from seek and play calls made by playProgress and the controller.
     */
    private void initAdas() {

        AdasPlayerManager.getInstance().setOnPlayAdas(new IPlayAdas() {
            @Override
            public void adasData(EeasytechAdasBean adasData) {
                svDrawRectangle.processResult(adasData);
            }

            @Override
            public void playEnd() {
            }
        });
        LogHelper.d(TAG,"Adas播放逻辑 设置数据源 currentDevAdasBeans");
        AdasPlayerManager.getInstance().setList(currentDevAdasBeans);

    }

    /**
     * Runs on the main thread after the map reports ready. It reads the current item's GPS file,
     * draws the track when it has more than two points and places the map at the first sample's
     * time.
     */
    private void onMapReadyDo() {

        LogHelper.d(TAG, "GPS onMapReady");
        if (TextUtils.isEmpty(allFileItem.get(playingIndex).getVideoGpsLocalPath())){
            LogHelper.d(TAG, "GPS 本地路径为空");
            return;
        }
        File file = new File(allFileItem.get(playingIndex).getVideoGpsLocalPath());
        if (!file.exists()) {
            LogHelper.d(TAG, "gps123 本地文件不存在 "+allFileItem.get(playingIndex).getVideoGpsLocalPath());
            return;
        }
        if (mMapView != null) {
            // The GPS file is parsed here on the main thread, after the file check above.
            currentDevGpsBeans = GlobalData.CAMERA_DEVICE.getDeviceProtocol().fileToDataToBeanList(getApplicationContext(), file.getAbsolutePath());
            if (currentDevGpsBeans != null && currentDevGpsBeans.size()>2) {
                Log.d(TAG, "gps123 从GPS文件中获取 " + currentDevGpsBeans.size() + " GPS文件 " +file.getAbsolutePath());
                MapManager.getInstance().addPolyline(currentDevGpsBeans);
                MapManager.getInstance().seekTo(currentDevGpsBeans.get(0).getTime());
                MapManager.getInstance().play();
            }else{
                LogHelper.e(TAG, "gps123 未从GPS文件中获取GPS信息 "+file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMapView != null)
            mMapView.onSaveInstanceState(outState);
    }

    /**
     * dashboardView is looked up here, not in findAllViews, and its stored visibility applied at
     * once; when the layout has no map view the map is never set up and no ready callback is
     * registered.
     */
    private void initMap(Bundle savedInstanceState) {

        mMapView = (MyMapView) findViewById(R.id.mapView);
        dashboardView = (DashboardView)findViewById(R.id.dashboardView);
        changeDashboardView();

        if (mMapView == null) {
            LogHelper.d(TAG, "mMapView == null R.id.mapView");
            return;
        }


        // The ready callback is registered and the map initialised before the view's own onCreate
        // is called.
        loadMapData();
        mMapView.onCreate(savedInstanceState);

    }

    /**
     * Does nothing outside GPS mode. Otherwise it registers the ready callback before calling
     * init; the callback runs onMapReadyDo through the handler, 1000 ms later when map selection 3
     * is configured and at once otherwise.
     */
    private void loadMapData() {
        LogHelper.d(TAG, "setOnMapReadyCallback1");
        if (!SharedPreferencesUtil.isGpsModel(this)) {
            return;
        }
        MapManager.getInstance().setOnMapReadyCallback(new IMapReadyCallback() {
            @Override
            public void onMapReady(boolean success) {
                int time = 0;
                if (SharedPreferencesUtil.getMapSelect(getApplicationContext()) == 3){
                    time = 1000;
                }
                mEventHandler.sendEmptyMessageDelayed(MSG_MAP_READY,time);
            }
        });
        int mapSelect = SharedPreferencesUtil.getMapSelect(getApplicationContext());//选择哪个地图
        MapManager.getInstance().init(mMapView,dashboardView,this,mapSelect,1,2);
    }

    /**
     * Wires the title bar and popup-menu rows; it runs again after every rotation because
     * findAllViews replaces these view references, including the popup.
     */
    private void setCallbacks() {
        LogHelper.d(TAG, "oneflytech_fun setCallbacks() ");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d(TAG,"ivBack.setOnClickListener");
                exitActivity();
            }
        });

        if(imgFullScreen != null)
            imgFullScreen.setOnClickListener(imgFullScreenListener);
        imgFullScreenPort.setOnClickListener(imgFullScreenListener);


        ivModeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        lineTranscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
            }
        });
        // Opens the clip editor on the current file. When Utility.isShowTranscode reports that the
        // file needs conversion, FFmpeg first writes an .mp4 copy under the app's files directory.
        // An existing copy is reused; otherwise the editor opens only after a conversion that ends
        // with result 0.
        lineClipShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = mAllURIs.get(playingIndex);
                //处理转码
                if (Utility.isShowTranscode(getApplicationContext(),input)){
                    String appPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
                            + getString(GlobalOem.oem.getNotificaionName()) + File.separator + "videoEdit" + File.separator + "HimDvr";
                    // Output name is the source file name with its extension swapped: CLIP0001.TS
                    // becomes videoEdit/HimDvr/CLIP0001.mp4 under the app path.
                    String outputEdit = appPath + File.separator + FileUtils.getFileNameNoSuffix(mAllURIs.get(playingIndex))+".mp4";
                    if(!new File(outputEdit).exists()){
                        showLoadingDialog(true);
                        // The listener's UI work goes through runOnUiThread, so these callbacks
                        // may run on any thread.
                        FFmpegCmd.execute(FFmpegUtil.transformVideo(mAllURIs.get(playingIndex),outputEdit), new OnHandleListener() {
                            @Override
                            public void onBegin() {
                                LogHelper.d(TAG,"转码 onBegin ");
                            }

                            @Override
                            public void onMsg(String msg) {
                                LogHelper.d(TAG,"转码 msg "+msg);
                            }

                            @Override
                            public void onProgress(int progress, int duration) {
                                LogHelper.d(TAG,"转码 onProgress() "+progress+" duration "+duration);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Keeps the loading dialog up during conversion;
                                        // showLoadingDialog does nothing if it is already showing.
                                        showLoadingDialog(true);
                                    }
                                });
                            }

                            @Override
                            public void onEnd(int result, String msg) {
                                LogHelper.d(TAG,"转码 onEnd() "+result+" resultMsg "+msg);
                                // A non-zero result means failure: the partial output is deleted
                                // so the next attempt does not take it for a finished copy.
                                if (result!= 0){
                                    File file=new File(outputEdit);
                                    if  (file.exists()) {
                                        file.delete();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoadingDialog(false);
                                        }
                                    });
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadingDialog(false);
                                        preViewWindow.dismiss();
                                        Intent intent = new Intent();
                                        intent.setClass(BackPlayIjkActivity.this, VideoClipsActivity.class);
                                        intent.putExtra("video_path", outputEdit);
                                        BackPlayIjkActivity.this.startActivity(intent);
                                    }
                                });

                            }
                        });
                        // Conversion goes on in the background; the editor is opened from onEnd
                        // instead of below.
                        return;
                    }
                    // A copy left by an earlier conversion is opened directly.
                    input = outputEdit;
                }

                preViewWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(BackPlayIjkActivity.this, VideoClipsActivity.class);
                intent.putExtra("video_path", input);
                BackPlayIjkActivity.this.startActivity(intent);

            }
        });
        // Shows file details for the path at playingIndex in mAllURIs.
        lineFileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
                FileProcessor.FileInfo.fileInfoDialog(BackPlayIjkActivity.this, mAllURIs.get(playingIndex));
            }
        });
        // Deletion goes through a confirmation dialog; onActivityResult sends dlgType 3 to
        // processDeleteConfirm, which posts to DeleteHandle.
        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
                mDeleteFile.confirmDeletefile(BackPlayIjkActivity.this);
            }
        });
        lineFileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preViewWindow.dismiss();
                FileProcessor.FileInfo.fileInfoDialog(BackPlayIjkActivity.this, mAllURIs.get(playingIndex));
            }
        });
        lineDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item already on disk only gets a toast with its local path. Otherwise
                // playback is stopped first, since download only goes ahead when the view is not
                // playing.
                if (allFileItem.get(playingIndex).exists()){
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.downloaded)+" "+allFileItem.get(playingIndex).getFileLocalPath());
                    return;
                }
                isClickDownload = true;
                stopMessageHandler();
                download();
            }
        });

        lineSaveToSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions are needed; when the phone-side target already exists,
                // a toast gives its path and no copy is made.
                if (!checkPermission(needPermissions)){//权限检查
                    ToastManager.displayToast(getApplicationContext(),getString(R.string.missing_permission));
                    return;
                }
                String inputPath = allFileItem.get(playingIndex).getFileLocalPath();
                String outputPath = FileUtils.appDirToPhoneDir(getApplicationContext(),inputPath);
                if (new File(outputPath).exists()){
                    String hint = String.format(getString(R.string.file_saved),outputPath);
                    ToastManager.displayToast(getApplicationContext(),hint);
                    return;
                }
                // The save dialog takes a list and the selected positions in it; the single index
                // 0 selects the one item in copyArray.
                ArrayList<Integer> arrayIntFocusString = new ArrayList<Integer>();
                arrayIntFocusString.add(0);
                ArrayList<FileItem> copyArray = new ArrayList<>();
                copyArray.add(allFileItem.get(playingIndex));
                mSaveToSdFile.saveToSdDlg(copyArray, arrayIntFocusString, BackPlayIjkActivity.this);
            }
        });

        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi disconnect receiver is unregistered before the share sheet opens; the
                // null check in onStop then skips a second unregister, and onStart registers a new
                // one on return.
                if (disconnectReceiver != null) {
                    disconnectReceiver.release();
                    unregisterReceiver(disconnectReceiver);
                    disconnectReceiver = null;
                }
                ArrayList<String> copyArray = new ArrayList<>();
                copyArray.add(mAllURIs.get(playingIndex));
                FileProcessor.FileShare.shareImg(BackPlayIjkActivity.this, copyArray);
                preViewWindow.dismiss();
            }
        });

    }

    /**
     * Goes ahead only when the view exists and is not playing; otherwise nothing happens and
     * isClickDownload stays true. It opens the download dialog for the current item with the SSID
     * from LocalPathProvider; a result code of 54 in onActivityResult later reloads playback.
     */
    private void download() {
        if (mVideoView != null && !mVideoView.isPlaying()){
            ArrayList<FileItem> downloadFileList = new ArrayList<>();
            downloadFileList.add(allFileItem.get(playingIndex));
            mDownloadFile.downloadExceptionDlg(downloadFileList,mGetLocalPath.getStrSSID(),BackPlayIjkActivity.this);
            preViewWindow.dismiss();
            isClickDownload = false;
        }
    }


    /**
     * Set once in onCreate from preferences; findAllViews reads the preference again into a local
     * of the same name.
     */
    boolean isGpsModel = false;

    /**
     * Runs when the stall check fires or is cancelled. If the player is not playing, the loading
     * dialog is hidden and map and ADAS are placed currentDuration after their first sample, with
     * ADAS resumed only when the button state means playing. If it is playing, the spinner is
     * shown or hidden as asked, the map paused, and ADAS paused or resumed with the spinner.
     */
    private void setProgressVisibility(boolean visible) {

        boolean isPlay = mVideoView.isPlaying();
        if (!isPlay){
            LogHelper.d(TAG,"776655 progressChange "+"加载中 隐藏");
            showLoadingDialog(false);

            if (currentDevGpsBeans != null && currentDevGpsBeans.size() >= 2 && isPlaying) {
                long currentTime = currentDevGpsBeans.get(0).getTime() + currentDuration;
                LogHelper.d(TAG,"MapManager1 setProgressVisibility() seekTo "+ DateUtils.longToString(currentTime,null));
                MapManager.getInstance().seekTo(currentTime);
                MapManager.getInstance().play();
            }
            if (currentDevAdasBeans != null && currentDevAdasBeans.size() > 1) {
                LogHelper.d(TAG,"Adas播放逻辑 onPlay");
                long currentTime = currentDevAdasBeans.get(0).getTime();
                long endTime = currentTime + currentDuration;
                AdasPlayerManager.getInstance().onSeekTo(endTime);
                if (currentPlayBtnState == PLAY_BTN_STATE_PAUSE) {
                    AdasPlayerManager.getInstance().onPlay(1);
                }
            }
            return;
        }
        // Layouts without the spinner skip the map and ADAS handling below as well.
        if (pbConnecting != null) {
            MapManager.getInstance().pause();
            gpsSyncVideo = true;
            pbConnecting.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (currentDevAdasBeans!=null){
                if (!visible) {
                    LogHelper.d(TAG, "Adas播放逻辑 隐藏了加载框,调用 onPlay");
                    if (currentPlayBtnState == PLAY_BTN_STATE_PAUSE) {
                        AdasPlayerManager.getInstance().onPlay(1);
                    }
                } else {
                    LogHelper.d(TAG, "Adas播放逻辑 显示了加载框,调用 onPause()");

                    AdasPlayerManager.getInstance().onPause();
                }
            }
        }
        LogHelper.d(TAG,"776655 progressChange "+"加载中 "+(visible?"显示":"隐藏"));
    }

    /**
     * Moves playingIndex one step for the prev or next id and reloads. Taps are ignored while ADAS
     * data loads or the buffering spinner is visible, so a switch does not overlap a load. At
     * either end nothing changes unless autoPlay, which reloads whatever playingIndex holds, as
     * after a delete.
     */
    private void nextVideo(int id,boolean autoPlay) {
        if (mAllURIs == null || mAllURIs.size() <= 0){
            return;
        }
        if (isAdasLoading) {
            LogHelper.d(TAG, "Adas播放逻辑 ADAS数据加载中");
            return;
        }
        if (pbConnecting.getVisibility() == View.VISIBLE){
            return;
        }
        boolean next = false;
        if (id == R.id.prev){
            if (playingIndex > 0) {
                next = true;
                playingIndex--;
                Log.d(TAG, "Prev");
            }
        }else if(id == R.id.next){
            if (playingIndex < mAllURIs.size()-1){
                next = true;
                playingIndex++;
                Log.d(TAG, "Next");

            }

        }
        // The title and counters are reset before the old player is released and the new file
        // loads; the overlay is then cleared so boxes from the previous clip do not linger.
        if (next || autoPlay){
            refreshTitleBar();
            refreshViewStatus();
            stopMessageHandler();
            videoPushDmr();
            LogHelper.d(TAG, "Adas播放逻辑 next and  Prev 清屏");
            svDrawRectangle.processResult(null);
            AdasPlayerManager.getInstance().onRelease();
            // GPS and ADAS side files for the new item are fetched off the main thread. The map is
            // reloaded through MSG_LOAD_MAP after the GPS fetch whether or not it succeeded; the
            // ADAS file is parsed from disk when present, or downloaded first when an HTTP path
            // exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isAdasLoading = true;
                    FileUtils.downLoadFile(allFileItem.get(playingIndex).getVideoGpsHttpPath(),allFileItem.get(playingIndex).getVideoGpsLocalPath(),null,3000);
                    mEventHandler.sendEmptyMessage(MSG_LOAD_MAP);
                    if (allFileItem.get(playingIndex).getVideoAdasLocalPath()!=null && new File(allFileItem.get(playingIndex).getVideoAdasLocalPath()).exists()) {
                        LogHelper.d(TAG, "Adas播放逻辑 本地文件已存在 " + allFileItem.get(playingIndex).getVideoAdasLocalPath());
                        Message message = new Message();
                        message.what = MSG_LOAD_ADAS;
                        message.obj = allFileItem.get(playingIndex).getVideoAdasLocalPath();
                        mEventHandler.sendMessage(message);
                    }else{
                        LogHelper.e(TAG, "Adas播放逻辑 本地无文件 "+allFileItem.get(playingIndex).toString());
                        if (allFileItem.get(playingIndex).getVideoAdasHttpPath() != null) {
                            LogHelper.e(TAG, "Adas播放逻辑 有 httpPath 开始下载");
                            FileUtils.downLoadFile(allFileItem.get(playingIndex).getVideoAdasHttpPath(),allFileItem.get(playingIndex).getVideoAdasLocalPath(),null,3000);
                            Message message = new Message();
                            message.what = MSG_LOAD_ADAS;
                            message.obj = allFileItem.get(playingIndex).getVideoAdasLocalPath();
                            mEventHandler.sendMessage(message);
                            LogHelper.e(TAG, "adas 本地路径 "+allFileItem.get(playingIndex).getVideoAdasLocalPath());
                        }else{
                            // Nothing to parse, so the flag is cleared here; in the other branches
                            // analysisAdasData clears it when parsing ends.
                            isAdasLoading = false;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sets row visibility before showing the menu. Transcode and share are always hidden; local
     * files hide download and show save and clip according to the app configuration; remote files
     * hide save, clip, file info and delete, leaving download.
     */
    private void showMenu() {
        LogHelper.d(TAG, "oneflytech_fun showMenu()");
        lineTranscode.setVisibility(View.GONE);
        lineShare.setVisibility(View.GONE);
        if (isLocalVideo){
            if(!GlobalOem.oem.getAppConfiguration().isShowSaveToPhone()){
                lineSaveToSD.setVisibility(View.GONE);
            }else{
                lineSaveToSD.setVisibility(View.VISIBLE);
            }
            lineDownload.setVisibility(View.GONE);
            lineClipShare.setVisibility(GlobalOem.oem.getAppConfiguration().isNeedClipShare()?View.VISIBLE:View.GONE);
        }else{
            lineSaveToSD.setVisibility(View.GONE);
            lineClipShare.setVisibility(View.GONE);
            lineFileInfo.setVisibility(View.GONE);
            lineDelete.setVisibility(View.GONE);
        }
        while (preViewWindow.getWidth() == 0) {
            LogHelper.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Anchors the menu under the menu button, shifted 60 dp left and 10 dp up; at density 3
        // that is -180 px and -30 px.
        preViewWindow.showAsDropDown(ivModeMenu, -(int)(dm.density * 60f), (int)(dm.density * -10f));
    }

    /**
     * Handles results from the file-processing dialogs. Result code 54 counts as a finished
     * download and restarts playback 500 ms later through MSG_VIDEO_PLAY. The dlgType extra then
     * picks delete confirmation (3), delete result (4) or save refresh (9); missing data or extras
     * end handling before that.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode ,data);
        LogHelper.d(TAG,"onActivityResult "+ resultCode+" "+requestCode);

        isDownload = resultCode == 54;

        if (isDownload) {
            LogHelper.d(TAG, "下载完成");
            mEventHandler.sendEmptyMessageDelayed(MSG_VIDEO_PLAY,500);
        }

        if(data == null){
            return;
        }

        Bundle extras = data.getExtras();
        if(extras == null) {
            return;
        }
        int dlgType = extras.getInt("dlgType");
        switch (dlgType){
            case 3://删除
                processDeleteConfirm(extras);
                break;
            case 4: //删除结果
                boolean bDeleteSuccess = extras.getBoolean("bDeleteSuccess");
                if(!bDeleteSuccess){
                    ToastManager.displayToast(this, R.string.delete_finish_failed);
                }else{ /*fresh listview*/
                    // A successful delete removes the current entry through StartHandleProcess and
                    // moves on to the next file.
                    StartHandleProcess.sendMessage(StartHandleProcess.obtainMessage());
                }
                break;
            case 9:
                processSaveFresh(extras);
                break;
            default:
                break;
        }

    }

    /**
     * Only a confirmed choice (oprateType true) goes on to DeleteHandle; a declined dialog changes
     * nothing.
     */
    private void processDeleteConfirm(Bundle bundle) {
        boolean bDelete = bundle.getBoolean("oprateType", false);
        if(bDelete){
            Message msg = DeleteHandle.obtainMessage();
            DeleteHandle.sendMessage(msg);
        }
    }

    /**
     * Reports success only when the shared selection list still holds entries after saving.
     */
    private void processSaveFresh(Bundle bundle){
        if (GlobalData.getArrayInt().size()>0){
            ToastManager.displayToast(this, R.string.save_file_success);
        }
    }

    /**
     * Three outcomes: while the loading dialog shows the waiting text within 10 s of lastLoadTime
     * it refuses and returns false; in landscape on non-car devices it only rotates to portrait
     * and returns true; otherwise it finishes with a result. The dialog's key listener uses the
     * return value as its consumed flag.
     */
    private boolean exitActivity() {
        LogHelper.d(TAG,"exitActivity 0");
        long currentTime = System.currentTimeMillis();
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && txtDialog.getText().toString().equals(getString(R.string.push_waiting)) && currentTime - lastLoadTime < 10000) {
            //正在推送视频，不能退出
            LogHelper.d(TAG,"exitActivity 1");
            return false;
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !Utils.isCarDevice()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LogHelper.d(TAG,"exitActivity 2");
            return true;
        }
        LogHelper.d(TAG,"exitActivity 3");
        exitActivityResult();
        return false;

    }



    /**
     * Car devices leave the screen instead of rotating; elsewhere the requested orientation is
     * toggled, and the resize then happens in onConfigurationChanged.
     */
    View.OnClickListener imgFullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(Utils.isCarDevice()){
                exitActivity();
                return;
            }
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                BackPlayIjkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                BackPlayIjkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };
    /**
     * Polls the player every second until onDestroy clears the handler. When the whole-second
     * position moves, the spinner is hidden, ADAS resumed if the button state means playing, and
     * the 3 s stall check armed again. At the end of the clip the check is cancelled, so no
     * spinner appears once playback stops.
     */
    Runnable progressListener = new Runnable() {
        @Override
        public void run() {
            if (mVideoView == null){
                mEventHandler.postDelayed(progressListener,1000);
                return;
            }
            int currentPos = mVideoView.getCurrentPosition()/1000;
            // Both values are cut to whole seconds: a 60500 ms clip has duration 60, and any
            // position from 60000 to 60999 ms counts as the end.
            int currentDuration = mVideoView.getDuration()/1000;
            if (lastPos != currentPos) {
                if (pbConnecting != null) {
                    pbConnecting.setVisibility(View.GONE);
                    if (currentPlayBtnState == PLAY_BTN_STATE_PAUSE) {
                        AdasPlayerManager.getInstance().onPlay(1);
                    }
                }
                controlProgressDelayed(true);
                lastPos = currentPos;
            }
            if (currentPos == currentDuration && currentDuration > 0) {
                LogHelper.d(TAG,"776655 progressChange currentPos "+"播放结束，隐藏加载中");
                controlProgressDelayed(false);
                clearProgressDelayed();
            }
            mEventHandler.postDelayed(progressListener,1000);
        }
    };

    /**
     * Title is the last path segment plus the position in the list: "dir/clip.mp4" at index 2 of 5
     * shows "clip.mp4 (3/5)".
     */
    private void refreshTitleBar(){
        LogHelper.d(TAG, "oneflytech_fun refreshTitleBar() ");
        if (mAllURIs != null) {
            int end = mAllURIs.size() ;
            String waterMark = String.format(" (%d/%d)", playingIndex+1, end);
            String path =  mAllURIs.get(playingIndex);
            int index = path.lastIndexOf('/');

            String title = path.substring(index + 1);
            tvTitle.setText(title+waterMark);
            ivModeMenu.setVisibility(View.VISIBLE);
        }
    }

    private void refreshProgress() {
        LogHelper.d(TAG, "oneflytech_fun refreshProgress() ");
    }

    /**
     * Returns false when the brightness-mode setting cannot be read.
     */
    private boolean isAutoBrightness() {
        LogHelper.d(TAG, "oneflytech_fun isAutoBrightness() ");
        boolean automicBrightness = false;
        try {
            automicBrightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return automicBrightness;
    }


    /**
     * Metrics of the default display follow the current orientation, so width and height swap
     * after a rotation.
     */
    private void updateScreenWidthHeight() {
        LogHelper.d(TAG, "oneflytech_fun updateScreenWidthHeight() ");
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight= displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    private Space topSpace;
    /**
     * Resolves every view reference for the current layout and orientation; it runs on create and
     * after each rotation. Each call also inflates a new popup menu and a new loading-dialog view.
     */
    private void findAllViews() {
        topSpace = (Space) findViewById(R.id.topSpace);
        layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);
        titleLayoutPort = (RelativeLayout) findViewById(R.id.relTitle_port);
        titleLayoutLand = (RelativeLayout) findViewById(R.id.relTitle_land);
        imgFullScreenPort = (ImageView) findViewById(R.id.imgFullScreenPort);
        pbConnecting = (ProgressBar) findViewById(R.id.pbConnecting);

        imgGpsViewTogglePort = (ImageView) findViewById(R.id.gpsViewToggle);
        if (imgGpsViewTogglePort != null) {
                if (SharedPreferencesUtil.isGpsModel(this)){
                    imgGpsViewTogglePort.setVisibility(View.VISIBLE);
                }else{
                    imgGpsViewTogglePort.setVisibility(View.GONE);
                }
                imgGpsViewTogglePort.setOnClickListener(gpsViewListener);
        }

        View contentView = View.inflate(getApplicationContext(),GlobalOem.oem.getLayoutId().menu_file(), null);
        lineDownload = (LinearLayout)contentView.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout)contentView.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout)contentView.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout)contentView.findViewById(R.id.ibfileInfo);
        lineTranscode = (LinearLayout)contentView.findViewById(R.id.ibTranscode);
        lineClipShare = (LinearLayout)contentView.findViewById(R.id.ibClipShare);
        lineSaveToSD = (LinearLayout)contentView.findViewById(R.id.ibSave);
        preViewWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background, so only the menu layout's own drawing shows.
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0));

        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (mMediaController != null){
            mMediaController.setOrientation(ori);
        }
        boolean isLand;
        // Landscape uses the landscape title bar and hides the portrait fullscreen button; back,
        // title and menu button are looked up from the visible bar.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayoutPort.setVisibility(View.GONE);
            titleLayoutLand.setVisibility(View.VISIBLE);
            findTitleViewFromView(titleLayoutLand);
            imgFullScreenPort.setVisibility(View.GONE);
            isLand = true;
        } else {
            titleLayoutPort.setVisibility(View.VISIBLE);
            titleLayoutLand.setVisibility(View.GONE);
            findTitleViewFromView(titleLayoutPort);
            imgFullScreenPort.setVisibility(View.VISIBLE);
            isLand = false;
        }

        {
            // The map and its toggle show only in GPS mode and portrait; in landscape the video
            // takes the whole screen.
            boolean isGpsModel = SharedPreferencesUtil.isGpsModel(getApplicationContext());
            if (mMapView != null) {
                LogHelper.d(TAG, "gps模式 隐藏/显示 地图 View " + (isGpsModel&&!isLand));
                mMapView.setVisibility(isGpsModel&&!isLand ? View.VISIBLE : View.GONE);
            }
            if (imgGpsViewTogglePort != null) {
                imgGpsViewTogglePort.setVisibility(isGpsModel&&!isLand ? View.VISIBLE : View.GONE);
            }
        }
        if (dashboardView!=null) {
            dashboardView.changeView(isLand);
        }
        // One specific device model also hides the map through MapManager in landscape.
        if (Build.MODEL.equals("22081212C")){
            MapManager.getInstance().hideMap(isLand);
        }

        mHudView = (TableLayout)findViewById(R.id.hud_view);

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // The loading dialog's view; txtDialog is the label showLoadingDialog sets and
        // exitActivity checks.
        vDialog = inflater.inflate(GlobalOem.oem.getLayoutId().dmc_control_loading_dialog(), null, true);
        txtDialog = (TextView)vDialog.findViewById(R.id.txtDialog);
    }

    /**
     * Back and title come from the given bar, while the menu button is found in the whole activity
     * layout.
     */
    private void findTitleViewFromView(View view) {
        ivBack = (RelativeLayout) view.findViewById(R.id.backLayout);
        tvTitle = (TextView) view.findViewById(R.id.title_content);
        ivModeMenu = findViewById(R.id.ibPreviewMenu);
    }

    /**
     * Does nothing once the activity is paused or destroyed. The dialog is created on first use;
     * cancelling it finishes the activity, and the back key goes through exitActivity, which may
     * refuse while the waiting text shows. Showing sets the waiting text each time.
     */
    private void showLoadingDialog(final boolean load) {
        if(isDestory || isPause){
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new OnKeyDownDialog(BackPlayIjkActivity.this, R.style.ott_process_dialog);
            mLoadingDialog.setContentView(vDialog);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    exitActivityResult();
                }
            });

            mLoadingDialog.setDialogOnKeyDownListener(new OnKeyDownDialog.DialogOnKeyDownListener() {
                @Override
                public boolean onKeyDownListener(int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK)
                        return false;
                    return exitActivity();
                }
            });
        }


        if(load){
            if(!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCanceledOnTouchOutside(false);
                txtDialog.setText(R.string.push_waiting);
                mLoadingDialog.show();
            }

        }else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

        }
    }

    /**
     * Formats minutes and seconds within the hour: 3725 s gives "02:05".
     */
    private String seconds2String(int seconds) {
        int h, m, s;
        h = seconds / 3600;
        m = seconds % 3600 / 60;
        s = seconds % 3600 % 60;

        return String.format("%02d:%02d", m, s);
    }

    /**
     * Landscape gives the video view the full screen. Portrait keeps full width and derives height
     * from the video's aspect ratio, falling back to the last computed height and then 16:9. The
     * result is stored in currentOrientation, which autoHideOp and exitActivity read.
     */
    private void resizeSurfaceView(Configuration newConfig) {

        LogHelper.d(TAG, "oneflytech_fun resizeSurfaceView()");

        updateScreenWidthHeight();

        Configuration mConfiguration = newConfig == null ? this.getResources().getConfiguration() : newConfig; //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        ViewGroup.LayoutParams layoutParams;
        layoutParams = mVideoView.getLayoutParams();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            mVideoView.setLayoutParams(layoutParams);
            LogHelper.d("viewsize","screenHeight "+screenHeight+" screenWidth "+screenWidth);
            LogHelper.d("viewsize","横屏，使用屏幕宽高");
        } else {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;

            layoutParams.width = screenWidth;
            layoutParams.height = (int)(getResources().getDimension(R.dimen.video_default_height) * density);

            int srcVideoHeight = mVideoView.getmVideoHeight();
            int srcVideoWidth = mVideoView.getmVideoWidth();
            LogHelper.d("viewsize","从播放器获取视频大小，videoHeight "+mVideoView.getmVideoHeight()+" videoWidth "+mVideoView.getmVideoWidth());
            if (srcVideoWidth > 0 && srcVideoHeight > 0) {
                // Height follows the video's proportions: a 1280x720 video on a 1080 px wide
                // screen gives 607 px.
                layoutParams.height = (int) (screenWidth * srcVideoHeight * 1.0f / srcVideoWidth);
                this.srcVideoHeight = layoutParams.height;
                LogHelper.d("viewsize",String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]",
                        screenWidth,screenHeight,srcVideoWidth,srcVideoHeight,layoutParams.width,layoutParams.height));
            } else {
                //如果获取不到视频大小，则使用上一次值或者按16:9设置
                if (this.srcVideoHeight > 0) {
                    // Video size is not known before preparing, so the last computed height keeps
                    // the view from jumping; with none yet, 16:9 is used, 1080*1080/1920 = 607.
                    layoutParams.height = this.srcVideoHeight;
                } else {
                    layoutParams.height = (int) (screenWidth * 1080 *1.0f/ 1920);
                }
            }
            mVideoView.setLayoutParams(layoutParams);
        }

    }


    /**
     * Flips the stored preference and lets changeDashboardView apply it to both the dashboard and
     * the toggle icon.
     */
    View.OnClickListener gpsViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isShowGps = !SharedPreferencesUtil.isShowGpsView(getApplicationContext());
            SharedPreferencesUtil.setShowGpsView(getApplicationContext(),isShowGps);
            changeDashboardView();
        }
    };
    /**
     * Applies the stored show-GPS preference; layouts without a dashboard only log.
     */
    private void changeDashboardView() {
        if (dashboardView != null) {
            LogHelper.d(TAG, "gpsview1 dashboardView!=null");
            boolean isShowGps = SharedPreferencesUtil.isShowGpsView(getApplicationContext());
            dashboardView.setVisibility(isShowGps ? View.VISIBLE : View.GONE);
            if (imgGpsViewTogglePort != null) {
                imgGpsViewTogglePort.setImageResource(isShowGps ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
            }
            if (imgGpsViewTogglePort != null) {
                imgGpsViewTogglePort.setImageResource(isShowGps ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
            }
        }else{
            LogHelper.e(TAG, "gpsview1 dashboardView == null");
        }
    }
    @Override
    protected void onPause() {

        // Set before anything else so a loading dialog is no longer shown while the screen goes to
        // the background.
        isPause = true;
        HeartbeatManager.getInstance().setBusystatus(false);

        super.onPause();
        if(mMapView != null) {
            mMapView.onPause();
        }

    }

    /**
     * Reference point for the touch gestures; the volume and brightness handlers move it only
     * after applying a full step.
     */
    private int savedX=0,savedY = 0;
    private int mCurrentVolume;
    /**
     * True while the seek-bar thumb is held; the seek listener sets and clears it.
     */
    private boolean mDragging;


    //通过创建静态内部类，避免内存泄漏。
    private static class EventHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued; each
         * message checks it and is dropped if the activity is gone.
         */
        private WeakReference<BackPlayIjkActivity> activity = null;

        public EventHandler(BackPlayIjkActivity activity) {
            this.activity = new WeakReference<BackPlayIjkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            BackPlayIjkActivity theActivity = activity.get();

            if (null == theActivity) {
                Log.d(TAG,"WeakReference Outer Activity is NULL");
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    Log.d(TAG, "isDestory="+theActivity.isDestory+" bSeeking="+theActivity.bSeeking);
                    // Repeats every 500 ms only while playing, not seeking and not destroyed; one
                    // failed check stops the loop until the message is sent again.
                    if(!theActivity.isDestory && !theActivity.bSeeking && theActivity.isPlaying) {
                        theActivity.refreshProgress();
                        sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);
                    }
                    break;

                case MSG_SHOW_OVERLAY:
                    Log.d(TAG, "MSG_SHOW_OVERLAY");
                    // Acts only when hidden; the hide timer is armed again in landscape or timer
                    // mode, so a visible overlay always has at most one pending hide.
                    if (!theActivity.isShowOverlay) {
                        theActivity.isShowOverlay = true;
                        theActivity.layoutOverlay.setVisibility(View.VISIBLE);
                        if(theActivity.topSpace != null)
                            theActivity.topSpace.setVisibility(View.VISIBLE);

                        removeMessages(MSG_HIDE_OVERLAY);
                        if(theActivity.currentOrientation != Configuration.ORIENTATION_PORTRAIT
                                || theActivity.isTimerOverlay)
                            sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, OVERLAY_TIME_AUTO_HIDE + 5000);
                    }
                    break;

                case MSG_HIDE_OVERLAY:
                    Log.d(TAG, "MSG_HIDE_OVERLAY");
                    if (theActivity.isShowOverlay) {
                        theActivity.isShowOverlay = false;
                        theActivity.layoutOverlay.setVisibility(View.GONE);
                        if(theActivity.topSpace != null)
                            theActivity.topSpace.setVisibility(View.GONE);
                    }
                    break;
                case MSG_DOWNLOAD:
                    theActivity.download();
                    break;
                case MSG_PROGRESS_CONTROL:
                    LogHelper.d(TAG,"776655 progressChange MSG_PROGRESS_CONTROL "+(boolean)msg.obj);
                    // obj is the Boolean set by controlProgressDelayed.
                    theActivity.setProgressVisibility((boolean)msg.obj);
                    break;
                case MSG_LOAD_MAP: //http下载后执行
                    // The previous map and its callback are released before loadMapData registers
                    // a new callback, so a late ready event for the old track cannot run
                    // onMapReadyDo.
                    MapManager.getInstance().release();
                    MapManager.getInstance().setOnMapReadyCallback(null);
                    theActivity.loadMapData();
                    break;
                case MSG_MAP_READY: //地图加载后执行
                    theActivity.onMapReadyDo();
                    break;
                case MSG_VIDEO_PLAY:
                    // Restart after a finished download; videoPushDmr then prefers the new local
                    // file.
                    theActivity.stopMessageHandler();
                    theActivity.videoPushDmr();
                    break;
                case MSG_LOAD_ADAS_DATA_COMP:
                    theActivity.initAdas();
                    break;
                case MSG_LOAD_ADAS:
                    theActivity.analysisAdasData((String)msg.obj);
                    break;
				default:
					break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Created on the main thread, so its messages run there. When the play path is a file on disk
     * it is deleted directly and the list entry removed; a remote path has no local file, so the
     * delete dialog takes the item instead.
     */
    private Handler DeleteHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String path = mAllURIs.get(playingIndex);
            File deleteFile = new File(path);
            if (strFileList == null) {
                strFileList = new ArrayList<String>();
                if (strFileList == null)
                    return;
            }
            if (deleteFile.exists()) {
                if (!deleteFile.delete()) {
                    LogHelper.d(TAG, deleteFile.getAbsolutePath() + " delete failed");
                }
                // The entry is removed from the lists even when the file delete fails; the failure
                // is only logged.
                Message message = StartHandleProcess.obtainMessage();
                StartHandleProcess.sendMessage(message);
            } else {
                ArrayList<FileItem> CopyFileArray = new ArrayList<FileItem>();
                CopyFileArray.add(allFileItem.get(playingIndex));
                mDeleteFile.startDeleteDlg(CopyFileArray, null, BackPlayIjkActivity.this);
            }
        }
    };

    /**
     * Removes the current entry from both lists and records its path. An empty list finishes the
     * screen; otherwise playingIndex is lowered by one and nextVideo raises it again, so the file
     * after the deleted one plays.
     */
    private Handler StartHandleProcess = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (strFileList == null) {
                return;
            } else {
                LogHelper.d(TAG, mAllURIs.get(playingIndex));
                strFileList.add(mAllURIs.get(playingIndex));
                mAllURIs.remove(playingIndex);
                allFileItem.remove(playingIndex);
                if (mAllURIs.size() <1){
                    exitActivityResult();
                }else{
                    // Example: with 5 files, deleting index 2 leaves 4; the index becomes 1 and
                    // nextVideo plays index 2, the former fourth file. Deleting the last one
                    // (index 4) leaves index 3, where next is refused but autoPlay still plays the
                    // new last file.
                    playingIndex = playingIndex - 1;
                    nextVideo(R.id.next,true);
                }

                ToastManager.displayToast(BackPlayIjkActivity.this, R.string.delete_finish2);

            }
        }
    };


    /**
     * Reads camera state broadcasts, handling only dataType 1 whose parsed message has what 0.
     * Mode switches to playback, UVC or USB storage, power-off and device start all finish this
     * screen; other events are mapped to a type for the switch below.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            int dataType = intent.getIntExtra("dataType", 1);
            if (dataType != 1) {
                return;
            }
            int type;
            //解析json串
            Message msg = SyncMessageManager.parseSyncMessage(data);
            if (msg == null) {
                return;
            }
            if (msg.what != 0) {
                return;
            }
            SyncStateMessage syncStateMessage = (SyncStateMessage) msg.obj;
            if (("STATEMNG_SWITCH_WORKMODE".equals(syncStateMessage.eventid) && "PLAYBACK".equals(syncStateMessage.arg2)) ||
                    ("STATEMNG_SWITCH_WORKMODE".equals(syncStateMessage.eventid) && "UVC".equals(syncStateMessage.arg2)) ||
                    ("STATEMNG_SWITCH_WORKMODE".equals(syncStateMessage.eventid) && "USB_STORAGE".equals(syncStateMessage.arg2)) ||
                    ("STATEMNG_POWEROFF".equals(syncStateMessage.eventid))) {
                exitActivityResult();
                return;
            } else if ("STATEMNG_START".equals(syncStateMessage.eventid)) {
                // 设备重启，返回回看界面
                exitActivityResult();
                return;
            }

            switch (syncStateMessage.eventid) {
                case "MD_MOTIONSTATE_CHANGE": // 移动侦测
                    type = 2;
                    break;
                case "STATEMNG_EMR_BEGIN":
                    type = 1;
                    break;
                case "STORAGEMNG_FS_EXCEPTION":  //存储异常
                    type = 6;
                    break;
                case "STORAGEMNG_DEV_ERROR":  //存储异常
                    type = 5;
                    break;
                case "STORAGEMNG_MOUNT_FAILED": //挂载失败
                    type = 4;
                    break;
                case "STORAGEMNG_FS_CHECK_FAILED": //文件系统异常
                    type = 3;
                    break;
                case "STORAGEMNG_DEV_UNPLUGED": // sd 卡发生拔出事件
                    type = 0;
                    break;
                default:
                    // Events not listed keep type -1 and are ignored.
                    type = -1;
                    break;
            }
            // Type 1 (emergency recording) always exits and returns to the preview screen. Motion
            // detection (type 2) does so only when arg1 is "1". Storage events open the preview
            // screen without finishing this one first. A preview model of 3 picks the live screen
            // (PreviewActivity) too.
            switch (type) {
                case 1:
                {
                    exitActivityResult();
                    Intent intentSDFail;
                    if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3) {
                        intentSDFail = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                    } else {
                        intentSDFail = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                    }
                    intentSDFail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentSDFail);
                }
                break;
                case 2: // 移动侦测
                    if ("1".equals(syncStateMessage.arg1)) {
                        exitActivityResult();
                        Intent intentSDFail;
                        if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3) {
                            intentSDFail = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                        } else {
                            intentSDFail = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                        }
                        intentSDFail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentSDFail);
                    }
                    break;
                case 0:
                case 3:
                case 4:
                case 5:
                case 6:
                    Intent intentSDFail;
                    if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3){
                        intentSDFail = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                    }else{
                        intentSDFail = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                    }
                    intentSDFail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentSDFail);
                    break;
				default:
					break;
            }
        }
    }
}
