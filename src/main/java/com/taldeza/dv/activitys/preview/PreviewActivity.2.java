package com.taldeza.dv.activitys.preview;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.preview.view.ijk.Settings;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;
import com.prirolix.mapoper.Iface.IMapClickContentModel;
import com.prirolix.mapoper.Iface.IMapClickOffline;
import com.prirolix.mapoper.manager.MapManager;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 预览入口Activity
 */
@SuppressLint("HandlerLeak")
public class PreviewActivity extends CheckPermissionActivity {
    private static final String TAG = "PreviewActivity";
    private static final int HANDLER_PLAYER_REOPEN_VIDEO = 3;
    private WifiManager manager;
    private String mStrSSID;
    private ProgressBar mProgressBar;
    private WifiBroadcastReceiver wifiReceiver;
    private Timer timer;
    private DownloadReceiver downloadReceiver;
    private boolean initLock;
    private DashboardView dashboardView;
    private MyMapView mapView;
    private IjkVideoView mVideoView;
    private SVDrawRectangleEeasytech mSVDraw;
    private boolean enterSetting;
    private Settings mSettings;//ijk播放器的设置类
    private int currentOrientation;
    private ImageView imgGpsViewToggle;
    private static final int HANDLER_PLAYER_5 = 5;
    private static final int HANDLER_PLAYER_6 = 6;

    private int playerErrorCount;//播放器播放异常的次数
    private String sdState;
    private String emmcSdState;
    private int resId = -1;//提示语
    private View blackView;
    private String mRtspURL;
    private boolean isShowOverlay;//是否显示overlay(图标信息等)
    private boolean deviceAttrLoaded;
    private boolean remotePreferLoaded;//是否获取过远程配置
    private int isSyncTime;//是否进行过时间校准
    private boolean isSendHear;//发送心跳标志
    private boolean isSendStopRecording;//发送停止录像标志
    private boolean isEnterAlbum;
    int testCount;
    private int syncTimeCount;
    private String pipStyleValue;
    private String mCamChnl;   // camera channel
    private int mCamId;      // camera ID
    private FullScreenTask fullScreenTask;

    private final MsgHandler handler;

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String result;

            // Completion broadcasts arrive for every DownloadManager job, so only the id stored as
            // the current snapshot download is handled; any other id, including the -1 default
            // when the extra is absent, returns without touching the UI.
            if (downloadId != GlobalData.CAMERA_DEVICE.downloadingImageID) {
                LogHelper.d(TAG, "Not my download file,ignore");
                return;
            }

            File file = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);

            if (!file.exists()) {
                result = "Snap error";
                if (0 == file.length()) {
                    file.delete();
                    LogHelper.d(TAG, "删除文件3 " + GlobalData.CAMERA_DEVICE.downloadingImageName);
                }

            } else {
                result = file.getName();
                LogHelper.d(TAG, "download finish = " + result);
            }

            ToastManager.displayToast(PreviewActivity.this, result);
            hideSnapingDialog();

        }
    }

    /**
     * Queries the SD card state on a background thread, since the device call blocks on the
     * network.
     */
    private void getPromptInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                sdState = GlobalData.CAMERA_DEVICE.getSdPromptInfo();//获取 sdcard 信息
                LogHelper.d(TAG, "getPromptInfo() " + sdState);
                if (sdState != null) {
                    // Each known SD state maps to a prompt string; the available state, unknown
                    // states and a null reply all give -1, meaning no prompt.
                    switch (sdState) {
                        case "SDPROMPT_AVAILABLE":
                            resId = -1;
                            break;
                        case "SDPROMPT_FORMAT_ING":
                            resId = R.string.sd_prompt_format_ing;
                            break;
                        case "SDPROMPT_FORMAT_FAILED":
                            resId = R.string.sd_prompt_format_failed;
                            break;
                        case "SDPROMPT_PROTOCOL_ERROR":
                            resId = R.string.sd_prompt_protocol_error;
                            break;
                        case "SDPROMPT_DAMAGED_CHANGE":
                            resId = R.string.sd_prompt_damaged_change;
                            break;
                        case "SDPROMPT_PREPARING":
                            resId = R.string.sd_prompt_preparing;
                            break;
                        case "SDPROMPT_NEED_FORMAT":
                            resId = R.string.sd_prompt_need_format;
                            break;
                        case "SDPROMPT_BUTT":
                            resId = R.string.sd_prompt_butt;
                            break;
                        case "SDPROMPT_OUT":
                            resId = R.string.sd_prompt_out;
                            break;
                        case "SDPROMPT_SPEED_LOW":
                            resId = R.string.sd_prompt_speed_low;
                            break;
                        case "SDPROMPT_ERROR_PLUG":
                            resId = R.string.sd_prompt_error_plug;
                            break;
                        default:
                            resId = -1;
                            break;
                    }
                } else {
                    resId = -1;
                }

                // The result is handed to the handler because this runs on a worker thread and
                // views may only be changed on the main thread; arg1 carries -1 when no prompt
                // should be shown.
                Message message = handler.obtainMessage();
                message.what = HANDLER_PLAYER_5;
                message.arg1 = resId;
                handler.sendMessage(message);//update SD info

                // In auto-test mode the G-sensor sensitivity is set to a value whose spelling
                // depends on the device protocol; for an unlisted protocol testMark stays null and
                // nothing is sent.
                if (Confecting.isAutoTestToggle) {
                    String testMark;
                    switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                        case "HimDvr":
                            testMark = "LEVEL2";
                            break;
                        case "HiDvr":
                            testMark = "HIGH";
                            break;
                        case "fvDvr":
                            testMark = "high";
                            break;
                        default:
                            testMark = null;
                            break;
                    }

                    if (!TextUtils.isEmpty(testMark)) {
                        GlobalData.CAMERA_DEVICE.setCommParameter("GSR_SENSITIVITY", testMark);
                    }

                }
                LogHelper.d(TAG, "onCreate mCamId = " + mCamId + ", camchnl = " + mCamChnl + ", mRtspURL = " + mRtspURL);
            }
        }.start();
    }

    /**
     * Queries the eMMC storage state on a background thread, since the device call blocks on the
     * network.
     */
    private void getEmmcPromptInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                emmcSdState = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdPrompt(null);
                LogHelper.d(TAG, "getEmmcPromptInfo() " + emmcSdState);
                if (emmcSdState != null) {
                    // Same mapping as getPromptInfo but with the eMMC prompt strings, except the
                    // protocol error, which shares the SD text; sent as message 6 so the two
                    // results are told apart.
                    switch (emmcSdState) {
                        case "SDPROMPT_AVAILABLE":
                            resId = -1;
                            break;
                        case "SDPROMPT_FORMAT_ING":
                            resId = R.string.sd_prompt_format_ing_emmc;
                            break;
                        case "SDPROMPT_FORMAT_FAILED":
                            resId = R.string.sd_prompt_format_failed_emmc;
                            break;
                        case "SDPROMPT_PROTOCOL_ERROR":
                            resId = R.string.sd_prompt_protocol_error;
                            break;
                        case "SDPROMPT_DAMAGED_CHANGE":
                            resId = R.string.sd_prompt_damaged_change_emmc;
                            break;
                        case "SDPROMPT_PREPARING":
                            resId = R.string.sd_prompt_preparing_emmc;
                            break;
                        case "SDPROMPT_NEED_FORMAT":
                            resId = R.string.sd_prompt_need_format_emmc;
                            break;
                        case "SDPROMPT_BUTT":
                            resId = R.string.sd_prompt_butt_emmc;
                            break;
                        case "SDPROMPT_OUT":
                            resId = R.string.sd_prompt_out_emmc;
                            break;
                        case "SDPROMPT_SPEED_LOW":
                            resId = R.string.sd_prompt_speed_low_emmc;
                            break;
                        case "SDPROMPT_ERROR_PLUG":
                            resId = R.string.sd_prompt_error_plug_emmc;
                            break;
                        default:
                            resId = -1;
                            break;
                    }
                } else {
                    resId = -1;
                }

                Message message = handler.obtainMessage();
                message.what = HANDLER_PLAYER_6;
                message.arg1 = resId;
                handler.sendMessage(message);//update SD info

                LogHelper.d(TAG, "onCreate mCamId = " + mCamId + ", camchnl = " + mCamChnl + ", mRtspURL = " + mRtspURL);
            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The overlay surface is raised above the video surface and made transparent so drawn
        // rectangles show over the live picture; this is redone on every resume.
        if (mSVDraw != null) {
            mSVDraw.setZOrderOnTop(true);
            mSVDraw.setZOrderMediaOverlay(true);
            mSVDraw.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        DashCamApp.isKillExit = true;
        DashCamApp.isShowConnectDialog = false;
        LogHelper.d(TAG, "onResume");

        loadMap(); //加载地图组件

        // Per-visit flags are reset so each return to the preview repeats device queries, time
        // sync and heartbeat setup from scratch.
        deviceAttrLoaded = false;
        enterSetting = false;
        isEnterAlbum = false;
        playerErrorCount = 0;

        String ip = HandShakeManager.getInstance(this).getWifiIpAddress();
        // No Wi-Fi address, or the all-zero address, means the phone is not on the camera's
        // network, so the preview closes.
        if (ip == null || ip.equals("0.0.0.0")) {
            finish();
        }
        LogWriteFile.write(TAG, "进入预览界面 onResume", "logAutoRecord.txt");
        LogWriteFile.write(TAG, "进入预览界面 onResume", "logUrl.txt");
        HeartbeatManager.getInstance().setBusystatus(true);//心跳

        // HimDvr devices update the camera text directly; other protocols fetch the camera id on a
        // worker thread because it needs a device round trip.
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
            case "HimDvr":
                updateCamText();
                break;
            default:
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        getCamid();

                    }
                }).start();
                break;
        }
        mVideoView.toggleRender();

        // Cached device state is cleared so values from a previous session are never shown before
        // fresh ones arrive.
        GlobalData.CAMERA_DEVICE.workState = null;
        GlobalData.CAMERA_DEVICE.sdCardInfo = null;
        GlobalData.CAMERA_DEVICE.emmcSdCardInfo = null;
        remotePreferLoaded = false;
        isSyncTime = -1;
        isSendHear = false;
        syncTimeCount = 0;
        pipStyleValue = null;
        // Any pending message 70 is removed before a new one is queued, so repeated resumes leave
        // only one scheduled run.
        handler.removeMessages(70);
        handler.sendEmptyMessageDelayed(70, 500);


        isSendStopRecording = false;
        LogWriteFile.write(TAG, "默认 isSendStopRecording 赋值 false", "logAutoRecord.txt");

        // During a firmware upgrade the preview must not run; result code 5 tells the caller why
        // it closed.
        if (isDevUpgradeing()) { // 是否软件升级过程。
            setResult(5);
            finish();
        }

        initLock = false;

        testCount++;
        handler.sendEmptyMessage(66);

        if (!mVideoView.isPlaying()) {
            blackView.setVisibility(View.VISIBLE);
        }

        // The Wi-Fi receiver is registered only when a device connection is recorded; otherwise
        // the activity exits and the rest of resume is skipped. From Android O on, the exported
        // flag is passed explicitly.
        if (isConnectDev()) { //如果没有连接记录，就退出。
            IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiReceiver = new WifiBroadcastReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(wifiReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(wifiReceiver, filter);
            }
        } else {
            LogHelper.e(TAG, "未连接设备");
            exitActivity();
            return;
        }

        resetFullScreenTask();

        // BSSID and SSID are cached from the current connection; Android reports the SSID in
        // double quotes, which are removed before it is shown as the title.
        WifiInfo info = manager.getConnectionInfo();
        if (info != null) {
            GlobalData.CAMERA_DEVICE.macAddress = info.getBSSID();
            GlobalData.CAMERA_DEVICE.SSID = Utility.removeDoubleQuote(info.getSSID());
        }
        TextView txtTitle = (TextView) findViewById(R.id.title_content);
        txtTitle.setText(GlobalData.CAMERA_DEVICE.SSID);

    }


    private void loadMap() {

        if (null != dashboardView) {
            boolean isShowGpsView = SharedPreferencesUtil.isShowGpsView(getApplicationContext());
            dashboardView.setVisibility(isShowGpsView ? View.VISIBLE : View.GONE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In orientation 1 a tap always sets the overlay flag before toggling; the
                    // mode and work-state refresh runs only when the overlay ends up hidden.
                    if (currentOrientation == 1) {
                        isShowOverlay = true;
                    }

                    showOrHideOverlay();

                    if (!isShowOverlay) {
                        updateUIByModeAndWorkState();
                    }
                }
            };

            dashboardView.setOnClickListener(listener);
            boolean supportAdas = SharedPreferencesUtil.isSupportAdas(this);
            if (mSVDraw != null) {
                mSVDraw.setVisibility(supportAdas ? View.VISIBLE : View.GONE);
                mSVDraw.setOnClickListener(listener);
            }
            imgGpsViewToggle.setImageResource(isShowGpsView ? R.drawable.toggle_gpsview_on :
                            R.drawable.toggle_gpsview_off
            );
        }

        if (null != mapView) {
            LogHelper.d(TAG, "mapOper mapView.onResume()");
            boolean rssiVisible = SharedPreferencesUtil.getGpsRssi(this) == 2;
            mapView.setGpsRssiLayoutVisibility(rssiVisible);
            int type = SharedPreferencesUtil.getMapSelect(getApplicationContext());
            int contentModel = SharedPreferencesUtil.getMapContentModel(getApplicationContext());

            // The map manager is re-initialised on every resume with the saved map type and
            // content model, and the dashboard is bound so both views share it.
            MapManager.getInstance().init(mapView, dashboardView, this, type, contentModel, 1);
            MapManager.getInstance().bindDashboardView(dashboardView);

            MapManager.getInstance().setOnMapClickOffline(new IMapClickOffline() {
                @Override
                public void onClick(View v, int type) {
                    showOfflineMapDialog();
                }
            });

            MapManager.getInstance().setOnMapContentToggle(new IMapClickContentModel() {
                @Override
                public void onClick(View v, int contentModel) {
                    SharedPreferencesUtil.setMapContentModel(getApplicationContext(), contentModel);

                    // The offline map hint is shown at most once per process; content model 1
                    // triggers it, whether chosen now or already saved.
                    if (GlobalData.isShowOffileMapTips) //已经提示过，不再提示
                        return;

                    if (contentModel == 1) {
                        getOffMap();
                        GlobalData.isShowOffileMapTips = true;
                    }

                }
            });


            mapView.onResume();

            if (!GlobalData.isShowOffileMapTips) { //没有提示过，则判断是否选择的内置地图
                if (contentModel == 1) {
                    getOffMap();
                    GlobalData.isShowOffileMapTips = true;
                }
            }

            MapManager.getInstance().clearMap();

        } else {

            LogHelper.e(TAG, "mapView == null");

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.d(TAG, "onStop");

        // The timer is cancelled and dropped because a cancelled Timer cannot be reused; a new one
        // must be made next time.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        // The download receiver is unregistered and nulled so a second stop does not unregister it
        // twice.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }


        // Pending full-screen and reopen-video messages are dropped so none fire after the player
        // below is released.
        handler.removeCallbacks(fullScreenTask);
        mStrSSID = null;
        LogWriteFile.wTest(TAG, "关闭播放线程2");

        handler.removeMessages(HANDLER_PLAYER_REOPEN_VIDEO);

        // 释放IjkPlayer对象
        stopIjkPlayer();
    }

    /**
     * Stops playback, releases the player and its render target, then ends the native profiler;
     * safe to call when the view is null.
     */
    private void stopIjkPlayer() {
        LogHelper.d(TAG, "stopIjkPlayer");

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        IjkMediaPlayer.native_profileEnd();
    }

    private void startIjkPlayer(boolean isRestart) {
        LogWriteFile.wPreview(TAG, "startIjkPlayer()");
        if (isRestart) {
            LogWriteFile.wTest(TAG, "释放ijk");
            // On restart the previous player is released first so the view never holds two native
            // players for the same surface.
            stopIjkPlayer();
        }
        LogHelper.d(TAG, "startIjkPlayer() " + mVideoView.isPlaying());
        mSettings.setPlayer(4);

        // The waiting indicator is shown only if not already visible, so repeated restarts do not
        // stack or reset it.
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            showProgressBar(getString(R.string.waiting), 0);
        }

        List<PreviewToggleInfo> rtsps = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps();

        // An empty or null stream list leaves nothing to play, so the screen is closed instead of
        // waiting on a player that will never start.
        if (null == rtsps || rtsps.size() < 1) {
            exitActivity();
            return;
        }

        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType() == 0) {
            // With toggle type 0 the stream is picked by camera id, so mCamId must be a valid
            // index into rtsps; a negative id falls back to the first stream. Any other toggle
            // type always plays the first stream.
            mRtspURL = rtsps.get(mCamId >= 0 ? mCamId : 0).getRtsp();
        } else {
            mRtspURL = rtsps.get(0).getRtsp();
        }


        mVideoView.setVideoPath(mRtspURL);
        LogWriteFile.wPreview(TAG, "343465 ijk播放器 开始播放..." + mRtspURL);
        mVideoView.start();
        initLock = false;
    }

}
