package com.taldeza.dv.activitys.test;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.preview.view.ijk.Settings;
import com.taldeza.dv.activitys.test.adapter.TestAdapter;
import com.taldeza.dv.activitys.test.view.Dialogfrag;
import com.taldeza.dv.manager.wificonnect.WififConnectManager;
import com.selnelor.cameralib.ui.WifiConnectIface;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends CheckPermissionActivity {
    public static final int MSG_GET_UPGRADE_INFO = 5015;
    private static final String TAG = "PreviewActivity";

    /**
     * Hides the info and command bars for the full-screen view and marks the overlay state so the
     * next toggle can restore them.
     */
    class FullScreenTask implements Runnable {
        @Override
        public void run() {
            LogHelper.d(TAG, "Set FullScreen");
            isShowOverlay = true;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        }
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Each completed system download triggers this broadcast, so only the ID recorded for
            // the current camera snapshot is handled; every other download is left alone.
            if (downloadId != GlobalData.CAMERA_DEVICE.downloadingImageID) {
                LogHelper.d(TAG, "Not my download file,ignore");
                return;
            }

            String info = "";
            File downLoadFile = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);

            // When the file is missing, the toast reports a snap error; when it exists, the toast
            // shows the file name.
            if (!downLoadFile.exists()) {

                info = "Snap error";

                if (0 == downLoadFile.length()) {
                    downLoadFile.delete();
                }

            } else {
                info = downLoadFile.getName();

                LogHelper.d(TAG, "download finish = " + info);
            }

            ToastManager.displayToast(TestActivity.this, info);

            // The snapping dialog is hidden whatever the outcome, so a failed snapshot does not
            // leave it on screen.
            hideSnapingDialog();

        }
    }

    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the view update is posted to the
            // handler instead of touching views here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateViewData();
                }
            });
        }
    }

    private View blackView;
    private Button btnGetRtcTime;
    private Dialogfrag checkDevUpgradeDialog;
    private Dialogfrag checkSpeechDialog;
    private TextView currentCamera;
    private DashboardView dashboardView;
    private DownloadReceiver downloadReceiver;
    private ProgressBar emmcPbStorgeUsageVolume;
    private TextView emmcTvStorageAvailable;
    private Button goDebugModel;
    private ITestItem iTestItem;
    private Animation imgAnimation;
    private View imgCameraToggle;
    private View imgCameraToggleLand;
    private ImageView imgFullScreen;
    private ImageView imgFullScreenLand;
    private ImageView imgGpsViewToggle;
    private ImageView ivBatteryCapacity;
    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private ImageView ivSettings;
    private ImageView ivWifiSignal;
    private long lastRtcTimeLong;
    private RelativeLayout layoutCommandBar;
    private LinearLayout layoutInfoBar;
    private ImageView lockImg;
    private boolean mBackPressed;
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;
    private TableLayout mHudView;
    private DisplayMetrics mPortraitDM;
    private ProgressBar mProgressBar;
    private TextView mRec;
    private Settings mSettings;
    private SoundPool mSoundPool;
    private String mStrSSID;
    private TextView mTextEmrRecording;
    private ImageView mVideoImg;
    private IjkVideoView mVideoView;
    private TextView mWifiSpeed;
    private WifiManager manager;
    private MyMapView mapView;
    private MessageReceiver messageReceiver;
    private ConnectivityManager netConnMgr;
    private Dialogfrag offlineDialog;
    private ProgressBar pbStorgeUsageVolume;
    private RadioButton radioBtnHard;
    private RadioButton radioBtnSoft;
    private RadioGroup radioGroupDecord;
    private Cicle redDot;
    private String rtcTime;
    private LinearLayout rtcTimeLayout;
    private Button sendTestCmd;
    private TextView sensorIdTxt;
    private TextView sensorNumTxt;
    private ProgressDialog snapDialog;
    private TextView test1;
    private TextView test2;
    private TextView test3;
    private TestAdapter testAdapter;
    private RecyclerView testRecyclerView;
    private TextView testRtcTime;
    private TextView testrtc;
    private Timer timer;
    private TextView tvCameraToggle;
    private TextView tvPrompt;
    private TextView tvStorageAvailable;
    private FrameLayout video_view_layout;
    private FrameLayout video_view_layout_bottom;
    private FrameLayout video_view_layout_frag;
    private WifiConnectIface wac;
    private WifiBroadcastReceiver wifiReceiver;
    private String TestVidoPath = null;
    private final int MSG_COMMAND_RESULT = 0;
    private final int MSG_STATE_INFO = 1;
    private final int MSG_HIDE_SAVED = 2;
    private final int MSG_PLAYER_CONNECT = 3;
    private final int MSG_SETTING_CHANGED = 4;
    private final int MSG_SD_PROMPT = 5;
    private final int MSG_SD_PROMPT_EMMC = 6;
    private final int MSG_PREFERENCE_LOADED = 7;
    private final int MSG_CONFIGURATION_CHANGED = 8;
    private final int MSG_CHECK_WAKEUP = 10;
    private final int MSG_WAKEUP_SUCCESS = 11;
    private final int MSG_WAKEUP_FAILED = 12;
    private final int MSG_ENABLE_BUTTONS = 13;
    private final int MSG_DESTROY_PLAYER = 14;
    private final int MSG_BLACK_SURFACE = 15;
    private final int MSG_DEVICE_DISCONNECTED = 16;
    private final int GET_LINE_REFRESH_UI = 17;
    private final int LINE_CHANGE_CLICK = 28;
    private final int MSG_REFRESH_SENSOR_ID = 29;
    private final int MSG_PLACK_MODE = 30;
    private final int MSG_UVC_MODE = 31;
    private final int MSG_USB_STORAGE_MODE = 32;
    private final int MSG_HIDE_PROBRESSBAR = 40;
    private final int MSG_SHOW_PROBRESSBAR = 50;
    private final int MSG_HIDE_BLACKVIEW = 60;
    public final int MSG_SYNCSTATE = 70;
    private final int MSG_TEST_RTC = 80;
    private final int LOAD_MAP = 300;
    private final int MSG_GET_RTC_TIME = 90;
    private final int MSG_RESPONSE_ERROR = 403;
    private final int MSG_POST_ERROR = 404;
    private final int MSG_POST_PROGRESSBAR = 33;
    private final int MSG_DISCONNECT = 55;
    private final int MSG_EXIT = 66;
    private final int MSG_CHECK_MESSAGESERVICE_IS_RUNNING = 66;
    private final int MSG_GO_SETTING = 110;
    private final int MSG_HIDE_LOCK = 120;
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout layoutFragPort = null;
    private RelativeLayout layoutEmrRecording = null;
    private RelativeLayout layoutSdInfo = null;
    private RelativeLayout layoutEmmcInfo = null;
    int testCount = 0;
    boolean audioToggle = false;
    boolean isDisplayedEMC = false;
    private boolean initLock = false;
    private boolean isShowProgress = false;
    private String progressContent = null;
    private boolean isPlayerError = false;
    private int playerErrorCount = 0;
    /**
     * Starts as 1; the current screen orientation is tracked here.
     */
    private int currentOrientation = 1;
    private final MsgHandler handler = new MsgHandler(this);
    Map<String, Integer> poolMap = null;
    private String pipStyleValue = null;
    private boolean isPrintRunningLog = true;
    private boolean connectingExit = false;
    private long lastSyncStateTime = 0L;
    private boolean isRequesting = false;
    private boolean isRegister = false;
    private boolean isOnce = true;
    private int speechRequest = -1;
    private long goActivityTime = -1L;
    private long disconnectTime = -1L;
    private int disCount = 0;
    private boolean isShowOverlay = true;
    private boolean deviceAttrLoaded = false;
    private boolean remotePreferLoaded = false;
    private int isSyncTime = -1;
    private boolean isSendHear = false;
    private boolean isSendStopRecording = false;
    private int mCamId = 0;
    private String mCamChnl = "1";
    private String mRtspURL = "";
    private boolean IsTOcamchnl = false;
    private FullScreenTask fullScreenTask = null;
    private PopupWindow mWindow = null;
    private String sdState = "";
    private String emmcSdState = "";
    private int resId = -1;
    private long lastStartIjkTime = 0L;
    private boolean isCreate = false;
    private boolean isGetRtcTime = true;
    private String lastRtcTime = null;
    private WififConnectManager mWififConnectManager = null;
    private boolean reStart = true;
    private int syncTimeCount = 0;
    private long startRecordTime = -1L;
    private boolean isThreeCamera = false;
    private long lastClickToggleCamera = -1L;
    private long lastWifiSpeed = -1L;
    /**
     * Formats values with exactly two decimals, for example 1.5 becomes "1.50".
     */
    private DecimalFormat showFloatFormat = new DecimalFormat("0.00");

    public TestActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");
        LogWriteFile.wPreview(TAG, "进入预览界面");
        setContentView(R.layout.main_test);
        // Time this screen was entered, in milliseconds since the epoch.
        goActivityTime = System.currentTimeMillis();
        isCreate = true;
        // The communication channel is initialised before the views are found and wired.
        initCommunication();
        findLocalViews();
        findIncludedViews();
        setButtonListeners();
        resizeSurfaceView(null);
        initVoice();
        handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
        // The map view is created only when the layout provides one; its stored map type is
        // applied before onCreate so the map starts with the user's choice.
        if (mapView != null) {
            LogHelper.d(TAG, "mapOper mapView.onCreate()");
            int mapType = SharedPreferencesUtil.getMapSelect(this);
            mapView.setMapType(mapType);
            mapView.onCreate(savedInstanceState);
        }
        handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
        netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        fullScreenTask = new FullScreenTask();
        // Photo and record CGI requests run on this dedicated looper so they stay off the main
        // thread.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Records the BSSID and SSID of the current Wi-Fi link as the camera's MAC address and
        // SSID; both are left unchanged when there is no connection info.
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null) {
            GlobalData.CAMERA_DEVICE.macAddress = wifiInfo.getBSSID();
            GlobalData.CAMERA_DEVICE.SSID = wifiInfo.getSSID();
        }
        messageReceiver = new MessageReceiver();
        // Listens for camera device messages broadcast under this action for as long as the
        // activity exists.
        IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        registerReceiver(messageReceiver, filter);
        mSettings = new Settings(this);
        // Selects player type 4 in the settings before the Ijk player is initialised.
        mSettings.setPlayer(4);
        initIjkPlayer();
        // Auto upgrade test: open settings after 3 s
        if (GlobalData.GOKE_AUTO_UPGRADE)
            handler.sendEmptyMessageDelayed(MSG_GO_SETTING, 3000);

        initTestView();

    }

    private void initCommunication() {
        Intent intent = new Intent("action.communication.init");
        // Type 2 applies only to HimDvr, which also sends an empty IP; the other known protocols
        // set their own type, port and address.
        int communicationType = 2;
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
            case "HimDvr":
                intent.putExtra("extra_communication_port", 49142);
                intent.putExtra("extra_communication_ip", "");
                break;
            case "eeasytechDvr":
                intent.putExtra("extra_communication_port", 5000);
                intent.putExtra("extra_communication_ip", "192.168.169.1");
                communicationType = 4;
                break;
            case "HiDvr":
                intent.putExtra("extra_communication_port", 9002);
                intent.putExtra("extra_communication_ip", "192.168.169.1");
                communicationType = 1;
                break;
            default:
                communicationType = -1;
                break;
        }
        // Unknown protocols get type -1 and no broadcast is sent, so nothing is initialised for
        // them.
        if (communicationType != -1) {
            LogWriteFile.wSocket(TAG, "发送广播 ACTION_COMMUNICATION_INIT 初始化 " + communicationType);
            intent.putExtra("extra_communication_type", communicationType);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Marks that the user pressed back so later lifecycle code can tell a back exit from other
        // stops.
        mBackPressed = true;
        LogHelper.d(TAG, "点击了系统返回按钮 ");
        LogWriteFile.write(TAG, "点击了系统返回按钮", "logUrl.txt");
        super.onBackPressed();
    }

    private void register() {
        // Registration counts as successful only when registerClient returns 0.
        isRegister = GlobalData.CAMERA_DEVICE.getDeviceProtocol()
                .registerClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP) == 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.d(TAG, "onStart");
        // While the device is upgrading, onStart returns before the progress bar, download
        // receiver and refresh timer are set up.
        if (isDevUpgradeing()) {
            return;
        }
        showProgressBar(getString(R.string.waiting), 0L);
        // Snapshot files are fetched through DownloadManager, and this receiver picks up their
        // completion.
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
        updateUIByModeAndWorkState();
        if (SharedPreferencesUtil.isShowNetWorkSpeed(this)) {
            if (timer == null) {
                timer = new Timer();
            }
            // Refreshes the view data once a second, starting immediately; the timer thread only
            // posts to the handler, so updateViewData always runs on the handler's thread.
            timer.scheduleAtFixedRate(new RefreshTask(), 0L, 1000L);
        }
    }

    private void getPromptInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Queries the device from a worker thread; the results are stored in fields and
                // then handed to the handler rather than shown here.
                sdState = GlobalData.CAMERA_DEVICE.getSdPromptInfo();
                LogHelper.d(TAG, "getPromptInfo() " + sdState);
                // A null state, SDPROMPT_AVAILABLE or any unknown value all give -1, so only the
                // listed problem states produce a prompt.
                if (sdState != null) {
                    switch (sdState) {
                        case "SDPROMPT_OUT":
                            resId = R.string.sd_prompt_out;
                            break;
                        case "SDPROMPT_FORMAT_FAILED":
                            resId = R.string.sd_prompt_format_failed;
                            break;
                        case "SDPROMPT_ERROR_PLUG":
                            resId = R.string.sd_prompt_error_plug;
                            break;
                        case "SDPROMPT_PROTOCOL_ERROR":
                            resId = R.string.sd_prompt_protocol_error;
                            break;
                        case "SDPROMPT_SPEED_LOW":
                            resId = R.string.sd_prompt_speed_low;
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
                        case "SDPROMPT_FORMAT_ING":
                            resId = R.string.sd_prompt_format_ing;
                            break;
                        case "SDPROMPT_AVAILABLE":
                            resId = -1;
                            break;
                        default:
                            resId = -1;
                            break;
                    }
                } else {
                    resId = -1;
                }
                // The handler carries the SD prompt back to its own thread; arg1 holds a string
                // resource ID, or -1 when no prompt should be shown.
                Message msg = handler.obtainMessage();
                msg.what = MSG_SD_PROMPT;
                msg.arg1 = resId;
                handler.sendMessage(msg);

                // In auto-test mode, sets the collision sensitivity to the value each protocol
                // names as its high level; protocols not listed keep their current setting.
                if (Confecting.isAutoTestToggle) {
                    String key = "GSR_SENSITIVITY";
                    String support = "";
                    switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                        case "HimDvr":
                            support = "LEVEL2";
                            break;
                        case "HiDvr":
                            support = "HIGH";
                            break;
                        case "fvDvr":
                            support = "high";
                            break;
                    }
                    if (!TextUtils.isEmpty(support)) {
                        GlobalData.CAMERA_DEVICE.setCommParameter(key, support);
                    }
                }

                LogHelper.d(TAG, "onCreate mCamId = " + mCamId + ", camchnl = " + mCamChnl + ", mRtspURL = " + mRtspURL);
            }
        }.start();
    }
}
