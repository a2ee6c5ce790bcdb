package com.taldeza.dv.activitys.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.preview.view.ijk.Settings;
import com.taldeza.dv.activitys.test.manager.TestManager;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.mapoper.Iface.IMapClickContentModel;
import com.prirolix.mapoper.Iface.IMapClickOffline;
import com.prirolix.mapoper.manager.MapManager;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.io.File;
import java.util.List;
import java.util.Timer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;


public class TestActivity extends CheckPermissionActivity {

    private boolean isSendHear;

    private Timer timer;
    private boolean isPlayerError;
    private int playerErrorCount;
    private FullScreenTask fullScreenTask;
    private long lastStartIjkTime;
    private int syncTimeCount;



    private View blackView;
    private boolean remotePreferLoaded;

    private int isSyncTime;

    private String mStrSSID;
    private ProgressBar mProgressBar;

    private DownloadReceiver downloadReceiver;
    private DashboardView dashboardView;
    private ImageView imgGpsViewToggle;
    private MyMapView mapView;



    private void getEmmcPromptInfo() {
        new Thread() {
            public void run() {
                super.run();
                // The device query runs off the UI thread; the result goes back through the
                // handler as message 6 with the string resource id in arg1, or -1 when no prompt
                // should be shown.
                TestActivity.this.emmcSdState = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdPrompt(null);
                LogHelper.d("PreviewActivity", "getEmmcPromptInfo() " + TestActivity.this.emmcSdState);
                // A null state, SDPROMPT_AVAILABLE and any unlisted value all yield -1.
                if (TestActivity.this.emmcSdState != null) {
                    String str = TestActivity.this.emmcSdState;
                    switch (str) {
                        case "SDPROMPT_PREPARING":
                            TestActivity.this.resId = R.string.sd_prompt_preparing_emmc;
                            break;
                        case "SDPROMPT_ERROR_PLUG":
                            TestActivity.this.resId = R.string.sd_prompt_error_plug_emmc;
                            break;
                        case "SDPROMPT_FORMAT_ING":
                            TestActivity.this.resId = R.string.sd_prompt_format_ing_emmc;
                            break;
                        case "SDPROMPT_FORMAT_FAILED":
                            TestActivity.this.resId = R.string.sd_prompt_format_failed_emmc;
                            break;
                        case "SDPROMPT_PROTOCOL_ERROR":
                            TestActivity.this.resId = R.string.sd_prompt_protocol_error;
                            break;
                        case "SDPROMPT_SPEED_LOW":
                            TestActivity.this.resId = R.string.sd_prompt_speed_low_emmc;
                            break;
                        case "SDPROMPT_DAMAGED_CHANGE":
                            TestActivity.this.resId = R.string.sd_prompt_damaged_change_emmc;
                            break;
                        case "SDPROMPT_NEED_FORMAT":
                            TestActivity.this.resId = R.string.sd_prompt_need_format_emmc;
                            break;
                        case "SDPROMPT_BUTT":
                            TestActivity.this.resId = R.string.sd_prompt_butt_emmc;
                            break;
                        case "SDPROMPT_AVAILABLE":
                            TestActivity.this.resId = -1;
                            break;
                        case "SDPROMPT_OUT":
                            TestActivity.this.resId = R.string.sd_prompt_out_emmc;
                            break;
                        default:
                            TestActivity.this.resId = -1;
                            break;
                    }
                } else {
                    TestActivity.this.resId = -1;
                }
                Message message = TestActivity.this.handler.obtainMessage();
                message.what = 6;
                message.arg1 = TestActivity.this.resId;
                TestActivity.this.handler.sendMessage(message);
                LogHelper.d("PreviewActivity", "onCreate mCamId = " + TestActivity.this.mCamId + ", camchnl = " + TestActivity.this.mCamChnl + ", mRtspURL = " + TestActivity.this.mRtspURL);
            }
        }.start();
    }

    protected void onResume() {
        super.onResume();
        LogHelper.d("PreviewActivity", "onResume");

        loadMap();

        // The error count restarts on each resume, so the limit of three applies per visit.
        this.playerErrorCount = 0;
        LogWriteFile.write("PreviewActivity", "进入预览界面", "logAutoRecord.txt");
        LogWriteFile.write("PreviewActivity", "进入预览界面", "logUrl.txt");
        HeartbeatManager.getInstance().setBusystatus(true);

        String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        // For devices other than "HimDvr" the camera id is fetched on a worker thread; for
        // "HimDvr" the label is updated directly.
        if (!currentDevice.equals("HimDvr")) {
            new Thread(new Runnable() {
                public void run() {
                    TestActivity.this.getCamid();
                }
            }).start();
        } else {
            updateCamText();
        }
        this.mVideoView.toggleRender();
        GlobalData.CAMERA_DEVICE.workState = null;
        GlobalData.CAMERA_DEVICE.sdCardInfo = null;
        GlobalData.CAMERA_DEVICE.emmcSdCardInfo = null;
        this.remotePreferLoaded = false;
        this.isSyncTime = -1;
        this.isSendHear = false;
        this.syncTimeCount = 0;
        this.pipStyleValue = null;
        // Removing before sending keeps a single message 70 pending, due 500 ms after each resume.
        this.handler.removeMessages(70);
        this.handler.sendEmptyMessageDelayed(70, 500);

        this.isSendStopRecording = false;
        LogWriteFile.write("PreviewActivity", "默认 isSendStopRecording 赋值 false", "logAutoRecord.txt");
        // During a device upgrade finish() is called, but the rest of this method still runs.
        if (isDevUpgradeing()) {
            finish();
        }

        initLock = false;
        testCount++;
        handler.sendEmptyMessage(66);
        if (!this.mVideoView.isPlaying()){
            blackView.setVisibility(View.VISIBLE);
        }

        // Without a connected device the activity exits before the Wi-Fi receiver is registered,
        // so onPause finds it null and skips unregistering.
        if (!isConnectDev()) {
            LogHelper.e("PreviewActivity", "未连接设备");
            exitActivity();
            return;
        }

        // The receiver is registered here and unregistered in onPause, keeping the pair balanced
        // per resume.
        IntentFilter filter2 = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(this.wifiReceiver, filter2);

        resetFullScreenTask();
    }

    private void loadMap() {
        // The GPS view and its toggle icon follow the saved preference; the map is re-initialised
        // on each resume with the saved map and content choices.
        if (dashboardView != null) {
            boolean isShowGpsView = SharedPreferencesUtil.isShowGpsView(getApplicationContext());
            dashboardView.setVisibility(isShowGpsView ? View.VISIBLE : View.GONE);
            imgGpsViewToggle.setImageResource(isShowGpsView ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
        }

        if (mapView != null) {
            LogHelper.d("PreviewActivity", "mapOper mapView.onResume()");
            int mapOptionPosition = SharedPreferencesUtil.getMapSelect(getApplicationContext());
            int mapInfoPosition = SharedPreferencesUtil.getMapContentModel(getApplicationContext());
            MapManager.getInstance().init(mapView, dashboardView, this, mapOptionPosition, mapInfoPosition, 1);
            MapManager.getInstance().bindDashboardView(dashboardView);
            MapManager.getInstance().setOnMapClickOffline(new IMapClickOffline() {
                @Override
                public void onClick(View v, int mapOptionPosition) {
                    showOfflineMapDialog();
                }
            });
            MapManager.getInstance().setOnMapContentToggle(new IMapClickContentModel() {
                @Override
                public void onClick(View v, int mapInfoPosition) {
                    // The chosen map content mode is saved so the next loadMap restores it.
                    SharedPreferencesUtil.setMapContentModel(TestActivity.this.getApplicationContext(), mapInfoPosition);
                }
            });

            mapView.onResume();
            MapManager.getInstance().clearMap();
        } else {
            LogHelper.e("PreviewActivity", "mapView == null");
        }
    }

    protected void onStop() {
        super.onStop();
        LogHelper.d("PreviewActivity", "onStop");

        // Timer and download receiver are released when the activity leaves the screen; nulling
        // them lets the checks run safely on a second onStop.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        // Pending full-screen and restart work is dropped so that nothing restarts the player
        // after it is stopped below.
        this.handler.removeCallbacks(this.fullScreenTask);
        this.mStrSSID = null;
        LogWriteFile.wTest("PreviewActivity", "关闭播放线程2");
        this.handler.removeMessages(3);
        stopIjkPlayer();
    }

    private void stopIjkPlayer() {
        LogHelper.d("PreviewActivity", "stopIjkPlayer");
        this.mVideoView.stopPlayback();
        this.mVideoView.release(true);
        this.mVideoView.stopBackgroundPlay();
        // Ends the native profiling started in initIjkPlayer.
        IjkMediaPlayer.native_profileEnd();
    }


    private void startIjkPlayer(String path) {
        // Any current playback is released first so only one player source is active; player type
        // 6 is used for local files and 4 for RTSP.
        stopIjkPlayer();
        this.mSettings.setPlayer(6);
        if (this.mProgressBar.getVisibility() != View.VISIBLE) {
            showProgressBar(getString(R.string.waiting), 0);
        }
        this.mVideoView.setVideoPath(path);
        this.mVideoView.start();
        this.initLock = false;
    }

    private void startIjkPlayer(boolean isRelease) {

        // While a local test video path is set, RTSP preview is never started; completion replays
        // that file instead.
        if (TestVidoPath != null){
            return;
        }

        LogHelper.d("PreviewActivity", "47456 startIjkPlayer");
        if (isRelease) {
            LogWriteFile.wTest("PreviewActivity", "释放ijk");
            stopIjkPlayer();
        }
        LogHelper.d("PreviewActivity", "startIjkPlayer() " + this.mVideoView.isPlaying());
        this.mSettings.setPlayer(4);
        if (this.mProgressBar.getVisibility() != View.VISIBLE) {
            showProgressBar(getString(R.string.waiting), 0);
        }
        List<PreviewToggleInfo> previewToggles = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps();
        // With no RTSP entries there is nothing to play, so the activity exits instead of indexing
        // an empty list.
        if (previewToggles == null || previewToggles.size() < 1) {
            exitActivity();
            return;
        }
        // A camera id of -1 means none has been chosen yet; it falls back to the first camera so
        // the index below is valid.
        if (mCamId == -1) {
            mCamId = 0;
        }
        // toggle type 0: each camera has its own stream
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType() == 0) {
            // With toggle type 0 the stream index is the camera id, so mCamId must be below the
            // size of the RTSP list or get throws; other types always use the first stream.
            this.mRtspURL = previewToggles.get(this.mCamId).getRtsp();
        } else {
            this.mRtspURL = previewToggles.get(0).getRtsp();
        }
        this.mVideoView.setVideoPath(this.mRtspURL);
        LogWriteFile.wPreview("PreviewActivity", "343465 ijk播放器 开始播放..." + this.mRtspURL);
        this.mVideoView.start();
        this.initLock = false;
    }

    private void initIjkPlayer() {

        this.mSettings.setPlayer(4);
        this.mHudView = (TableLayout) findViewById(R.id.hud_view);
        this.mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        this.mVideoView.setVisibility(View.VISIBLE);
        if (SharedPreferencesUtil.isShowHud(this)) {
            this.mHudView.setVisibility(View.VISIBLE);
        } else {
            this.mHudView.setVisibility(View.GONE);
        }
        // Native libraries must be loaded before profiling begins or any player is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        this.mVideoView.setHudView(this.mHudView);
        this.mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Message 60 is posted 400 ms after preparation; the surface is resized on the UI
                // thread because this callback may come from the player thread.
                TestActivity.this.handler.sendEmptyMessageDelayed(60, 400);
                TestActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        TestActivity.this.resizeSurfaceView(null);
                    }
                });
            }
        });
        this.mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (TestActivity.this.TestVidoPath != null) {
                    TestActivity.this.startIjkPlayer(TestActivity.this.TestVidoPath);
                } else {
                    LogWriteFile.write("PreviewActivity", "预览界面，播放器认为播放结束了 重连...", "logException.txt");
                    // Resetting the last start time lets the reconnect go ahead at once.
                    TestActivity.this.lastStartIjkTime = 0;
                    TestActivity.this.startIjkPlayer(true);
                }
            }
        });
        this.mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogHelper.d("PreviewActivity", "预览错误 what " + what + " extra " + extra);
                TestActivity.this.playerErrorCount++;
                LogWriteFile.wPreview("PreviewActivity", "ijkplayer 报错 what " + what + " extra " + extra);
                TestActivity.this.isPlayerError = true;
                // After more than three errors since the last onResume, retries stop: the fourth
                // error shows a toast, hides the progress bar and schedules no restart.
                if (TestActivity.this.playerErrorCount > 3) {
                    GlobalOem.oem.getEncryptionID();
                    String product = GlobalData.CAMERA_DEVICE.deviceAttr.getProduct();
                    // A missing product name is treated as "general", so only products whose name
                    // contains "encrypted" get the encryption failure text.
                    if (product == null) {
                        product = "general";
                    }
                    if (product.contains("encrypted")) {
                        ToastManager.displayToast(TestActivity.this.getApplicationContext(), TestActivity.this.getString(R.string.encryption_failed));
                    } else {
                        ToastManager.displayToast(TestActivity.this.getApplicationContext(), TestActivity.this.getString(R.string.player_exception));
                    }
                    TestActivity.this.hideProgressBar();
                    return true;
                }
                // For this device the client is unregistered and registered again on a worker
                // thread before the retry, and the retry is sent 1 s later; other devices retry
                // after 3 s.
                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
                    new Thread(new Runnable() {
                        public void run() {
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
                            LogWriteFile.wPreview("PreviewActivity", "重启播放线程");
                            // Removing message 3 first keeps at most one pending restart, so
                            // bursts of errors do not stack retries.
                            TestActivity.this.handler.removeMessages(3);
                            TestActivity.this.handler.sendEmptyMessageDelayed(3, 1000);
                        }
                    }).start();
                } else {
                    LogWriteFile.wPreview("PreviewActivity", "重启播放线程");
                    TestActivity.this.handler.removeMessages(3);
                    TestActivity.this.handler.sendEmptyMessageDelayed(3, 3000);
                }
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mapView != null) {
            LogHelper.d("PreviewActivity", "mapOper mapView.savedInstanceState()");
            mapView.onSaveInstanceState(bundle);
        }

        // testCount is kept across recreation and read back in onRestoreInstanceState; a missing
        // key reads as 0.
        bundle.putInt("testCount", testCount);
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        testCount = bundle.getInt("testCount");
    }


    protected void onPause() {
        super.onPause();

        // The map is cleared before mapView is paused, matching the clear after onResume in
        // loadMap.
        MapManager.getInstance().clearMap();
        if (mapView != null) {
            LogHelper.d("PreviewActivity", "mapOper mapView.onPause()");
            mapView.onPause();
        }


        HeartbeatManager.getInstance().setBusystatus(false);
        LogHelper.d("PreviewActivity", "onPause");

        LogWriteFile.wTest("PreviewActivity", "退出了预览界面");
        if (this.wifiReceiver != null) {
            unregisterReceiver(this.wifiReceiver);
            this.wifiReceiver = null;
        }
        // Pending restart (3) and periodic (70) messages are cancelled so they cannot fire while
        // paused.
        this.lastStartIjkTime = 0;
        this.isRegister = false;
        stopIjkPlayer();
        this.handler.removeMessages(70);
        this.handler.removeMessages(3);
    }

    protected void onDestroy() {
        LogHelper.d("PreviewActivity", "onDestroy");
        if (mapView != null) {
            LogHelper.d("PreviewActivity", "mapOper mapView.onDestroy()");
            mapView.onDestroy();
        }

        LogWriteFile.wPreview("PreviewActivity", "退出预览界面");
        // Handler messages and the background thread are cleared before teardown so no queued work
        // touches released views.
        this.handler.removeCallbacksAndMessages(null);
        this.mHandlerThread.quit();
        this.mBackgroundHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(this.messageReceiver);
        this.messageReceiver = null;
        GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";
        // Unregistering the client and restarting recording go over the network, so each runs on
        // its own thread and onDestroy does not wait for them.
        new Thread() {
            public void run() {
                if (GlobalData.CAMERA_DEVICE.unregisterClient() == 0) {
                    LogHelper.d("PreviewActivity", "47456 反注册成功");
                } else {
                    LogHelper.d("PreviewActivity", "47456 反注册失败");
                }
            }
        }.start();
        if (this.mSoundPool != null) {
            this.mSoundPool.release();
        }
        new Thread(new Runnable() {
            public void run() {
                GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
            }
        }).start();
        super.onDestroy();

        // The test manager is ended and released after super.onDestroy(), so it outlives the
        // activity's own cleanup.
        TestManager.getInstence(this).endTestModel();
        TestManager.getInstence(this).release();
    }

    private void updateCamText() {
        List<PreviewToggleInfo> previewToggleInfos = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps();
        int previewToggleSize = previewToggleInfos.size();
        // An id of -1 or beyond the list leaves the label unchanged; an empty description also
        // keeps the old text.
        if (this.mCamId >= previewToggleSize || this.mCamId == -1) {
            return;
        }
        String desc = previewToggleInfos.get(this.mCamId).getDesc();
        if (!TextUtils.isEmpty(desc)) {
            this.currentCamera.setText(desc);
        }
        LogHelper.d("PreviewActivity", "切换摄像头 设置文字 " + desc);
    }

    private void backToDeviceManage() {
        Intent intent = new Intent(this, DeviceManagerActivity.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing DeviceManagerActivity is
        // brought forward and the activities above it are closed.
        intent.addFlags(67108864);
        startActivity(intent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LogHelper.d("PreviewActivity", "onConfigurationChanged " + configuration.orientation);
        resizeSurfaceView(configuration);
        // Only one message 8 stays queued however many configuration changes arrive.
        this.handler.removeMessages(8);
        this.handler.sendEmptyMessage(8);
    }

    class DownloadReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A download id of -1 is used when the extra is absent, so a broadcast with no id is
            // ignored unless downloadingImageID is itself -1.
            if (intent.getLongExtra("extra_download_id", -1) != GlobalData.CAMERA_DEVICE.downloadingImageID) {
                LogHelper.d("PreviewActivity", "Not my download file,ignore");
                return;
            }
            File file = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);
            String toastMsg = null;
            if (!file.exists()) {
                // The branch runs only when the file does not exist, so the length check and
                // delete act on a missing path; either way the toast reads "Snap error".
                if (0 == file.length()) {
                    file.delete();
                }
                toastMsg = "Snap error";
            } else {
                LogHelper.d("PreviewActivity", "download finish = " + file.getName());
                toastMsg = file.getName();
            }
            ToastManager.displayToast(TestActivity.this, toastMsg);
            TestActivity.this.hideSnapingDialog();
        }
    }

    private final MsgHandler handler;
    private HandlerThread mHandlerThread;
    private Handler mBackgroundHandler;

    private MessageReceiver messageReceiver;

    private WifiBroadcastReceiver wifiReceiver;
    private boolean initLock;
    private boolean isRegister;
    private SoundPool mSoundPool;
    private Settings mSettings;
    private String mRtspURL;

    private IjkVideoView mVideoView;
    private TableLayout mHudView;

    private String emmcSdState;
    private boolean isSendStopRecording;
    private int resId;
    private TextView currentCamera;

    private String pipStyleValue;
    private int mCamId;
    private String mCamChnl;

    private String TestVidoPath = null;

    int testCount;

}
