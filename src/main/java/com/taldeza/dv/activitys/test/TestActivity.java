/*
 * Runs a device self-test screen for a connected dash camera. It plays the camera's live stream,
 * or a test clip, in an ijkplayer view, and a background sync chain registers with the device,
 * pushes the phone time and loads device info, storage, work state and audio settings. Device
 * socket broadcasts mark test items. Lifecycle callbacks and worker threads post numbered messages
 * to MsgHandler, which runs them on the main thread. Message 70 reruns syncState until a full pass
 * succeeds, and message 3 checks the player every 3 s. Device state is shared through the
 * GlobalData.CAMERA_DEVICE singleton and through fields such as mCamId and TestVidoPath.
 */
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
import android.content.res.Configuration;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.test.manager.TestManager;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.mapoper.Iface.IMapClickContentModel;
import com.prirolix.mapoper.Iface.IMapClickOffline;
import com.prirolix.mapoper.manager.MapManager;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import android.graphics.Color;
import android.view.WindowManager;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.struct.SyncStateMessage;
import android.widget.TextClock;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.utils.Utility;
import com.tencent.bugly.crashreport.CrashReport;
import com.prirolix.base.utils.Common;
import com.prirolix.base.utils.Utils;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.taldeza.dv.service.MessageService;
import android.net.wifi.SupplicantState;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.blankj.utilcode.util.ToastUtils;
import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.taldeza.dv.activitys.test.bean.TestItem;
import com.taldeza.dv.activitys.test.device.EeasytechDvrImp;
import com.taldeza.dv.activitys.test.device.HiDvrImp;
import com.taldeza.dv.activitys.test.iface.IItemClick;
import com.taldeza.dv.activitys.test.iface.IResult;
import com.taldeza.dv.activitys.test.iface.ITest;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import android.app.Activity;
import com.taldeza.dv.activitys.aboutdevice.FirmwareUpgradeEeasytechActivity;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.manager.redbot.RedBotManager;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.view.KeyEvent;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.TestConst;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.os.Parcelable;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.prirolix.mapoper.Bean.DevGpsBean;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.List;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Screen for a device self-test run: it plays the camera's preview stream and marks test items
 * from socket messages the device reports. The message handler, receivers and touch listener are
 * inner classes, so they need a live activity to touch its views.
 *
 * Screen shown while connected to the recorder; it reacts to recorder state messages by updating
 * the record, lock and SD indicators, and it repeats a sync chain through handler message 70 until
 * the sync succeeds.
 *
 * Test screen that walks a connected camera through time sync, device info, audio settings and
 * work state. Each step returns false when the chain should stop; in that case a retry is normally
 * queued as message 70.
 */
public class TestActivity extends CheckPermissionActivity {
    /**
     * Handler code that redraws the red dot from RedBotSharedPreUtil. It is sent from onCreate,
     * after the settings flow clears the flag, and after checkDevUpgrade saves or clears upgrade
     * info, so the flag must be written before the message is sent.
     */
    public static final int MSG_GET_UPGRADE_INFO = 5015;
    /**
     * The tag reads PreviewActivity, the same literal that most log calls below pass directly, so
     * log filters for either form match this screen.
     */
    private static final String TAG = "PreviewActivity";

    /**
     * Posted with a 5 s delay, only in landscape, by showOrHideOverlay and resetFullScreenTask. It
     * hides both bars and sets isShowOverlay to true, so the next landscape tap shows them again.
     * onStop removes it, so it never fires on a stopped screen.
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

    /**
     * 下载小卡图片的广播
     */
    class DownloadReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart and unregistered in onStop for DownloadManager completion
         * broadcasts. It handles only the download whose id matches
         * CAMERA_DEVICE.downloadingImageID, then toasts a result and closes the snap dialog.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // -1 is the default when the extra is missing. Such a broadcast passes the id check
            // only if downloadingImageID is also -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId != GlobalData.CAMERA_DEVICE.downloadingImageID) {
                LogHelper.d(TAG, "Not my download file,ignore");
                return;
            }

            String info = "";
            File downLoadFile = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);

            // A missing target file is reported as a snap error. An existing file is reported by
            // its name alone; its size is not checked on this path.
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

            // The dialog is hidden and the reference dropped in every accepted case, so the next
            // showSnapingDialog builds a fresh one.
            hideSnapingDialog();

        }
    }

    /**
     * Scheduled every 1000 ms by onStart when the network speed display is on. Timer runs it on
     * its own thread, so it posts to handler before updateViewData touches mWifiSpeed. Because
     * ticks are one second apart, each byte difference is a per-second rate.
     */
    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateViewData();
                }
            });
        }
    }

    private View blackView; //蒙层视图
    private Button btnGetRtcTime;
    private Dialogfrag checkDevUpgradeDialog;
    private Dialogfrag checkSpeechDialog;
    private TextView currentCamera;
    private DashboardView dashboardView; //显示时速仪表盘
    private DownloadReceiver downloadReceiver;
    private ProgressBar emmcPbStorgeUsageVolume;
    private TextView emmcTvStorageAvailable;
    private Button goDebugModel;
    /**
     * Chosen in initTestView from the auto-test model preference. It supplies the same test item
     * list to the adapter and to TestManager.start.
     */
    private ITestItem iTestItem;
    private Animation imgAnimation;
    private View imgCameraToggle;
    private View imgCameraToggleLand;
    //全屏预览界面视图初始化
    private ImageView imgFullScreen;
    private ImageView imgFullScreenLand;
    private ImageView imgGpsViewToggle; //地图gap显示切换
    private ImageView ivBatteryCapacity;
    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private ImageView ivSettings;
    private ImageView ivWifiSignal;
    /**
     * Compared in MessageReceiver with the parsed device RTC time. The RTC item passes only when
     * this value is not -1 and the new time differs from it.
     */
    private long lastRtcTimeLong;
    private RelativeLayout layoutCommandBar;
    private LinearLayout layoutInfoBar;
    private ImageView lockImg;
    private boolean mBackPressed;
    /**
     * Runs snapshot commands off the main thread on mHandlerThread. Both are created in onCreate;
     * onDestroy quits the thread and clears this handler's queue.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;
    private TableLayout mHudView;
    /**
     * Display metrics cached on first use by resizeSurfaceView or findViewsFromFrag and reused
     * afterwards, so the screen width is measured once per activity.
     */
    private DisplayMetrics mPortraitDM;
    private ProgressBar mProgressBar;
    private TextView mRec;
    private Settings mSettings;
    private SoundPool mSoundPool;
    private String mStrSSID;
    private TextView mTextEmrRecording;
    //只在视频播放的时候显示的图标
    private ImageView mVideoImg;
    private IjkVideoView mVideoView;
    private TextView mWifiSpeed;
    /**
     * Wi-Fi manager read by isConnectDev and the player check. It is set in onCreate before either
     * of them can run.
     */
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
    /**
     * URL of the test clip chosen by TestManager. While it is non-null, startIjkPlayer(boolean)
     * returns at once, so live restarts from the watchdog or the error listener cannot replace the
     * clip, and completion replays the clip. The format button sets it back to null.
     */
    private String TestVidoPath = null;
    /**
     * Handler message codes. Much of the code posts the raw numbers instead of these names (70 for
     * MSG_SYNCSTATE, 3 for MSG_PLAYER_CONNECT, 40 and 50 for hiding and showing the progress
     * overlay), so renumbering a constant also means updating those literals and the case labels
     * in MsgHandler.
     */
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
    /**
     * MSG_EXIT and MSG_CHECK_MESSAGESERVICE_IS_RUNNING both equal 66. MsgHandler has a single
     * branch for 66, which checks whether the socket message service is running.
     */
    private final int MSG_EXIT = 66;
    private final int MSG_CHECK_MESSAGESERVICE_IS_RUNNING = 66;
    private final int MSG_GO_SETTING = 110;
    private final int MSG_HIDE_LOCK = 120;
    private RelativeLayout layoutFragLand = null;
    private RelativeLayout layoutFragPort = null;
    private RelativeLayout layoutEmrRecording = null;
    private RelativeLayout layoutSdInfo = null;
    private RelativeLayout layoutEmmcInfo = null;
    /**
     * Incremented on every onResume and carried across recreation through onSaveInstanceState and
     * onRestoreInstanceState.
     */
    int testCount = 0;
    /**
     * Last audio encode flag read from the device. getAudio and the STATEMNG_SETTING branch write
     * it from worker threads, and it picks the open or close audio prompt.
     */
    boolean audioToggle = false;
    /**
     * Set when the emergency recording prompt is shown, so promptSaved shows that prompt once per
     * emergency session. STATEMNG_EMR_END clears it.
     */
    boolean isDisplayedEMC = false;
    private boolean initLock = false;
    /**
     * isShowProgress and progressContent mirror the progress overlay. isConnecting compares
     * progressContent with the connecting string while isShowProgress is true. Message 40 clears
     * the flag but leaves the text as it was.
     */
    private boolean isShowProgress = false;
    private String progressContent = null;
    private boolean isPlayerError = false;
    /**
     * Counts player errors since the last onResume. Once it passes 3, the error listener stops
     * queueing restarts.
     */
    private int playerErrorCount = 0;
    /**
     * Set only in resizeSurfaceView. It decides whether the bars auto-hide, what the back key and
     * the full-screen button do, and which capture icon updateCommandBar uses.
     */
    private int currentOrientation = 1; //当前屏幕方向
    /**
     * Every numbered message goes through this handler and runs on the main thread. This is why
     * worker threads post to it instead of touching views directly.
     */
    private final MsgHandler handler = new MsgHandler(this);
    Map<String, Integer> poolMap = null;
    private String pipStyleValue = null;
    private boolean isPrintRunningLog = true;
    /**
     * Set by exitActivity while a connection is still in progress. It makes later exitActivity
     * calls return at once and makes initAndStartPlayer finish the screen.
     */
    private boolean connectingExit = false;
    private long lastSyncStateTime = 0L;
    private boolean isRequesting = false;
    /**
     * True once registerClient returned 0. onPause clears it, so the first sync pass after each
     * resume registers again before any other step.
     */
    private boolean isRegister = false;
    private boolean isOnce = true;
    private int speechRequest = -1;
    private long goActivityTime = -1L;
    private long disconnectTime = -1L;
    // 单次从wifi设备断开的次数
    private int disCount = 0;
    /**
     * True means the next showOrHideOverlay call shows the bars; false means they are showing and
     * the next call hides them.
     */
    private boolean isShowOverlay = true; //悬浮工具条状态
    /**
     * Set after the first successful device info read and never reset in this class. getDevInfo
     * therefore loads, saves and checks upgrades once per activity instance, not once per resume.
     */
    private boolean deviceAttrLoaded = false;
    /**
     * Cleared in onResume, so getAudio re-reads the audio codec and device type once per resume.
     */
    private boolean remotePreferLoaded = false;
    private int isSyncTime = -1; // 同步时间失败次数，成功后置为 10
    private boolean isSendHear = false; // 是否启动心跳連接
    private boolean isSendStopRecording = false; // 是否发送了停止录像
    /**
     * Index into the stream list from getRtsps. getLiveCamId can return -1 when the id cannot be
     * read, and the bounds checks in updateCamText and updateInfoBar skip it.
     */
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
    private boolean isGetRtcTime = true; //防止时间取多了
    private String lastRtcTime = null;
    private WififConnectManager mWififConnectManager = null;
    private boolean reStart = true;
    private int syncTimeCount = 0;
    private long startRecordTime = -1L; // 距此时间不足1秒时，停止录像前先等待
    private boolean isThreeCamera = false;
    /**
     * Time of the last accepted camera toggle. Clicks within 1000 ms of it are ignored.
     */
    private long lastClickToggleCamera = -1L;
    /**
     * Total received kilobytes at the previous refresh tick. The next tick subtracts it to get the
     * per-second figure.
     */
    private long lastWifiSpeed = -1L;
    /**
     * Two-decimal formatter for showSpeed; for example 1.5 is printed as 1.50.
     */
    private DecimalFormat showFloatFormat = new DecimalFormat("0.00");

    public TestActivity() {
    }

    /**
     * Builds the screen in a fixed order. The communication broadcast goes first. findLocalViews
     * must precede findIncludedViews, which reads the fragment containers it finds, and both must
     * precede setButtonListeners and resizeSurfaceView. The sound, map, background thread, message
     * receiver, player and test list follow. Syncing and playback only begin from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");
        LogWriteFile.wPreview(TAG, "进入预览界面");
        setContentView(R.layout.main_test);
        goActivityTime = System.currentTimeMillis();
        isCreate = true;
        initCommunication();
        findLocalViews();
        findIncludedViews();
        setButtonListeners();
        // Passing null makes resizeSurfaceView read the current configuration. It needs the
        // fragment video frames that findIncludedViews has just looked up.
        resizeSurfaceView(null);
        initVoice();
        handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
        if (mapView != null) {
            LogHelper.d(TAG, "mapOper mapView.onCreate()");
            // The saved map type is applied before mapView.onCreate receives the saved state.
            int mapType = SharedPreferencesUtil.getMapSelect(this);
            mapView.setMapType(mapType);
            mapView.onCreate(savedInstanceState);
        }
        handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
        netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        fullScreenTask = new FullScreenTask();
        // Background looper for the snapshot commands posted by the capture button.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // BSSID and SSID of the current network are copied into the device singleton. getDevInfo
        // later saves the SSID, and the Wi-Fi receiver reconnects to it after a loss.
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null) {
            GlobalData.CAMERA_DEVICE.macAddress = wifiInfo.getBSSID();
            GlobalData.CAMERA_DEVICE.SSID = wifiInfo.getSSID();
        }
        // Socket data broadcast by the message service arrives here for the whole lifetime of the
        // activity; onDestroy unregisters it.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        registerReceiver(messageReceiver, filter);
        mSettings = new Settings(this);
        mSettings.setPlayer(4);
        // Loads the native player and installs its listeners. Playback itself starts later, from
        // the player check message or an error restart.
        initIjkPlayer();
        // Auto upgrade test: open settings after 3 s
        if (GlobalData.GOKE_AUTO_UPGRADE)
            handler.sendEmptyMessageDelayed(MSG_GO_SETTING, 3000);

        // The test list and the TestManager callbacks are set up last, after the player exists,
        // because a type 1 refresh starts playing a test clip.
        initTestView();

    }

    /**
     * Sends one init broadcast that describes the socket endpoint for the current protocol: port,
     * IP and a type code (1, 2 or 4). Any other protocol gets type -1 and no broadcast is sent.
     * MessageReceiver calls this again when a socket error (data type 5) arrives.
     */
    private void initCommunication() {
        Intent intent = new Intent("action.communication.init");
        int communicationType = 2;
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
            case "HimDvr":
                intent.putExtra("extra_communication_port", 49142);
                // This protocol sends an empty IP and keeps the default type 2.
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
        if (communicationType != -1) {
            LogWriteFile.wSocket(TAG, "发送广播 ACTION_COMMUNICATION_INIT 初始化 " + communicationType);
            intent.putExtra("extra_communication_type", communicationType);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        LogHelper.d(TAG, "点击了系统返回按钮 ");
        LogWriteFile.write(TAG, "点击了系统返回按钮", "logUrl.txt");
        super.onBackPressed();
    }

    /**
     * Registers this phone's client IP with the device IP. isRegister records whether the call
     * returned 0. It runs on the sync worker thread, through syncRegister.
     */
    private void register() {
        isRegister = GlobalData.CAMERA_DEVICE.getDeviceProtocol()
                .registerClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP) == 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.d(TAG, "onStart");
        if (isDevUpgradeing()) {
            return;
        }
        showProgressBar(getString(R.string.waiting), 0L);
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
        updateUIByModeAndWorkState();
        if (SharedPreferencesUtil.isShowNetWorkSpeed(this)) {
            if (timer == null) {
                timer = new Timer();
            }
            // Fixed rate of 1000 ms from no delay. The first tick subtracts the initial
            // lastWifiSpeed of -1.
            timer.scheduleAtFixedRate(new RefreshTask(), 0L, 1000L);
        }
    }

    /**
     * Queries the SD prompt state off the main thread and maps it to a string resource, or to -1
     * for available, unknown or null. promptSdInfo then shows it through message 5. Only
     * updateSdInfo calls this, for one protocol, so the query repeats on every info bar redraw. In
     * auto-test mode it also sets GSR_SENSITIVITY to a per-protocol value; unlisted protocols are
     * left unchanged.
     */
    private void getPromptInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                sdState = GlobalData.CAMERA_DEVICE.getSdPromptInfo();
                LogHelper.d(TAG, "getPromptInfo() " + sdState);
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
                // resId is a field that getEmmcPromptInfo and processMsgSyncState also write. The
                // value travels in arg1, so the handler uses the value this thread computed.
                Message msg = handler.obtainMessage();
                msg.what = MSG_SD_PROMPT;
                msg.arg1 = resId;
                handler.sendMessage(msg);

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



    /**
     * Same mapping for the built-in storage prompt, using the _emmc string variants. It posts
     * message 6, and promptSdInfoEmmc shows the result only for device types 2 and 4.
     */
    private void getEmmcPromptInfo() {
        new Thread() {
            public void run() {
                super.run();
                TestActivity.this.emmcSdState = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdPrompt(null);
                LogHelper.d("PreviewActivity", "getEmmcPromptInfo() " + TestActivity.this.emmcSdState);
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
                        // The protocol error case reuses the plain SD string, since there is no
                        // emmc variant here.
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

    /**
     * Starts each visible session. It prepares the map, resets the error counter, sets the
     * heartbeat busy flag and resolves the camera id. It also clears the cached storage and work
     * state, resets the sync counters and queues the first sync pass. The camera connection is
     * checked only after the sync is queued; on failure exitActivity runs and the Wi-Fi receiver
     * is never registered, so onPause finds it null.
     */
    protected void onResume() {
        super.onResume();
        LogHelper.d("PreviewActivity", "onResume");

        loadMap();

        this.playerErrorCount = 0;
        LogWriteFile.write("PreviewActivity", "进入预览界面", "logAutoRecord.txt");
        LogWriteFile.write("PreviewActivity", "进入预览界面", "logUrl.txt");
        HeartbeatManager.getInstance().setBusystatus(true);

        // Only HimDvr skips the live camera id query and labels the current mCamId directly. Other
        // protocols fetch the id on a worker thread, because getCamid talks to the device.
        String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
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
        // Clearing these makes getSDInfo, getSdinfoEmmc and getWorkState query the device fresh in
        // the first pass.
        GlobalData.CAMERA_DEVICE.workState = null;
        GlobalData.CAMERA_DEVICE.sdCardInfo = null;
        GlobalData.CAMERA_DEVICE.emmcSdCardInfo = null;
        this.remotePreferLoaded = false;
        // -1 gives syncTime three attempts, at counter values 0, 1 and 2, before it stops
        // retrying; syncTime traces this.
        this.isSyncTime = -1;
        this.isSendHear = false;
        this.syncTimeCount = 0;
        this.pipStyleValue = null;
        // Removing first ensures a resume never leaves two sync passes queued.
        this.handler.removeMessages(70);
        this.handler.sendEmptyMessageDelayed(70, 500);

        this.isSendStopRecording = false;
        LogWriteFile.write("PreviewActivity", "默认 isSendStopRecording 赋值 false", "logAutoRecord.txt");
        // finish() does not return from onResume, so the rest of this method still runs for this
        // pass.
        if (isDevUpgradeing()) {
            finish();
        }

        initLock = false;
        testCount++;
        // Message 66 checks that the socket message service is running and restarts it every 5 s
        // until it is found.
        handler.sendEmptyMessage(66);
        // The black cover stays up until the player is prepared (message 60) or the player check
        // removes it.
        if (!this.mVideoView.isPlaying()){
            blackView.setVisibility(View.VISIBLE);
        }

        if (!isConnectDev()) {
            LogHelper.e("PreviewActivity", "未连接设备");
            exitActivity();
            return;
        }

        // Signal strength changes drive the Wi-Fi icon; network state changes drive the disconnect
        // handling.
        IntentFilter filter2 = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(this.wifiReceiver, filter2);

        // Shows the bars again and re-arms the landscape auto-hide.
        resetFullScreenTask();
    }

    /**
     * Applies the saved GPS dashboard visibility. It then rebinds the map, the dashboard and both
     * click callbacks to the MapManager singleton on every resume, and clears any track drawn
     * before. The map type and content model come from their saved preference positions.
     */
    private void loadMap() {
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
            // Content model changes are saved, so the next loadMap restores the same model.
            MapManager.getInstance().setOnMapContentToggle(new IMapClickContentModel() {
                @Override
                public void onClick(View v, int mapInfoPosition) {
                    SharedPreferencesUtil.setMapContentModel(TestActivity.this.getApplicationContext(), mapInfoPosition);
                }
            });

            mapView.onResume();
            MapManager.getInstance().clearMap();
        } else {
            LogHelper.e("PreviewActivity", "mapView == null");
        }
    }

    /**
     * Undoes onStart. It cancels the speed timer, unregisters the download receiver (still null
     * when onStart returned early during an upgrade), removes the auto-hide task and the pending
     * player check, and releases the player.
     */
    protected void onStop() {
        super.onStop();
        LogHelper.d("PreviewActivity", "onStop");

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        this.handler.removeCallbacks(this.fullScreenTask);
        this.mStrSSID = null;
        LogWriteFile.wTest("PreviewActivity", "关闭播放线程2");
        this.handler.removeMessages(3);
        stopIjkPlayer();
    }

    /**
     * Stops and releases the player and its background play, and ends the native profile.
     * startIjkPlayer(String) always calls it first; startIjkPlayer(boolean) calls it when
     * isRelease is true.
     */
    private void stopIjkPlayer() {
        LogHelper.d("PreviewActivity", "stopIjkPlayer");
        this.mVideoView.stopPlayback();
        this.mVideoView.release(true);
        this.mVideoView.stopBackgroundPlay();
        IjkMediaPlayer.native_profileEnd();
    }


    /**
     * Plays a test clip with player setting 6 instead of the live setting 4. The waiting overlay
     * is shown if it is not already up. The completion listener calls this again with
     * TestVidoPath, so the clip loops.
     */
    private void startIjkPlayer(String path) {
        stopIjkPlayer();
        this.mSettings.setPlayer(6);
        if (this.mProgressBar.getVisibility() != View.VISIBLE) {
            showProgressBar(getString(R.string.waiting), 0);
        }
        this.mVideoView.setVideoPath(path);
        this.mVideoView.start();
        this.initLock = false;
    }

    /**
     * Starts the live stream. It returns at once while a test clip is active. With isRelease the
     * old player is released first; the camera toggle passes false and the watchdog and error
     * paths pass true.
     */
    private void startIjkPlayer(boolean isRelease) {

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
        // An empty or missing stream list leaves nothing to preview, so the screen exits.
        if (previewToggles == null || previewToggles.size() < 1) {
            exitActivity();
            return;
        }
        // A failed camera id query (-1) falls back to the first stream.
        if (mCamId == -1) {
            mCamId = 0;
        }
        // toggle type 0: each camera has its own stream
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType() == 0) {
            // With toggle type 0 and two streams, mCamId 1 plays the second URL. Any other toggle
            // type always plays the first URL, and the device switches cameras behind it through
            // togglePreview.
            this.mRtspURL = previewToggles.get(this.mCamId).getRtsp();
        } else {
            this.mRtspURL = previewToggles.get(0).getRtsp();
        }
        this.mVideoView.setVideoPath(this.mRtspURL);
        LogWriteFile.wPreview("PreviewActivity", "343465 ijk播放器 开始播放..." + this.mRtspURL);
        this.mVideoView.start();
        this.initLock = false;
    }

    /**
     * Finds the player and HUD views, shows the HUD only if enabled in preferences, loads the
     * native libraries once and installs three listeners. Prepared hides the overlay and the black
     * cover and resizes the surface to the now-known video size. Completion restarts playback.
     * Error queues a restart through the player check message.
     */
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
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        this.mVideoView.setHudView(this.mHudView);
        this.mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // 60 is MSG_HIDE_BLACKVIEW, sent 400 ms later. The resize runs on the UI thread
                // because the listener may be called from another thread.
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
                // A finished test clip replays. A finished live stream is treated as a drop and
                // restarted with release.
                if (TestActivity.this.TestVidoPath != null) {
                    TestActivity.this.startIjkPlayer(TestActivity.this.TestVidoPath);
                } else {
                    LogWriteFile.write("PreviewActivity", "预览界面，播放器认为播放结束了 重连...", "logException.txt");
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
                // playerErrorCount is reset in onResume. The fourth error in a session (count 4)
                // shows a toast, hides the overlay and returns without queueing another check. A
                // player check that is already queued still runs.
                if (TestActivity.this.playerErrorCount > 3) {
                    GlobalOem.oem.getEncryptionID();
                    // A product name containing encrypted picks the encryption failure text. A
                    // null product is treated as general.
                    String product = GlobalData.CAMERA_DEVICE.deviceAttr.getProduct();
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
                // For this protocol the client registration is renewed on a worker thread and the
                // check is queued 1 s later. Other protocols queue the check after 3 s without
                // renewing.
                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
                    new Thread(new Runnable() {
                        public void run() {
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
                            GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
                            LogWriteFile.wPreview("PreviewActivity", "重启播放线程");
                            TestActivity.this.handler.removeMessages(3);
                            TestActivity.this.handler.sendEmptyMessageDelayed(3, 1000);
                        }
                    }).start();
                } else {
                    LogWriteFile.wPreview("PreviewActivity", "重启播放线程");
                    TestActivity.this.handler.removeMessages(3);
                    TestActivity.this.handler.sendEmptyMessageDelayed(3, 3000);
                }
                return true;
            }
        });
    }

    /**
     * Forwards the bundle to the map view so it can restore itself, and saves testCount.
     */
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mapView != null) {
            LogHelper.d("PreviewActivity", "mapOper mapView.savedInstanceState()");
            mapView.onSaveInstanceState(bundle);
        }

        bundle.putInt("testCount", testCount);
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        testCount = bundle.getInt("testCount");
    }


    /**
     * Mirrors onResume. It stops map updates, clears the busy flag, unregisters the Wi-Fi receiver
     * and clears isRegister so the next sync registers again. It then stops the player and drops
     * the pending sync (70) and player check (3) messages. A sync worker already running is not
     * stopped here; each of its steps checks isResume before doing work.
     */
    protected void onPause() {
        super.onPause();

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
        this.lastStartIjkTime = 0;
        this.isRegister = false;
        stopIjkPlayer();
        this.handler.removeMessages(70);
        this.handler.removeMessages(3);
    }

    /**
     * Final cleanup: the map, all handler messages, the background thread and the message
     * receiver. On worker threads it then unregisters the client and sends a start-recording
     * command, so leaving this screen leaves the device recording. The TestManager test model is
     * ended and released after super.onDestroy.
     */
    protected void onDestroy() {
        LogHelper.d("PreviewActivity", "onDestroy");
        if (mapView != null) {
            LogHelper.d("PreviewActivity", "mapOper mapView.onDestroy()");
            mapView.onDestroy();
        }

        LogWriteFile.wPreview("PreviewActivity", "退出预览界面");
        this.handler.removeCallbacksAndMessages(null);
        this.mHandlerThread.quit();
        this.mBackgroundHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(this.messageReceiver);
        this.messageReceiver = null;
        // Marks the device idle before the asynchronous start command is sent.
        GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";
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

        TestManager.getInstence(this).endTestModel();
        TestManager.getInstence(this).release();
    }

    /**
     * Shows the description of the current stream. An index of -1 or past the end of the list
     * leaves the label unchanged, as does an empty description; for example, with two streams and
     * mCamId 2 the method returns early.
     */
    private void updateCamText() {
        List<PreviewToggleInfo> previewToggleInfos = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps();
        int previewToggleSize = previewToggleInfos.size();
        if (this.mCamId >= previewToggleSize || this.mCamId == -1) {
            return;
        }
        String desc = previewToggleInfos.get(this.mCamId).getDesc();
        if (!TextUtils.isEmpty(desc)) {
            this.currentCamera.setText(desc);
        }
        LogHelper.d("PreviewActivity", "切换摄像头 设置文字 " + desc);
    }

    /**
     * Opens the device manager with the given launch flag. Message 16 uses this path.
     */
    private void backToDeviceManage() {
        Intent intent = new Intent(this, DeviceManagerActivity.class);
        intent.addFlags(67108864);
        startActivity(intent);
    }

    /**
     * The activity handles rotation itself. The surface is resized at once, while re-finding views
     * and reattaching listeners is deferred to message 8. Removing first keeps only one pending
     * rebuild when rotations come quickly.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LogHelper.d("PreviewActivity", "onConfigurationChanged " + configuration.orientation);
        resizeSurfaceView(configuration);
        this.handler.removeMessages(8);
        this.handler.sendEmptyMessage(8);
    }

    /**
     * 处理屏幕方向切换事件
     */
    private void processMsgConfigurationChanged(){
        // Views are looked up again because the bars come from a different included layout in each
        // orientation, and listeners are reattached to the new views. Setting isShowOverlay to
        // true makes showOrHideOverlay show the bars and, in landscape, arm the 5 s auto-hide.
        findIncludedViews();
        setButtonListeners();
        isShowOverlay = true;
        showOrHideOverlay();
        updateUIByModeAndWorkState();
        hidePopwinMenu();
        setCmdMsgEnable(true);
        if (dashboardView != null) {
            dashboardView.refresh();
        }
    }

    /**
     * 隐藏或显示悬浮层
     */
    private void showOrHideOverlay(){
        // A toggle driven by isShowOverlay. False hides both bars and sets the flag to true. True
        // shows them, sets it to false and, in landscape, queues FullScreenTask to hide them after
        // 5 s. Callers set the flag first to force a direction.
        if(!isShowOverlay){
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            isShowOverlay = true;
        }else{
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
            isShowOverlay = false;
            handler.removeCallbacks(fullScreenTask);
            if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                handler.postDelayed(fullScreenTask, 5000);
            }
        }
    }

    /**
     * 获取截取括号中的内容
     */
    public static String extractContentInParentheses(String str) {
        // Returns the text inside the first pair of parentheses. For example, TF(1) gives 1 and
        // A(x),B(y) gives x. Empty parentheses or no parentheses give an empty string, because the
        // pattern needs at least one character other than a closing parenthesis.
        String pattern = "\\(([^)]+)\\)"; // 正则表达式来匹配括号中的内容

        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(str);

        if (matcher.find()) {
            return matcher.group(1); // 返回第一个匹配的括号中的内容
        }

        return ""; // 如果没有找到匹配，则返回空字符串
    }


    /**
     * Checks that a device time is within 10 s of the phone clock in either direction. The
     * millisecond difference is truncated to whole seconds first, so 10,999 ms counts as 10 s and
     * passes while 11,000 ms gives 11 and fails.
     */
    private boolean timeIsRight(long currentTimeMills) {
        final long now = new Date().getTime();
        long seconds = Math.abs(now - currentTimeMills);
        long offsetSeconds = seconds / 1000;
        // 设置与现在时间的误差
        final long timeOffSet = 10;
        LogHelper.d("TestManager", " 与现在时间相差 " + offsetSeconds + "秒");
        return offsetSeconds <= timeOffSet;
    }


    /**
     * 显示抓拍下载对话框
     */
    private void showSnapingDialog(){
        // Builds the snap dialog once and reuses it until hideSnapingDialog drops it. The system
        // alert window type lets it appear over other windows, and the user cannot cancel it by
        // touch or back.
        if(snapDialog == null){
            ProgressDialog.Builder builder = new ProgressDialog.Builder(this);
            builder.setTitle(R.string.snap_and_download);
            builder.setMessage("");
            snapDialog = builder.create();
            snapDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            snapDialog.setCanceledOnTouchOutside(false);
            snapDialog.setCancelable(false);
        }
        snapDialog.show();
    }

    /**
     * 隐藏抓拍下载对话框
     */
    private void hideSnapingDialog(){
        if(snapDialog != null){
            snapDialog.hide();
        }
        snapDialog = null;
    }

    /**
     * 处理同步状态回调
     */
    private void processMsgSyncState(SyncStateMessage msg) {

        // Handles one parsed device sync message on the receiver's thread, which is the main
        // thread here. Modes without live view send the user back to the device manager. Recording
        // and trigger events update the REC, lock and prompt views and CAMERA_DEVICE.workState.
        // Storage events refresh the SD prompt. Note that state comes from arg2 and mode from
        // arg1.
        String state = msg.arg2;
        String mode = msg.arg1;
        String result = msg.result;
        String eventid = msg.eventid;
        String payload = msg.payload;
        LogHelper.d("PreviewActivity", "waycansocket  SyncMsg mode = " + state + ", arg1 = " + mode + ", result = " + result + ", eventid = " + eventid + ", payload = " + payload);

        // Playback, USB camera and USB storage modes, or a power-off event, end live preview. Only
        // playback shows a toast before the device manager opens.
        if("PLAYBACK".equals(state) || "STATEMNG_POWEROFF".equals(eventid) || "UVC".equals(state) || "USB_STORAGE".equals(state)){
            if("PLAYBACK".equals(state)){
                ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            }
            Intent intent = new Intent(this, DeviceManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        switch(eventid){
            case "STATEMNG_TRIGGER":
                if("SUCCESS".equals(result)){
                    promptSaved(R.string.saved);
                } else{
                    promptSaved(R.string.unsaved);
                    LogWriteFile.write("PreviewActivity", "拍照异常", "logException.txt");
                }
                break;
            case "STATEMNG_START":
                if("SUCCESS".equals(result)){
                    // workState mirrors the device, so updateInfoBar and the click handlers can
                    // read it without a query.
                    GlobalData.CAMERA_DEVICE.workState = eventid;
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                }
                break;
            case "STATEMNG_SETTING":
                // The audio flag is re-read on a worker thread because getAudioEncode queries the
                // device. The prompt appears only when the setting that changed is AUDIO.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        audioToggle = GlobalData.CAMERA_DEVICE.getAudioEncode();
                        GlobalData.CAMERA_DEVICE.prefer.audioCodec = audioToggle;
                        if (mode.equals("AUDIO")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    promptSaved(audioToggle ? R.string.open_audio : R.string.close_audio);
                                }
                            });
                        }
                    }
                }).start();
                break;
            case "STATEMNG_EMR_BEGIN":
                if("SUCCESS".equals(result)){
                    GlobalData.CAMERA_DEVICE.workState = eventid;
                    lockImg.setVisibility(View.VISIBLE);
                    promptSaved(R.string.emr_recording);
                    if (Confecting.isAutoTestToggle) {
                        test2.setText("Gsensor 检测成功");
                        test2.setTextColor(Color.GREEN);
                    }
                }
                break;
            case "STATEMNG_EMR_END":
                if("SUCCESS".equals(result)){
                    // Ending an emergency clip returns to normal recording: REC stays on and the
                    // lock hides. isDisplayedEMC is cleared so the next emergency shows its prompt
                    // again.
                    GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                    lockImg.setVisibility(View.INVISIBLE);
                    isDisplayedEMC = false;
                }
                break;
            case "STATEMNG_STOP":
                if("SUCCESS".equals(result)){
                    GlobalData.CAMERA_DEVICE.workState = eventid;
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.GONE);
                    mRec.setVisibility(View.GONE);
                }
                break;
            case "STORAGEMNG_DEV_UNPLUGED":
                GlobalData.CAMERA_DEVICE.sdCardInfo = null;
                break;
        }

        // Any storage event also re-evaluates the SD prompt from its payload. The four failure
        // events first drop the cached SD info and redraw the info bar.
        if(eventid.startsWith("STORAGE")){
            if(eventid.equals("STORAGEMNG_MOUNT_FAILED")
                    || eventid.equals("STORAGEMNG_DEV_ERROR")
                    || eventid.equals("STORAGEMNG_FS_EXCEPTION")
                    || eventid.equals("STORAGEMNG_FS_CHECK_FAILED")){
                GlobalData.CAMERA_DEVICE.sdCardInfo = null;
                updateInfoBar();
            }

            // A payload that matches no case leaves resId at its previous value, so the last
            // prompt is shown again.
            switch (payload) {
                case "SDPROMPT_NEED_FORMAT":
                    resId = R.string.sd_prompt_need_format;
                    break;
                case "SDPROMPT_AVAILABLE":
                    resId = -1;
                    break;
                // Card removal clears the work state and the REC indicator, and sets both sizes to
                // -1 before updateSdInfo redraws.
                case "SDPROMPT_OUT":
                    LogHelper.d("PreviewActivity", "未插SD卡");
                    resId = R.string.sd_prompt_out;
                    GlobalData.CAMERA_DEVICE.workState = null;
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.INVISIBLE);
                    mRec.setVisibility(View.INVISIBLE);
                    if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
                        GlobalData.CAMERA_DEVICE.sdCardInfo.setSdtotalspace(-1);
                        GlobalData.CAMERA_DEVICE.sdCardInfo.setSdfreespace(-1);
                        updateSdInfo();
                    }
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    resId = R.string.sd_prompt_error_plug;
                    break;
                case "SDPROMPT_SPEED_LOW":
                    resId = R.string.sd_prompt_speed_low;
                    break;
                case "SDPROMPT_PROTOCOL_ERROR":
                    resId = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_DAMAGED_CHANGE":
                    resId = R.string.sd_prompt_damaged_change;
                    break;
                case "SDPROMPT_BUTT":
                    resId = R.string.sd_prompt_butt;
                    break;
                case "SDPROMPT_PREPARING":
                    resId = R.string.sd_prompt_preparing;
                    break;
                case "SDPROMPT_FORMAT_FAILED":
                    LogHelper.d("PreviewActivity", " 格式化SD卡 R.string.sd_prompt_format_failed");
                    resId = R.string.sd_prompt_format_failed;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    resId = R.string.sd_prompt_format_ing;
                    break;
            }
            promptSdInfo(resId);
        }
    }

    /**
     * 重置全屏任务
     */
    private void resetFullScreenTask(){
        // Always shows both bars now and, only in landscape, queues the 5 s auto-hide.
        // isShowOverlay is not changed here.
        LogHelper.d("PreviewActivity", "reset FullScreenTask");
        handler.removeCallbacks(fullScreenTask);
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            handler.postDelayed(fullScreenTask, 5000);
        }
        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    /**
     * Handler entry for message 70. Off a camera network it only retries after 1 s. Otherwise a
     * new thread runs the steps in order: register, time, storage, device info, info bar, work
     * state, heartbeat, audio, built-in storage and reset. A step that returns false has already
     * queued the next message 70 (1 s to 5 s later) unless it failed its isResume check.
     * resetThread queues the next pass after 5 s.
     */
    private void syncState(){
        /*
         * 检测相机连接状况
         * 1、马上可以判断出 是否是我们的记录仪
         */
        if(!isConnectDev()) {
            LogWriteFile.wPreview("PreviewActivity", "不是我们的记录仪");
            LogHelper.d("PreviewActivity", "73687565 不是我们的记录仪");
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 1000);
            return;
        }

        LogWriteFile.write("PreviewActivity", "syncState 线程开始...", "logAutoRecord.txt");

        new Thread(() -> {
            if (!syncRegister()) return;
            if (!syncTime()) return;
            // SD 卡信息的获取结果不影响后续同步
            getSDInfo();
            getSdinfoEmmc();
            if (!getDevInfo()) return;
            // Message 1 redraws the info bar with the freshly loaded device info before the slower
            // state queries run.
            handler.sendEmptyMessage(1);

            if (!getWorkState()) return;
            if (!sendhear()) return;
            if (!getAudio()) return;
            if (!getSdinfoEmmc()) return;
            resetThread();
        }).start();
    }

    /**
     * 获取 SD 卡信息，失败时稍后重新同步
     */
    private boolean getSDInfo(){
        // Uses the cached SD info when it exists, no format is in progress and its state is not 2
        // (logged as no card); in that case it only redraws. Otherwise it queries the device. A
        // failed query or a null result queues a sync after 2.5 s and returns false, which
        // syncState does not check. A successful query also sends a start-recording command and
        // sets the auto-test label.
        if(!isResume){
            return false;
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
            LogHelper.e("PreviewActivity", "73687565 sd卡信息不为空 " + sdState);
        }
        if(!TextUtils.isEmpty(sdState) && sdState.equals("SDPROMPT_FORMAT_ING")){
            LogHelper.d("PreviewActivity", "73687565 正在格式sd卡,开始获取 " + sdState);
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
            LogHelper.d("PreviewActivity", "73687565 sd卡 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 2){
            LogHelper.d("PreviewActivity", "73687565 未插sd卡 " + sdState);
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null
                && (TextUtils.isEmpty(sdState) || !sdState.equals("SDPROMPT_FORMAT_ING"))
                && (GlobalData.CAMERA_DEVICE.sdCardInfo == null || GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSdInfo();
                }
            });
            LogHelper.d("PreviewActivity", "73687565 sd卡不需要获取 " + sdState);
        }else{
            LogHelper.d("PreviewActivity", "73687565 未获取到sd卡状态,开始获取 " + sdState);
            if(GlobalData.CAMERA_DEVICE.getSdCardInfo() != 0){
                LogHelper.d("PreviewActivity", "73687565 获取sd卡状态失败");
                isRequesting = false;
                if(Confecting.isAutoTestToggle){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(test3 != null){
                                test3.setText("SD卡 检测失败");
                                test3.setTextColor(Color.RED);
                            }
                        }
                    });
                }
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束3", "logAutoRecord.txt");
                return false;
            }
            if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                LogHelper.e("PreviewActivity", "73687565 获取SD卡状态失败 sdCardInfo为null");
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束4", "logAutoRecord.txt");
                return false;
            }
            LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功 " + GlobalData.CAMERA_DEVICE.sdCardInfo);
            int sdState = GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState();
            if(sdState == 0){
                LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功");
            }else if(sdState == 2){
                LogHelper.e("PreviewActivity", "73687565 未检测到SD卡");
            }else if(sdState == 3){
                LogHelper.e("PreviewActivity", "73687565 SD卡满");
            }
            // Recording is started after every fresh SD read, whatever state the card reports.
            GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSdInfo();
                    if(Confecting.isAutoTestToggle && test3 != null){
                        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null
                                && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2){
                            test3.setText("SD卡 检测成功");
                        }else{
                            test3.setText("SD卡 未检测到SD卡");
                        }
                        test3.setTextColor(Color.GREEN);
                    }
                }
            });
        }
        return true;
    }

    /**
     * 获取 emmc 设备的 SD 卡信息，失败时稍后重新同步
     */
    private boolean getSdinfoEmmc(){
        // Acts only for devices that getAudio marked as built-in storage cameras (device types 2
        // and 4). It queries when nothing is cached or the last prompt said formatting, filling a
        // new SdInfo through getEmmcSdState, then redraws the storage bar on the main thread.
        // Other devices pass with true.
        if(!isResume){
            return false;
        }
        if(SharedPreferencesUtil.isEmmcCamera(getApplicationContext())){
            if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null
                    || !TextUtils.isEmpty(emmcSdState) && emmcSdState.equals("SDPROMPT_FORMAT_ING")){
                LogHelper.d("PreviewActivity", "73687565 emmc 未获取到sd卡状态,开始获取");
                GlobalData.CAMERA_DEVICE.emmcSdCardInfo = new SdInfo();
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdState(null, GlobalData.CAMERA_DEVICE.emmcSdCardInfo);
                LogHelper.d("PreviewActivity", "73687565 emmc" + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.toString());
                if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null){
                    LogHelper.e("PreviewActivity", "73687565 emmc 获取SD卡状态失败");
                    isRequesting = false;
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 2500);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束9", "logAutoRecord.txt");
                    return false;
                }
                LogHelper.d("PreviewActivity", "73687565 emmc 获取SD卡状态成功");
                int sdState = GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState();
                if(sdState == 0){
                    LogHelper.d("PreviewActivity", "73687565 emmc SD卡正常");
                }else if(sdState == 2){
                    LogWriteFile.e("PreviewActivity", "73687565 emmc 未检测到SD卡");
                }else if(sdState == 3){
                    LogWriteFile.e("PreviewActivity", "73687565 emmc SD卡满");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmmcSdInfo();
                    }
                });
            }
        }else{
            LogHelper.d("PreviewActivity", "73687565 不是 emmc 设备 "
                    + GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType());
        }
        return true;
    }


    /**
     * Registers once per resume, since onPause clears isRegister. One protocol is also set to work
     * mode 1 right after registering. A failed registration queues the next sync after 1 s and
     * stops the chain.
     */
    private boolean syncRegister(){
        if(!isResume){
            return false;
        }
        if(!isRegister){
            LogHelper.d("PreviewActivity", "47456 正在注册...");
            register();
            switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                case "novatek":
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "1");
                    break;
            }
            if(!isRegister){
                LogHelper.d("PreviewActivity", "73687565 未注册，先不同步状态");
                LogWriteFile.wPreview("PreviewActivity", "未注册");
                isRequesting = false;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 1000);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束1", "logAutoRecord.txt");
                return false;
            }
        }
        return true;
    }

    /**
     * 同步时间
     *
     * @return true 成功  false 失败
     */
    private boolean syncTime()
    {
        // Pushes the phone clock to the device until it succeeds or has failed three times.
        // isSyncTime starts at -1; failures raise it to 0, 1 and 2, each queueing a retry after
        // 2.5 s. At 2 the guard is false, so later passes skip this step and continue, and success
        // sets 10 for the same skip. The first failure (counter 0) and the success both send
        // message 3, which starts the player watchdog.
        if (!isResume)
            return false;
        if (isSyncTime < 2)
        {
            LogWriteFile.wPreview("PreviewActivity", "73687565 开始同步时间");
            int result = GlobalData.CAMERA_DEVICE.setPhoneTime2Camera();
            if (result != 0)
            {
                isSyncTime++;
                LogHelper.d("PreviewActivity", "73687565 同步时间失败");
                if (isSyncTime == 0)
                {
                    LogWriteFile.wPreview("PreviewActivity", "73687565 同步时间成功 准备预览");
                    handler.sendEmptyMessage(3);
                }

                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                isRequesting = false;
                LogWriteFile.write("PreviewActivity", "syncState 线程结束2", "logAutoRecord.txt");
                return false;
            } else
            {
                LogHelper.d("PreviewActivity", "73687565 同步时间成功");

                isSyncTime = 10;
                LogWriteFile.wPreview("PreviewActivity", "73687565 同步时间成功 准备预览");
                handler.sendEmptyMessage(3);
            }
        }
        return true;
    }

    /**
     * Asks the device which camera is live for this client. A valid id updates the label on the
     * main thread. -1 queues a sync after 2.5 s and leaves mCamId at -1, which startIjkPlayer
     * treats as 0.
     */
    private boolean getCamid()
    {
        mCamId = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLiveCamId(GlobalData.CAMERA_DEVICE.clientIP);
        LogHelper.d("PreviewActivity", "摄像头切换 获取到摄像头 " + mCamId);
        if (mCamId != -1)
        {
            LogHelper.d("PreviewActivity", "获得 mCamId " + mCamId);
            runOnUiThread(this::updateCamText);
            return true;
        } else
        {
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 2500);
            return false;
        }
    }

    /**
     * 获取设备信息
     */
    private boolean getDevInfo()
    {
        // Runs once per activity, guarded by deviceAttrLoaded. It reads device attributes, checks
        // for a firmware upgrade and saves version, SSID, IP and protocol to preferences. It also
        // tags crash reports, shows the versions in the test info text and loads protocol-specific
        // capabilities or remote config. A failed read queues a sync after 2.5 s and stops the
        // chain.
        if (!isResume)
            return false;
        if (!deviceAttrLoaded)
        {
            LogHelper.d("PreviewActivity", "73687565 开始获取设备信息...");
            int result = GlobalData.CAMERA_DEVICE.getDeviceAttrDevice(GlobalData.CAMERA_DEVICE.deviceAttr);
            if (result != 0)
            {
                LogWriteFile.e("PreviewActivity", "获取设备信息失败");
                isRequesting = false;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束5", "logAutoRecord.txt");
                return false;
            } else
            {
                deviceAttrLoaded = true;
                LogHelper.d("PreviewActivity", "73687565 获取设备信息成功 " + GlobalData.CAMERA_DEVICE.deviceAttr.toString());

                checkDevUpgrade();

                SharedPreferencesUtil.setLocalDevPackageName(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                SharedPreferencesUtil.setLocalDevVersion(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName());
                LogHelper.d("PreviewActivity", "4554 保存固件版本 " + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName());
                SharedPreferencesUtil.setLocalDevVersionCode(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode());
                SharedPreferencesUtil.setLocalDevSSID(getApplicationContext(), Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID));
                SharedPreferencesUtil.setLocalDevIP(getApplicationContext(), GlobalData.CAMERA_DEVICE.ip);
                SharedPreferencesUtil.setLocalDevManufacturer(getApplicationContext(), GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());

                // Crash reports use the device firmware package name as their channel.
                CrashReport.setAppChannel(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                LogHelper.d("PreviewActivity", "4554 packageName " + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                LogHelper.d("PreviewActivity", "4554 model " + GlobalData.CAMERA_DEVICE.deviceAttr.getModel());
                LogHelper.d("PreviewActivity", "协议 存ip " + GlobalData.CAMERA_DEVICE.ip);

                SharedPreferencesUtil.setLocalDevProduct(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getProduct());

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TextView deviceInfo = findViewById(R.id.testInfo);
                        deviceInfo.setText(" 固件版本:" + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName() + " APP版本:" + Utils.getVersionName(getApplicationContext()) + "\n 型号:" + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                        imgFullScreen.setVisibility(View.VISIBLE);
                    }
                });
                // 按设备协议加载能力集或远程配置
                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice())
                {
                    case "HiDvr":
                        GlobalData.CAMERA_DEVICE.loadRemoteCommonConfig();
                        // For this protocol the remote config may name the active camera: front
                        // maps to stream 0, back to stream 1, and any other value keeps mCamId.
                        if (GlobalData.CAMERA_DEVICE.commonConfig.camId != null)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String camId = GlobalData.CAMERA_DEVICE.commonConfig.camId;
                                    switch (camId)
                                    {
                                        case "front":
                                            mCamId = 0;
                                            break;
                                        case "back":
                                            mCamId = 1;
                                            break;
                                    }
                                    updateCamText();
                                }
                            });
                        }
                        break;
                    case "fvDvr":
                        GlobalData.CAMERA_DEVICE.loadRemoteCommonConfig();
                        break;
                    case "HimDvr":
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(null);
                        if (!TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()))
                        {
                            int versionCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
                            LogHelper.d("PreviewActivity", " versionCode " + versionCode);
                            // For firmware versions that DevUtil selects, the app's own clock
                            // overlay is hidden.
                            if (DevUtil.isHideAppTimeOSD(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName(), versionCode))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ((TextClock) findViewById(R.id.tv_time)).setVisibility(View.GONE);
                                    }
                                });
                            }
                            if (DevUtil.isShowRtcTime(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                    }
                                });
                            }
                        }
                        break;
                    case "eeasytechDvr":
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(null);
                        break;
                }
            }
        }
        return true;
    }

    private boolean sendhear()
    {
        // Starts the heartbeat once per resume, since onResume resets isSendHear. This step always
        // passes.
        if (!isSendHear)
        {
            HeartbeatManager.getInstance().setSendHeart(null);
            isSendHear = true;
        }
        return true;
    }

    /**
     * 获取音频编码，同步设备配置
     */
    private boolean getAudio()
    {
        // Runs once per resume. It stores the audio encode flag in the device prefer and records
        // whether the device is a double camera (type 1) or has built-in storage (types 2 and 4);
        // getSdinfoEmmc and the capture button read these. Devices without a package name stop
        // here. Two specific firmware package and version pairs also get LOW_FPS_REC_TIME set to
        // the close value.
        if (!isResume)
            return false;
        if (!remotePreferLoaded)
        {
            audioToggle = GlobalData.CAMERA_DEVICE.getAudioEncode();
            GlobalData.CAMERA_DEVICE.prefer.audioCodec = audioToggle;
            int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
            LogWriteFile.write("PreviewActivity", "syncStatus deviceType " + deviceType, "doubleCamera.txt");
            SharedPreferencesUtil.setDoubleCamera(getApplicationContext(), deviceType == 1);
            SharedPreferencesUtil.setEmmcCamera(getApplicationContext(), deviceType == 2 || deviceType == 4);
            LogHelper.d("PreviewActivity", "emmc deviceType " + deviceType);

            remotePreferLoaded = true;
            if (TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()))
                return true;
            if ((GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("himd.hy320.general.imx335") && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210909_v1.2"))
                    || (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("hime.hy340d.general.imx335") && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210914_v1.1.2")))
            {
                LogHelper.d("PreviewActivity", "4554 setParameter ");
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, null, "LOW_FPS_REC_TIME", getString(R.string.mstart_low_fps_duration_close));
            }
        }
        return true;
    }

    /**
     * 获取录像状态
     */
    private boolean getWorkState()
    {
        // Queries the recording state on every pass. Emergency and normal recording set workState;
        // normal recording also shows REC and stamps startRecordTime. When idle with either
        // storage present in a state other than 2, or device type 2 or 4, workState becomes null,
        // the next sync is queued after 5 s and false is returned. Heartbeat, audio and reset are
        // then not reached in that pass. A failed query retries after 2.5 s.
        if (!isResume)
            return false;
        LogHelper.d("PreviewActivity", "73687565 开始获取录像状态...");
        Common.WorkState _Out_workState = new Common.WorkState();
        int result = GlobalData.CAMERA_DEVICE.getWorkState(_Out_workState);
        if (result != 0)
        {
            LogWriteFile.e("PreviewActivity", "73687565 " + " 获取工作模式失败");
            isRequesting = false;
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 2500);
            LogWriteFile.write("PreviewActivity", "syncState 线程结束6", "logAutoRecord.txt");
            return false;
        } else
        {
            LogHelper.d("PreviewActivity", " 工作状态 emrrecord " + _Out_workState.emrrecord + " running " + _Out_workState.running);
            if ("true".equals(_Out_workState.emrrecord))
            {
                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
            } else if ("true".equals(_Out_workState.running))
            {
                LogHelper.d("PreviewActivity", "73687565 正在录像");
                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
                runOnUiThread(() ->
                {
                    // startRecordTime lets the settings flow wait 1 s before stopping a recording
                    // that has only just started.
                    startRecordTime = System.currentTimeMillis();
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                });

            } else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mVideoImg.clearAnimation();
                        mVideoImg.setVisibility(View.INVISIBLE);
                        mRec.setVisibility(View.INVISIBLE);
                    }
                });
                GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";
                if ((GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2)
                        || (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() != 2)
                        || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 2 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 4)
                {
                    if (!isSendStopRecording)
                    {
                        LogWriteFile.write("PreviewActivity", "正常进入预览开始录像  isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                        LogHelper.d("PreviewActivity", "73687565  未录像，开启录像");
                    } else
                    {
                        LogWriteFile.write("PreviewActivity", "正常进入预览不需要开始录像 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                        LogHelper.d("PreviewActivity", "73687565  未开启录像，isSendStopRecording " + isSendStopRecording);
                    }
                    GlobalData.CAMERA_DEVICE.workState = null;
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 5000);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束7", "logAutoRecord.txt");
                    return false;
                }
                if (GlobalData.CAMERA_DEVICE.sdCardInfo != null)
                {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.sdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null)
                {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.emmcSdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }
                LogHelper.d("PreviewActivity", "73687565 不需要开启录像");
            }
        }
        LogWriteFile.write("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
        return true;
    }

    /**
     * 重置线程，发送查询状态消息
     */
    private void resetThread()
    {
        // Last step of a full pass: it redraws the info bar and queues the next sync after 5 s, so
        // a healthy connection is re-synced every 5 s.
        if (!isResume)
            return;
        isRequesting = false;
        handler.sendEmptyMessage(1);
        handler.removeMessages(70);
        handler.sendEmptyMessageDelayed(70, 5000);
        LogWriteFile.write("PreviewActivity", "syncState 线程结束15", "logAutoRecord.txt");
    }

    /**
     * Records the state at once but shows the overlay through message 50 after delayTime. A newer
     * call replaces a show that is still pending, and hideProgressBar cancels it. For example, the
     * Wi-Fi receiver passes 3000, so its reconnect text appears 3 s later.
     */
    private void showProgressBar(String content, long delayTime)
    {
        isShowProgress = true;
        progressContent = content;
        Message msg = new Message();
        msg.what = 50;
        msg.obj = content;
        handler.removeMessages(50);
        handler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Hides the overlay after the given milliseconds unless called again; capture passes 1000,
     * while playback and settings pass 10 * 1000.
     */
    private void timeOutHideProgressBar(long second)
    {
        handler.removeMessages(40);
        handler.sendEmptyMessageDelayed(40, second);
    }

    /**
     * Cancels any pending show or hide and hides the overlay now, through the same message 40
     * branch that the timeout uses.
     */
    private void hideProgressBar()
    {
        handler.removeMessages(40);
        handler.removeMessages(50);
        handler.sendEmptyMessage(40);
        LogHelper.d("PreviewActivity", "ivBrowseFile Click 加载完成");
    }

    /**
     * True while the overlay shows the connecting text. Clicks use it to ignore input, and
     * exitActivity uses it to defer the exit. showMsg controls whether the user also gets a toast.
     */
    private boolean isConnecting(boolean showMsg)
    {
        if (isShowProgress && progressContent.equals(getString(R.string.connecting)))
        {
            LogHelper.d("PreviewActivity", "ivBrowseFile Click 正在加载...");
            if (showMsg)
                ToastManager.displayToast(getApplicationContext(), getString(R.string.dev_connecting));
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Attaches click handlers to the views found for the current orientation and loads the decode
     * preference into the radio group. onCreate calls it, and each rotation calls it again so the
     * newly found views get handlers.
     */
    private void setButtonListeners() {
        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("PreviewActivity", "ivBrowseFile Click");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logUrl.txt");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logAutoRecord.txt");
                // Clicks are ignored while connecting or while the waiting overlay is already up,
                // so repeated taps start only one stop-and-open sequence.
                if (isConnecting(true)) {
                    return;
                }

                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
                    return;
                }
                LogHelper.d("PreviewActivity", "ivBrowseFile Click 显示加载");
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(10 * 1000);
                // Set before the stop is sent; getWorkState reads it for its log. It is reset to
                // false if the stop fails.
                isSendStopRecording = true;

                LogWriteFile.write("PreviewActivity", "准备进入回放线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Common.WorkState workState = new Common.WorkState();
                        // Re-reads the emergency flag so workState reflects the device just before
                        // the stop.
                        GlobalData.CAMERA_DEVICE.getWorkState(workState);
                        if ("true".equals(workState.emrrecord)) {
                            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                        }
                        boolean isRecording = "STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState);
                        LogWriteFile.write("PreviewActivity", "停止录像，准备进入回放 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                        // Recording must stop before the album opens. If the stop fails the user
                        // stays here, and the overlay hides at its 10 s timeout.
                        Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                        if (ret.returnCode == 0) {
                            LogWriteFile.write("PreviewActivity", "停止录像成功，进入回放", "logAutoRecord.txt");
                            LogHelper.d("PreviewActivity", "暂停录像成功");
                            String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                            if (currentDevice.equals("HiDvr")) {
                                // On a double camera device of this protocol the USB rear camera
                                // is paused first. If that fails, the album does not open.
                                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 1) {
                                    Common.Result result = GlobalData.CAMERA_DEVICE.setUsbModel("0");
                                    if (result.returnCode == -1) {
                                        ToastManager.displayToast(getApplicationContext(), "暂停USB后拉摄像头失败");
                                        LogWriteFile.write("PreviewActivity", "进入回放线程结束10", "logAutoRecord.txt");
                                        return;
                                    } else {
                                        LogHelper.d("PreviewActivity", "暂停USB后拉摄像头成功");
                                    }
                                }
                            } else if (currentDevice.equals("novatek")) {
                                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "2") != 0) {
                                    ToastManager.displayToast(getApplicationContext(), "error ");
                                    LogWriteFile.write("PreviewActivity", "进入回放线程结束11", "logAutoRecord.txt");
                                    return;
                                }
                            }
                            // This protocol waits 3 s after the stop before the album opens.
                            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr")) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(TestActivity.this, AlbumActvity.class);
                            intent.putExtra("filebrowserType", 2);
                            startActivity(intent);
                        } else {
                            isSendStopRecording = false;
                            LogWriteFile.write("PreviewActivity", "停止录像失败，isSendStopRecording 赋值 false", "logAutoRecord.txt");
                        }
                        LogWriteFile.write("PreviewActivity", "进入回放线程结束12", "logAutoRecord.txt");
                    }
                }).start();
            }
        });

        ivCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write("PreviewActivity", "点击了拍照按钮", "logUrl.txt");
                if (isConnecting(true)) {
                    return;
                }
                // Capture needs storage unless the device has built-in storage. When neither SD
                // nor built-in info is present in a state other than 2, a no-card toast is shown
                // instead.
                if (!SharedPreferencesUtil.isEmmcCamera(getApplicationContext())) {
                    if ((GlobalData.CAMERA_DEVICE.sdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState())
                            && (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState())) {
                        ToastManager.displayToast(TestActivity.this, R.string.no_sd_card);
                        return;
                    }
                }

                if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "11111 sdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", "11111 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "11111 emmcSdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", "11111 emmc getSdState()" + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }

                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
                    return;
                }

                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(1000);
                playVoice();

                // The snapshot runs on the background looper. Its result returns as message 0,
                // with the saved or unsaved string in arg1, and promptSaved displays it.
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Common.Result result = GlobalData.CAMERA_DEVICE.snapCommand();
                        final Message message = handler.obtainMessage();
                        message.what = 0;
                        if (result.returnCode == 0) {
                            message.arg1 = R.string.saved;
                        } else {
                            message.arg1 = R.string.unsaved;
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        });
        View.OnClickListener fullscreenOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogWriteFile.write("PreviewActivity", "点击了全屏按钮" + currentOrientation, "logUrl.txt");
                // On a pad the button exits. On a phone it requests the other orientation, which
                // leads to onConfigurationChanged.
                if (Utils.isPad(getApplicationContext())) {
                    exitActivity();
                } else {
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        };
        imgFullScreen.setOnClickListener(fullscreenOnClick);
        imgFullScreenLand.setOnClickListener(fullscreenOnClick);

        // The landscape toggle lives in the main layout, not the orientation fragment, so it is
        // looked up on every call.
        imgCameraToggleLand = findViewById(R.id.imgCameraToggleLand);

        if (imgGpsViewToggle != null) {
            imgGpsViewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dashboardView != null) {
                        // Flips the saved GPS dashboard setting and keeps the icon in step;
                        // loadMap applies the same preference on resume.
                        boolean isShow = !SharedPreferencesUtil.isShowGpsView(getApplicationContext());
                        dashboardView.setVisibility(isShow ? android.view.View.VISIBLE : android.view.View.GONE);
                        SharedPreferencesUtil.setShowGpsView(getApplicationContext(), isShow);
                        if (isShow) {
                            imgGpsViewToggle.setImageResource(R.drawable.toggle_gpsview_on);
                        } else {
                            imgGpsViewToggle.setImageResource(R.drawable.toggle_gpsview_off);
                        }
                    }
                }
            });
        }

        android.view.View.OnClickListener cameraToggleOnClick = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                final long now = System.currentTimeMillis();
                if (now - lastClickToggleCamera < 1000) {
                    // 点击“切换摄像头”后的1s内，不再响应该事件
                    return;
                }
                lastClickToggleCamera = now;

                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(1000);
                // Steps to the next stream and wraps around. With two streams, mCamId 1 becomes 2,
                // which is not below 2, so it wraps to 0.
                mCamId++;
                int size = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size();
                if (mCamId >= size) {
                    mCamId = 0;
                }

                LogWriteFile.write("PreviewActivity", "切换摄像头 点击切换摄像头按钮 " + mCamId, "logUrl.txt");
                // Type 0 restarts the player on the chosen stream's URL. Type 1 asks the device to
                // switch. A failed switch steps mCamId back and wraps 0 to the last index; with
                // three streams, a failed move to 0 returns to 2.
                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType()) {
                    case 0:
                        updateCamText();
                        startIjkPlayer(false);
                        break;
                    case 1:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().togglePreview(null, mCamId) != 0) {
                                    // 切换失败就修改回id
                                    LogHelper.d("PreviewActivity", "切换摄像头 切换失败 ");
                                    mCamId--;
                                    if (mCamId < 0) {
                                        mCamId = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size() - 1;
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCamText();
                                    }
                                });
                            }
                        }).start();
                        break;
                }

            }
        };
        imgCameraToggleLand.setOnClickListener(cameraToggleOnClick);

        if (imgCameraToggle != null) {
            imgCameraToggle.setOnClickListener(cameraToggleOnClick);
        }

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSettingClick();
            }
        });

        // Consumes touches on the overlay so the controls underneath do not react while it is up.
        layoutEmrRecording.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        radioGroupDecord = findViewById(R.id.radioSexDecode);
        radioBtnSoft = findViewById(R.id.radioSoft);
        radioBtnHard = findViewById(R.id.radioHard);


        // Preference 0 is hardware decoding and 1 is software, as the listener below writes them.
        if (SharedPreferencesUtil.getDecodeModel(getApplicationContext()) == 0) {

            radioBtnHard.setChecked(true);
        } else {
            radioBtnSoft.setChecked(true);
        }

        radioGroupDecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioSoft) {//软解码

                    LogHelper.d("PreviewActivity", "切换软解");
                    LogWriteFile.wPreview("PreviewActivity", "切换软解");
                    //设置sp
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 1);
                } else if (checkedId == R.id.radioHard) {

                    LogHelper.d("PreviewActivity", "切换硬解");
                    LogWriteFile.wPreview("PreviewActivity", "切换硬解");
                    // Only the hardware choice toggles the render view. Both choices then restart
                    // the player with release.
                    mVideoView.toggleRender();
                    //设置sp
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 0);
                }
                startIjkPlayer(true);
            }
        });
    }

    /**
     * Shared by the settings icon and message 110, which the auto-upgrade test queues 3 s after
     * onCreate. It uses the same guard and stop-recording flow as the playback button. The device
     * is told it is entering its settings page before the stop, and on success the preview red dot
     * flag is cleared and redrawn.
     */
    private void btnSettingClick() {
        LogHelper.d("PreviewActivity", "ivSettings Click");
        LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮 ", "logUrl.txt");
        LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮", "logAutoRecord.txt");
        if (isConnecting(true)) {
            return;
        }

        if (mProgressBar.getVisibility() == View.VISIBLE
                && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
            return;
        }

        showProgressBar(getString(R.string.waiting), 0);
        timeOutHideProgressBar(10 * 1000);
        isSendStopRecording = true;
        LogWriteFile.write("PreviewActivity", "准备进入记录仪设置线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Common.WorkState workState = new Common.WorkState();
                GlobalData.CAMERA_DEVICE.getWorkState(workState);
                if ("true".equals(workState.emrrecord)) {
                    GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                }
                boolean isRecording = "STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState);
                LogWriteFile.write("PreviewActivity", "准备进入记录仪设置 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");

                // A recording that started less than 1 s ago is given 1 s more before it is
                // stopped.
                if (System.currentTimeMillis() - startRecordTime < 1000) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterSettingPage();
                Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                LogWriteFile.write("PreviewActivity", "停止录像，准备进入记录仪设置", "logAutoRecord.txt");
                if (ret.returnCode == 0) {
                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入记录仪设置界面", "logAutoRecord.txt");
                    RedBotSharedPreUtil.setShowRedBotInPreviewAct(getApplicationContext(), false);
                    // MSG_GET_UPGRADE_INFO is sent to the handler before the settings screen starts.
                    handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
                    // In auto-upgrade testing the device info screen opens instead of the
                    // settings.
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        startActivity(new Intent(TestActivity.this, AboutDeviceActivity.class));
                    } else {
                        startActivity(new Intent(TestActivity.this, DevicePreferActivity.class));
                    }
                } else {
                    LogWriteFile.write("PreviewActivity", "停止录像失败 isSendStopRecording 赋值 false", "logAutoRecord.txt");
                    isSendStopRecording = false;
                }
                LogWriteFile.write("PreviewActivity", "准备进入记录仪设置线程结束13", "logAutoRecord.txt");
            }
        }).start();
    }


    /**
     * Enables or disables capture, settings and playback together. Rotation and message 13
     * re-enable them.
     */
    private void setCmdMsgEnable(final boolean enable) {
        ivCommand.setEnabled(enable);
        ivSettings.setEnabled(enable);
        ivBrowseFile.setEnabled(enable);
    }

    /**
     * Shows a string in the prompt line and clears it 2 s later through message 2. A newer prompt
     * removes the older clear, so each prompt gets its full 2 s.
     */
    private void promptSaved(final int rid) {
        if (rid == R.string.emr_recording) {
            if (isDisplayedEMC) {
                return;
            }
            isDisplayedEMC = true;
        }
        handler.removeMessages(2);
        tvPrompt.setText(rid);
        tvPrompt.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, 2 * 1000);
    }

    /**
     * Shows an SD prompt with no timeout and disables capture while a problem is shown. -1 clears
     * the text and re-enables capture. One protocol skips this entirely.
     */
    private void promptSdInfo(final int rid) {
        String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        if (currentDevice.equals("fvDvr")) {
            return;
        }

        if (-1 == rid) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText(rid);
            ivCommand.setEnabled(false);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * Built-in storage counterpart, only for device types 2 and 4. The text is prefixed with EMMC:
     * followed by the resolved string.
     */
    private void promptSdInfoEmmc(final int rid) {
        int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
        if (deviceType != 2
                && deviceType != 4) {
            return;
        }

        if (-1 == rid) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText("EMMC:" + getString(rid));
            ivCommand.setEnabled(false);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * Message 66 calls this while the message service is not found running.
     */
    @Override
    public void startService() {
        Intent service = new Intent(getApplicationContext(), MessageService.class);
        getApplicationContext().startService(service);
    }

    /**
     * Checks that the phone is fully joined to a camera network. Connection info, BSSID and SSID
     * must all be present, the BSSID must not be the all-zero address, and the supplicant must be
     * COMPLETED. The SSID with quotes removed must also pass Utility.isCameraWifi. Each failed
     * check is logged and returns false.
     */
    private boolean isConnectDev() {
        WifiInfo currentInfo = manager.getConnectionInfo();
        if (currentInfo == null) {
            LogHelper.e("PreviewActivity", "currentInfo == null");
            LogWriteFile.wTest("PreviewActivity", "currentInfo == null");
            return false;
        }

        if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            LogHelper.e("PreviewActivity", "getBSSID == null");
            LogWriteFile.wTest("PreviewActivity", "getBSSID == null");
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getSSID())) {
            LogHelper.e("PreviewActivity", "getSSID == null");
            LogWriteFile.wTest("PreviewActivity", "getSSID == null");
            return false;
        }
        if (currentInfo.getSupplicantState() == null) {
            LogHelper.e("PreviewActivity", "getSupplicantState == null");
            LogWriteFile.wTest("PreviewActivity", "getSupplicantState == null");
            return false;
        }
        if (currentInfo.getBSSID().equals("00:00:00:00:00:00")) {
            LogHelper.e("PreviewActivity", "getBSSID().equals(\"00:00:00:00:00:00\")");
            LogWriteFile.wTest("PreviewActivity", "getBSSID().equals(\"00:00:00:00:00:00\")");
            return false;
        }
        if (!currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            LogHelper.e("PreviewActivity", "not SupplicantState.COMPLETED");
            LogWriteFile.wTest("PreviewActivity", "not SupplicantState.COMPLETED");
            return false;
        }

        if (!Utility.isCameraWifi(currentInfo.getSSID().replace("\"", ""))) {
            LogHelper.e("PreviewActivity", "not CameraWifi " + currentInfo.getSSID());
            LogWriteFile.wTest("PreviewActivity", "not CameraWifi " + currentInfo.getSSID());
            return false;
        }

        // 正常 Wifi
        LogHelper.d("PreviewActivity", "check wifi success !");
        return true;
    }

    /**
     * Sizes the three stacked video frames. Landscape makes the main frame fill its parent.
     * Portrait fixes the width to the screen width and first derives the height from
     * getProviewSize entries 0 and 1. When entries 2 and 3, or the player's size if they are -1,
     * are positive, it uses height over width instead; a 1080 px screen and a 640x480 video give
     * 1080 * 480 / 640 = 810 px.
     */
    private void resizeSurfaceView(Configuration newConfig) {

        int[] mVideoData = null;
        // Without a device protocol, a 640x480 default is used.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol() == null) {
            mVideoData = new int[]{640, 480, 640, 480};
        } else {
            mVideoData = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getProviewSize();
        }
        if (newConfig == null)
            newConfig = this.getResources().getConfiguration();
        LogHelper.d("PreviewActivity", newConfig.toString());

        ViewGroup.LayoutParams layoutParams = video_view_layout.getLayoutParams();
        ViewGroup.LayoutParams pLayoutParams = video_view_layout_frag.getLayoutParams();
        ViewGroup.LayoutParams bLayoutParams = video_view_layout_bottom.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            video_view_layout.setLayoutParams(layoutParams);
            video_view_layout_frag.setLayoutParams(pLayoutParams);
            video_view_layout_bottom.setLayoutParams(bLayoutParams);
            // Landscape returns after applying the params, so only the main frame changes size.
            return;
        } else {
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;

            if (mPortraitDM == null) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int screenWidth = mPortraitDM.widthPixels;
            int screenHeight = mPortraitDM.heightPixels;

            Log.e("PreviewActivity", "resizeSurfaceView: screenWidth" + screenWidth);
            Log.e("PreviewActivity", "resizeSurfaceView: screenHeight" + screenHeight);

            layoutParams.width = screenWidth;

            layoutParams.height = (int) (screenWidth * mVideoData[0] * 1.0f / mVideoData[1]);
            pLayoutParams.width = layoutParams.width;
            pLayoutParams.height = layoutParams.height;
            bLayoutParams.width = layoutParams.width;
            bLayoutParams.height = layoutParams.height;
            int videoHeight = mVideoData[3];
            int videoWidth = mVideoData[2];
            if (videoHeight == -1 && mVideoView != null)
                videoHeight = mVideoView.getmVideoHeight();
            if (videoWidth == -1 && mVideoView != null)
                videoWidth = mVideoView.getmVideoWidth();
            LogHelper.d("viewsize", "从播放器获取视频大小，videoHeight " + videoHeight + " videoWidth " + videoWidth);
            //固定预览宽度，按视频宽高比计算预览窗口的高度
            if (videoWidth > 0 && videoHeight > 0) {
                layoutParams.height = (int) (screenWidth * videoHeight * 1.0f / videoWidth);
                pLayoutParams.height = layoutParams.height;
                bLayoutParams.height = layoutParams.height;
                LogHelper.d("viewsize", String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]"
                        , screenWidth, screenHeight
                        , videoWidth, videoHeight
                        , layoutParams.width, layoutParams.height
                ));
            }
        }

        video_view_layout.setLayoutParams(layoutParams);
        video_view_layout_frag.setLayoutParams(pLayoutParams);
        video_view_layout_bottom.setLayoutParams(bLayoutParams);
    }

    private synchronized void initAndStartPlayer(String mMediaUrl) {
        if (connectingExit) {
            LogWriteFile.e("PreviewActivity", "1578 点了返回键，退出");
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        if (TextUtils.isEmpty(mMediaUrl)) {
            LogWriteFile.e("PreviewActivity", "1578 RtspURL " + mMediaUrl);
            mMediaUrl = GlobalData.CAMERA_DEVICE.getVideoRtspURL(mCamChnl);
        }

        if (!isConnectDev()) {
            LogWriteFile.e("PreviewActivity", "!isConnectDev() return");
            return;
        }

        // 时序异常的容错
        if (!isRegister) {
            LogWriteFile.e("PreviewActivity", "1578 isRegister没有成功注册之前不允许同步");
            return;
        }
    }

    /**
     * Looks up the views that do not change with orientation. In auto-test mode it also wires the
     * RTC and debug buttons and shows test labels by protocol. The settings icon opens the debug
     * preferences and closes this screen.
     */
    private void findLocalViews() {
        if (Confecting.isAutoTestToggle) {
            test1 = findViewById(R.id.test1);
            test2 = findViewById(R.id.test2);
            test3 = findViewById(R.id.test3);
            testrtc = findViewById(R.id.testrtc);
            sendTestCmd = findViewById(R.id.sendTestCmd);
            goDebugModel = findViewById(R.id.goDebugModel);

            String currentdevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
            switch (currentdevice) {
                case "HiDvr":
                    test2.setVisibility(View.VISIBLE);
                    break;
                case "fvDvr":
                    testrtc.setVisibility(View.VISIBLE);
                    sendTestCmd.setVisibility(View.VISIBLE);
                    break;
            }

            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr") ||
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr") ||
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
                sendTestCmd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testrtc.setText("正在测试rtc");
                        testrtc.setTextColor(Color.BLACK);
                        testRtc();
                    }
                });
            }

            goDebugModel.setVisibility(View.VISIBLE);
            goDebugModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intient = new Intent(TestActivity.this, DbgPreferActivity.class);
                    startActivity(intient);
                }
            });

            rtcTimeLayout = (LinearLayout) findViewById(R.id.rtcTimeLayout);
            testRtcTime = (TextView) findViewById(R.id.testrtcTime);
            btnGetRtcTime = (Button) findViewById(R.id.btnGetRtcTime);
            btnGetRtcTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRtcTime();
                }
            });
        }
        mapView = findViewById(R.id.mapView);
        ImageView ibback = this.findViewById(R.id.ibsetting);
        ibback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intient = new Intent(TestActivity.this, DbgPreferActivity.class);
                startActivity(intient);
                finish();
            }
        });
        dashboardView = findViewById(R.id.dashboardView);
        imgFullScreen = (ImageView) findViewById(R.id.imgFullScreen);
        imgFullScreenLand = (ImageView) findViewById(R.id.imgFullScreenLand);
        imgGpsViewToggle = (ImageView) findViewById(R.id.gpsViewToggle);
        currentCamera = (TextView) findViewById(R.id.currentCamera);
        mWifiSpeed = (TextView) findViewById(R.id.mWifiSpeed);
        video_view_layout = (FrameLayout) findViewById(R.id.video_view_layout);

        blackView = findViewById(R.id.blackView);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
        layoutEmrRecording = (RelativeLayout) findViewById(R.id.layoutEmrRecording);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTextEmrRecording = (TextView) findViewById(R.id.textEmrRecording);
        mTextEmrRecording.setVisibility(View.VISIBLE);
        mVideoImg = (ImageView) findViewById(R.id.video_icon);
        lockImg = (ImageView) findViewById(R.id.lock);

        mRec = (TextView) findViewById(R.id.tvRec);
        // The REC icon blinks by fading between full and zero alpha over 500 ms, reversing
        // forever.
        imgAnimation = new AlphaAnimation(1.0f, 0.0f);
        imgAnimation.setDuration(500);
        imgAnimation.setRepeatCount(Animation.INFINITE);
        imgAnimation.setRepeatMode(Animation.REVERSE);
        mVideoImg.setAnimation(imgAnimation);

        //点击了左上角返回
        RelativeLayout title_back = findViewById(R.id.title_back);
        redDot = findViewById(R.id.redDot);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.wTest("PreviewActivity", "预览页面按了左上角返回");
                // In landscape the title back button does nothing. The back key then goes through
                // onKeyDown, which returns to portrait first.
                if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    exitActivity();
                }
            }
        });

        TextView currentSSID = findViewById(R.id.title_content);
        currentSSID.setText(GlobalData.CAMERA_DEVICE.SSID);

        // The app clock is shown for this protocol unless the device has built-in storage.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
            if (!SharedPreferencesUtil.isEmmcCamera(this)) {
                TextClock time = findViewById(R.id.tv_time);
                time.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up the auto-test list. It picks the item set from the test model preference, binds it
     * to the adapter, routes item clicks and refresh callbacks through TestManager, wires the
     * format button and then starts the run with the same items.
     */
    private void initTestView() {

        //启动测试
        TestManager.getInstence(this).starTestModel();

        //区分测试的设备类型
        if (SharedPreferencesUtil.getAutoTestModel(this) != SharedPreferencesUtil.AUTO_TEST_MODEL_EEASYTECH) {
            iTestItem = new HiDvrImp();
        } else {
            iTestItem = new EeasytechDvrImp();
        }

        //view start
        testRecyclerView = (RecyclerView) findViewById(R.id.testRecyclerView);
        testAdapter = new TestAdapter(this, iTestItem.getTestItems());

        //test item click call back
        testAdapter.setOnItemClick(new IItemClick() {
            @Override
            public void itemClick(TestItem testItem, int positon) {
                TestManager.getInstence(null).testItem(testItem, positon);
            }
        });

        testRecyclerView.setAdapter(testAdapter);

        testRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        testRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        //测试数据刷新回调
        TestManager.getInstence(this).setOnRefresh(new ITest() {
            @Override
            public void refrefh(int type, final List<TestItem> itemList) {
                // Type 0 replaces the list data on the main thread. Type 1 builds a device URL
                // from the current item's dialog content, stores it in TestVidoPath and plays it,
                // which also blocks live restarts.
                if (type == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testAdapter.setData(itemList);
                        }
                    });
                } else if (type == 1) {
                    TestVidoPath = GlobalData.toCamera("http://192.168.0.1/" + TestManager.getInstence(null).getCurrentItem().getDialogContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.d("TestManager", "播放视频 " + TestVidoPath);
                            startIjkPlayer(TestVidoPath);
                        }
                    });

                }
            }
        });

        findViewById(R.id.testFormatTf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is stopped and the test clip cleared before formatting, so the card
                // is not being read during the format.
                stopIjkPlayer();
                TestVidoPath = null;
                TestManager.getInstence(null).formatTf(new IResult() {
                    @Override
                    public void result(boolean isSuccess, final int cmd, String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cmd 3 means another test item is still in progress, as the toast
                                // tells the user.
                                if (cmd == 3) {
                                    ToastUtils.showLong("请先完成当前测试项");
                                } else {
                                    ToastUtils.showLong(isSuccess ? "格式化成功" : "格式化失败 " + error);
                                }
                            }
                        });
                    }
                });
            }
        });

        TestManager.getInstence(this).start(iTestItem.getTestItems());
    }

    /**
     * Dispatches the RTC self-check by protocol; other protocols do nothing.
     */
    private void testRtc() {
        String currentdevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        switch (currentdevice) {
            case "HimDvr":
                testRtcCmdMst();
                break;
            case "fvDvr":
                testRtcCmdFvDvr();
                break;
        }
    }

    /**
     * Reads the device RTC time one request at a time. isGetRtcTime is cleared here and set back
     * when the worker's result arrives, so button clicks or message 90 ticks in between are
     * ignored. A previous Not Supported result hides the RTC row and removes the pending poll.
     */
    private void getRtcTime() {
        LogHelper.d("PreviewActivity", "rtc getRtcTime()");
        if (isGetRtcTime == false) {
            LogHelper.d("PreviewActivity", "rtc isGetRtcTime = false");
            return;
        }
        if (testRtcTime.getText().equals("Not Supported")) {
            LogHelper.d("PreviewActivity", "rtc123 隐藏rtc 时间");
            rtcTimeLayout.setVisibility(View.GONE);
            handler.removeMessages(90);
        }
        isGetRtcTime = false;
        String currentdevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        switch (currentdevice) {
            case "HimDvr":
                getRtcTimeMstar();
                break;
            case "HiDvr":
                getRtcTimeHiDvr();
                break;
        }
    }

    /**
     * Fetches a device property over HTTP and cuts out the text after its key: 20 characters for
     * packages starting with him, 8 otherwise. The cut is kept only if it ends before the last
     * character; for example, a key ending at index 10 of a 40-character reply gives characters 10
     * to 29. The label turns green when the value changed since the last read, and red when
     * unchanged or on the first read.
     */
    private void getRtcTimeMstar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = null;
                result = HttpProxy.doHttpGetForContent("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Beep");
                String data = "";
                if (result.statusCode == 200) {
                    LogHelper.d("PreviewActivity", "rtc成功 " + result.content);
                    data = result.content;
                    String targetString = "Beep=";
                    if (data.contains(targetString)) {
                        int startIndex = data.indexOf(targetString) + targetString.length();
                        int endIndex = 0;
                        if (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("him")) {
                            endIndex = startIndex + 20;
                        } else {
                            endIndex = startIndex + 8;
                        }
                        if (startIndex > 0 && endIndex < data.length() - 1) {
                            data = data.substring(startIndex, endIndex);
                        } else {
                            data = result.content;
                        }
                    }
                } else {
                    data = "请求错误 " + result.statusCode;
                    LogHelper.d("PreviewActivity", " 失败");
                }

                final String finalResult = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testRtcTime.setText(finalResult);

                        if (lastRtcTime != null && !lastRtcTime.equals(finalResult)) {
                            testRtcTime.setTextColor(Color.GREEN);
                        } else {
                            testRtcTime.setTextColor(Color.RED);
                        }
                        lastRtcTime = finalResult;
                    }
                });
                isGetRtcTime = true;

            }
        }).start();
    }

    /**
     * Asks the device for its RTC check. A reply containing pass or fail is reduced to that word,
     * any other reply is shown whole, and a non-200 status shows a request error. Only pass turns
     * the label green.
     */
    private void testRtcCmdMst() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=RtcCheck";
                HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
                String s;
                if (httpResult.statusCode == 200) {
                    LogHelper.d("PreviewActivity", " 成功");
                    s = httpResult.content;
                    if (s.contains("pass")) {
                        s = "pass";
                    } else if (s.contains("fail")) {
                        s = "fail";
                    }
                } else {
                    LogHelper.d("PreviewActivity", " 失败");
                    s = "请求错误";
                }
                final String finalResult = s;
                TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else {
                            testrtc.setText("RTC 未通过 " + finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(TestActivity.this.getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Status 0 with value 1 means pass and value 0 means fail; any other value is shown as its
     * number. For example, a status of 0 and a value of 1 show the pass label. A non-zero status
     * is reported as not supported, and unparseable JSON leaves the raw reply in s.
     */
    private void testRtcCmdFvDvr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://192.168.201.1/?cmd=555";
                HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
                String s;
                if (httpResult.statusCode == 200) {
                    s = httpResult.content;
                    LogHelper.d("PreviewActivity", " 成功 " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");

                        if (status == 0) {
                            int value = jsonObject.getInt("value");
                            if (value == 1) {
                                s = "pass";
                            } else if (value == 0) {
                                s = "fail";
                            } else {
                                s = value + "";
                            }
                        } else {
                            s = "不支持 " + s;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogHelper.d("PreviewActivity", " 成功 null");
                    LogHelper.d("PreviewActivity", " 失败");
                    s = "请求错误";
                }
                final String finalResult = s;
                TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else if (finalResult.contains("不支持")) {
                            testrtc.setText("RTC 不支持" );
                            testrtc.setTextColor(Color.RED);
                        } else {
                            testrtc.setText("RTC 未通过 " + finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(TestActivity.this.getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads device attributes into a map and shows its rtc entry, or Not Supported when the entry
     * is missing or empty. A failed request leaves the text null, which the TextView shows as
     * empty. isGetRtcTime is released on the main thread after the label updates.
     */
    private void getRtcTimeHiDvr() {
        LogHelper.d("PreviewActivity","获取RTC时间");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                String url = "http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?";
                String rtcResult = null;
                int result = HttpProxy.doForMap(url, map);
                if (result == 0) {
                    rtcResult = map.get("rtc");
                    if (TextUtils.isEmpty(rtcResult)) {
                        rtcResult = "Not Supported";
                    }
                }
                LogHelper.d("PreviewActivity", "rtcResult " + rtcResult);

                final String finalResult = rtcResult;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testRtcTime.setText(finalResult);
                        isGetRtcTime = true;
                    }
                });
            }
        }).start();
    }


    /**
     * 退出预览：未录像时先开启录像，连接中则等待退出，否则直接结束页面。
     */
    private void exitActivity() {
        if (connectingExit) {
            return;
        }
        if (mRec.getVisibility() != View.VISIBLE) { // 录像标识未显示，表示没有在录像，开启录像
            LogHelper.d("PreviewActivity", "167893 未录像，正在开启录像...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
                    LogWriteFile.write("PreviewActivity", "退出预览界面，发送开始录像", "logAutoRecord.txt");
                }
            }).start();
        } else {
            LogHelper.d("PreviewActivity", "167893 正在录像，不用开启");
        }
        // While connecting, the exit is deferred. The player check is removed and connectingExit
        // makes later calls return at once; initAndStartPlayer finishes the screen when it sees
        // the flag.
        if (isConnecting(false)) {
            LogHelper.d("PreviewActivity", "在退出.." + connectingExit);
            showProgressBar(getString(R.string.exiting), 0);
            LogWriteFile.wTest("PreviewActivity", "按了退出，关闭播放线程");
            handler.removeMessages(3);
            connectingExit = true;
        } else {
            // The caller receives RESULT_CANCELED with no data.
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * 检测是否有固件升级，有已下载的新固件时显示小红点并提示用户升级。
     */
    private boolean checkDevUpgrade() {
        // The saved download info is an ampersand-separated record: server package, version code,
        // temporary path, then optionally download path and description. Checks run in order. A
        // code below 100 counts as no info. A missing package fails; a different package also
        // clears the red dot. A current code at or above the server code means up to date. For one
        // protocol, codes below 108 stop here unless EeasytechUtil.is230 holds.
        LogHelper.d("PreviewActivity", "检测固件升级");

        // 当前的固件包名与服务器的一致且服务器版本更新时才提示升级。
        String downloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
        if (TextUtils.isEmpty(downloadDevInfo)) {
            LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
            return false;
        }

        // Example: a record with three fields such as pkg, 120 and tmp leaves downloadPath empty,
        // so the method ends at the no-download-path log and returns false.
        String[] split = downloadDevInfo.split("&");
        String serverPackageName = split[0];
        String downloadPath4Temp = split[2];
        int versionCode = Integer.parseInt(split[1]); // 服务器获取的版本号

        // 下载路径和升级说明
        String downloadPath = "";
        String description = "";
        if (split.length > 3) {
            downloadPath = split[3];
            description = split[4];
        }

        int currVerCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
        String currPackageName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();

        Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID);

        if (versionCode < 100) {
            LogHelper.d("PreviewActivity", "固件升级 没有从服务器获取到固件信息 " + downloadDevInfo);
            return false;
        } else if (currPackageName == null) {
            return false;
        } else if (!currPackageName.equals(serverPackageName)) {
            LogHelper.d("PreviewActivity", "固件升级 与上一次连接的记录仪固件包名不一致 "
                    + "\n当前包名:" + currPackageName
                    + "\n服务器包名:" + serverPackageName
                    + "\n");
            // 当前包名与服务器返回的包名不同时，直接删除本地版本信息
            RedBotManager.getInstence().clearDevRedBot(getApplicationContext());
            handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
            return false;
        } else if (currVerCode >= versionCode) {
            LogHelper.d("PreviewActivity", "固件升级 已经是最新版本"
                    + "\n当前code:" + currVerCode
                    + "\n服务器code:" + versionCode
                    + "\n");
            return false;
        } else if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr") && currVerCode < 108 &&
                !EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr,getApplicationContext()) ){
            LogWriteFile.write("PreviewActivity", "亿智220方案，108版本以上才支持固件升级 当前版本 " + currVerCode,"logDevUpgrade.txt");
            return false;
        }

        // 检查完所有条件并且有新固件，显示小红点。
        String devLocalDownloadPath = UpgradeDevice.getDownloadDevPath(this);
        // Only a firmware file already present in the local download folder saves the version
        // info, refreshes the red dot and may show the dialog.
        if (!TextUtils.isEmpty(downloadPath)){ // 有下载路径且文件已下载时显示小红点
            String localDownloadDevPath = Utility.getFileName1(downloadPath);
            String localDevPath = devLocalDownloadPath + localDownloadDevPath;
            if (!new File(localDevPath).exists()){
                LogWriteFile.write("PreviewActivity", "固件升级 升级文件不存在 " + localDevPath + " downloadPath " +downloadPath
                        ,"logDevUpgrade.txt");
                return false;
            }
            // Local version info is saved before MSG_GET_UPGRADE_INFO is sent so the handler sees the new
            // version and file name.
            RedBotManager.getInstence().saveDevLocalVerInfo(getApplicationContext(), versionCode, localDownloadDevPath, currPackageName);
            handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);

            String loatDevUpgradeDialogInfo = SharedPreferencesUtil.getDevUpgradeDialogInfo(getApplicationContext());
            // The dialog state is saved as the version code and a shown flag. The first sighting
            // stores false and shows the dialog. After that the stored flag alone decides, and the
            // dialog's cancel button stores true.
            if (loatDevUpgradeDialogInfo == null || loatDevUpgradeDialogInfo.equals("")){ // 还没有存储过，说明没弹过弹窗
                SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),versionCode + "&" + "false");
                showDevUpgradeDialog(description,localDevPath);// 弹出弹窗提示升级
                LogWriteFile.write("PreviewActivity", " loatDevUpgradeDialogInfo == null","logDevUpgrade.txt");
            } else {
                String[] dialogInfoArray = loatDevUpgradeDialogInfo.split("&");
                int upgradeVersionCode = Integer.parseInt(dialogInfoArray[0]);
                boolean isDialogShowed = Boolean.parseBoolean(dialogInfoArray[1]);
                if (!isDialogShowed){// 没有弹过弹窗 弹窗提示升级
                    showDevUpgradeDialog(description,localDevPath);// 弹出弹窗提示升级
                    LogWriteFile.write("PreviewActivity", "未弹过，弹窗","logDevUpgrade.txt");
                } else {
                    LogWriteFile.write("PreviewActivity", "已弹过，不弹","logDevUpgrade.txt");
                }

            }

            return true;
        }

        LogWriteFile.write("PreviewActivity", "固件升级 没有下载路径", "logDevUpgrade.txt");
        return false;
    }

    /**
     * 记录仪是否正在升级（按记录的升级和恢复开始时间判断）
     */
    private boolean isDevUpgradeing() {
        // Both start times are stored in seconds. If either lies in the future the result is
        // false. Otherwise, with now at 1000, an upgrade started at 970 gives 30 < 45 and counts
        // as upgrading, and a restore started at 995 gives 5 < 10 and also counts.
        int devUpgradeStartTime = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int restoreTime = SharedPreferencesUtil.getRestoreStartTime(this);

        int certainTime = (int) (System.currentTimeMillis() / 1000);

        if (devUpgradeStartTime <= certainTime && restoreTime <= certainTime) {// 两个时间都不在未来时，才按时间差判断

            return (certainTime - devUpgradeStartTime < 45) || (certainTime - restoreTime < 10);
        }
        return false;
    }

    /**
     * 显示语音激活弹窗
     */
    private void showSpeechDialog() {
        if (checkSpeechDialog == null) {
            checkSpeechDialog = Dialogfrag.newInstance(
                    getString(R.string.speech_activate),
                    getString(R.string.speech_activate_tips),
                    getString(R.string.cancel),
                    getString(R.string.activate_immediately));

            checkSpeechDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConnecting(true)) {return;}

                    if (mProgressBar.getVisibility() == View.VISIBLE && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) { // 已经在等待时不要重复处理
                        return;
                    }

                    LogHelper.d("PreviewActivity", "固件升级 Click 显示加载");
                    showProgressBar(getString(R.string.waiting), 0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState)) {
                                if (System.currentTimeMillis() - startRecordTime < 1000) {
                                    try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                                }
                                Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像", "logAutoRecord.txt");

                                if (result.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    Class toGoClass = ActivateSpeechActivity.class;
                                    Intent intent = new Intent(TestActivity.this, toGoClass);
                                    startActivity(intent);
                                }

                            }
                        }
                    }).start();

                }
            });
        }

        if (!isFinishing()) {
            checkSpeechDialog.show(getFragmentManager(), null);
        }

    }

    /**
     * 显示固件升级弹窗
     */
    private void showDevUpgradeDialog(String description, String localDevPath) {
        // Built once: the description and local path from the first call are captured, and later
        // calls reuse that dialog. Confirm stops recording on a worker thread, unless an emergency
        // clip is recording, and on success opens the protocol-specific upgrade screen with
        // isFromMain set. One protocol also receives the local firmware path. Cancel marks the
        // server version as shown, so checkDevUpgrade stops prompting.
        if (checkDevUpgradeDialog == null) {
            checkDevUpgradeDialog = Dialogfrag.newInstance(
                    getString(R.string.dev_upgrade_title),
                    description,
                    getString(R.string.cancel),
                    getString(R.string.update_immediately));

            checkDevUpgradeDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConnecting(true)) {return;}

                    if (mProgressBar.getVisibility() == View.VISIBLE && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) { // 已经在等待时不要重复处理
                        return;
                    }

                    LogHelper.d("PreviewActivity", "固件升级 Click 显示加载");
                    showProgressBar(getString(R.string.waiting), 0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState)) {
                                Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像，准备进入语音激活页面", "logAutoRecord.txt");

                                if (result.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    Intent intent;
                                    String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                                    switch (currentDevice) {
                                        case "eeasytechDvr":
                                            intent = new Intent();
                                            intent.setClass(TestActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                            intent.putExtra("localDevPath", localDevPath);
                                            break;
                                        default:
                                            intent = new Intent(TestActivity.this, AboutDeviceActivity.class);
                                            break;
                                    }
                                    intent.putExtra("isFromMain", true);
                                    startActivity(intent);
                                }

                            }
                        }
                    }).start();

                }
            });

            checkDevUpgradeDialog.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String downloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
                    if (TextUtils.isEmpty(downloadDevInfo)) {
                        LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
                        return;
                    }

                    String[] split = downloadDevInfo.split("&");
                    int versionCode = Integer.parseInt(split[1]); // 服务器获取的版本号

                    LogWriteFile.write("PreviewActivity", versionCode + " 版本不再弹窗","logDevUpgrade.txt");
                    String s = versionCode + "&" + "true";
                    SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),s);
                }
            });
        }

        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            checkDevUpgradeDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Copies the bytes between the buffer's position and limit into a new array, leaving the
     * position at the limit.
     */
    public byte[] decodeValue(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[byteBuffer.limit() - (byteBuffer.position())];
        byteBuffer.get(bytes);
        return bytes;
    }

    public byte[] decodeValue1(ByteBuffer buffer) {
        int len = buffer.remaining();
        byte[] dst = new byte[len];
        buffer.get(dst, 0, len);
        buffer.clear();
        byte[] array = new byte[buffer.capacity()];

        return array;
    }

    /**
     * 初始化控件
     *
     */
    private void findViewsFromFrag(RelativeLayout layout) {
        // Looks up views that exist in both the portrait and landscape included layouts, so the
        // same fields point at the copy for the current orientation. findIncludedViews chooses
        // which layout to pass.
        video_view_layout_frag = layout.findViewById(R.id.video_view_layout_frag);
        video_view_layout_bottom = layout.findViewById(R.id.video_view_layout_bottom);
        tvStorageAvailable = layout.findViewById(R.id.tvStorageAvailable);
        pbStorgeUsageVolume = layout.findViewById(R.id.pbStorgeUsageVolume);
        emmcTvStorageAvailable = layout.findViewById(R.id.emmcTvStorageAvailable);
        emmcPbStorgeUsageVolume = layout.findViewById(R.id.emmcPbStorgeUsageVolume);
        ivBatteryCapacity = layout.findViewById(R.id.ivBatteryCapacity);
        ivWifiSignal = layout.findViewById(R.id.ivWifiSignal);
        ivSettings =  layout.findViewById(R.id.ivSettings);
        ivBrowseFile =  layout.findViewById(R.id.ivBrowseFile);
        ivCommand = layout.findViewById(R.id.ivCommand);
        imgCameraToggle = layout.findViewById(R.id.imgCameraToggle);
        tvCameraToggle =  layout.findViewById(R.id.textToggleCamera);

        layoutInfoBar = layout.findViewById(R.id.layoutInfoBar);
        layoutCommandBar = layout.findViewById(R.id.layoutCommandBar);
        LinearLayoutManager mLayoutManger;
        mLayoutManger = new LinearLayoutManager(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
            if (mPortraitDM == null) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
        } else {
            mLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        sensorNumTxt = layout.findViewById(R.id.sensor_num);
        sensorIdTxt =  layout.findViewById(R.id.sensor_id);

        // Stays hidden until updateInfoBar finds more than one stream.
        sensorIdTxt.setVisibility(View.INVISIBLE);
        layoutSdInfo = layout.findViewById(R.id.sd_info_layout);
        layoutEmmcInfo = layout.findViewById(R.id.emmc_info_layout);
    }
    /**
     * 更新底部信息栏
     */
    private void updateInfoBar() {
        // 更新底部摄像头切换提示
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size() > 1 || TestConst.IMITATE_DOUBLE_CAMERA) {
            // More than one stream, or the test constant that imitates two cameras, shows the
            // toggle controls, the double sensor text and the current stream's label. The
            // landscape toggle appears only on pads or in landscape.
            LogWriteFile.write("PreviewActivity","显示切换图标","doubleCamera.txt");


            if (imgCameraToggle != null) {
                imgCameraToggle.setVisibility(View.VISIBLE);
            }
            if (tvCameraToggle != null) {
                tvCameraToggle.setVisibility(View.VISIBLE);
            }
            if (Utils.isPadOrLand(getApplicationContext())) {
                imgCameraToggleLand.setVisibility(View.VISIBLE);
            } else {
                imgCameraToggleLand.setVisibility(View.GONE);
            }

            sensorNumTxt.setText(getResources().getString(R.string.shuang_sensor));
            sensorIdTxt.setVisibility(View.VISIBLE);
            currentCamera.setVisibility(View.VISIBLE);
            if (mCamId < GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size() && mCamId >= 0) {
                String rtspDescription = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().get(mCamId).getDesc();
                currentCamera.setText(rtspDescription);
            }
        } else {
            LogWriteFile.write("PreviewActivity","不显示切换图标","doubleCamera.txt");
            if (imgCameraToggle != null) {
                imgCameraToggle.setVisibility(View.GONE);
            }
            if (tvCameraToggle != null) {
                tvCameraToggle.setVisibility(View.GONE);
            }
            imgCameraToggleLand.setVisibility(View.GONE);
            sensorNumTxt.setText(getResources().getString(R.string.dan_sensor));
            sensorIdTxt.setVisibility(View.INVISIBLE);
        }
        LogHelper.d("PreviewActivity", "更新加锁图标 " + GlobalData.CAMERA_DEVICE.workState);
        // A null workState leaves the REC and lock views as they are. START and EMR_BEGIN show the
        // blinking REC; EMR_BEGIN also shows the lock and its once-per-session prompt. Any other
        // state hides REC.
        if (GlobalData.CAMERA_DEVICE.workState != null) {
            switch (GlobalData.CAMERA_DEVICE.workState) {
                case "STATEMNG_START":
                    lockImg.setVisibility(View.INVISIBLE);
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                    break;
                case "STATEMNG_EMR_BEGIN":
                    lockImg.setVisibility(View.VISIBLE);
                    promptSaved(R.string.emr_recording);
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                    break;
                default:
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.INVISIBLE);
                    mRec.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Charging shows an animated icon and AC power the full icon. Otherwise a level drawable
        // is set from the reported capacity.
        if (GlobalData.CAMERA_DEVICE.batteryInfo == null) {
            ivBatteryCapacity.setImageBitmap(null);
        } else {
            if (GlobalData.CAMERA_DEVICE.batteryInfo.bCharging) {
                ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
                ((AnimationDrawable) ivBatteryCapacity.getDrawable()).start();
            } else if (GlobalData.CAMERA_DEVICE.batteryInfo.bAC) {
                ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
            } else {
                ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                ivBatteryCapacity.setImageLevel(GlobalData.CAMERA_DEVICE.batteryInfo.capactiy);
            }
        }

        updateSdInfo();
        updateEmmcSdInfo();
    }

    /**
     * 更新Sd信息
     */
    private void updateSdInfo() {
        // The bar is hidden when the protocol does not show SD info. When DevUtil.checkSD accepts
        // the cached info, the bar shows used out of total, and the text divides by 1000 with a G
        // suffix: total 30000 and free 12000 give 18.0G/30.0G. Built-in storage cameras label this
        // line as external storage.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().isShowSdInfo() == false) {
            tvStorageAvailable.setVisibility(View.INVISIBLE);
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            if (null != layoutSdInfo) {
                layoutSdInfo.setVisibility(View.INVISIBLE);
            }
        } else {
            tvStorageAvailable.setVisibility(View.VISIBLE);
            if (DevUtil.checkSD()) {
                pbStorgeUsageVolume.setVisibility(View.VISIBLE);
                pbStorgeUsageVolume.setMax(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace());
                pbStorgeUsageVolume.setProgress(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace());

                String postFix = (SharedPreferencesUtil.isEmmcCamera(this)) ? getString(R.string.external_storage) : "";
                tvStorageAvailable.setText(String.format("%.1fG/%.1fG" + ((" ") + postFix), ((GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace()) / 1000.0f), GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() / 1000.0f));
            } else {
                if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "sd CAMERA_DEVICE.sdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", " sdState " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                    LogHelper.d("PreviewActivity", " sdtotalspace " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace());
                    LogHelper.d("PreviewActivity", " sdfreespace " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace());
                }
                pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
                if (SharedPreferencesUtil.isEmmcCamera(this) == true) {
                    tvStorageAvailable.setText(R.string.no_external_storage);
                } else {
                    tvStorageAvailable.setText(R.string.error_no_sd);
                }
            }
            // For this protocol every redraw also refreshes the SD prompt in the background.
            if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")){
                getPromptInfo();
            }
        }
    }
    /**
     * 刷新emmc存储卡数据
     */
    private void updateEmmcSdInfo() {
        // Shows built-in storage usage only for state 0 or 1 with a positive total and
        // non-negative free space, formatted as in updateSdInfo; anything else shows the
        // no-storage text. For device types 2 and 4 the prompt query runs again on every redraw.
        int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
        // 只有设备类型 2 和 4 带有内置存储
        if (deviceType != 2 && deviceType != 4) {
            emmcTvStorageAvailable.setVisibility(View.INVISIBLE);
            emmcPbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            if (null != layoutEmmcInfo) {
                layoutEmmcInfo.setVisibility(View.INVISIBLE);
            }
        } else {
            emmcTvStorageAvailable.setVisibility(View.VISIBLE);
            if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null && (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() == 0 || GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() == 1)
                    && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() > 0 && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace() >= 0) {
                emmcPbStorgeUsageVolume.setVisibility(View.VISIBLE);
                if (null != layoutEmmcInfo) {
                    layoutEmmcInfo.setVisibility(View.VISIBLE);
                }
                emmcPbStorgeUsageVolume.setMax(GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace());
                emmcPbStorgeUsageVolume.setProgress(GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace());
                emmcTvStorageAvailable.setText(String.format("%.1fG/%.1fG " + getString(R.string.memory_storage), ((GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace()) / 1000.0f), GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() / 1000.0f));
            } else {
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "emmc sd CAMERA_DEVICE.sdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", "emmc sdState " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                    LogHelper.d("PreviewActivity", "emmc sdtotalspace " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace());
                    LogHelper.d("PreviewActivity", "emmc sdfreespace " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace());
                }
                emmcPbStorgeUsageVolume.setVisibility(View.INVISIBLE);
                emmcTvStorageAvailable.setText(R.string.no_memory_storage);
            }
            getEmmcPromptInfo();
        }
    }

    /**
     * 更新设置bar
     */
    private void updateSettingBar(){
        ivSettings.setVisibility(View.VISIBLE);
    }

    /**
     * 更新命令bar
     */
    private void updateCommandBar() {
        // The capture icon comes from the OEM drawable set, with a separate selector for
        // landscape.
        ivBrowseFile.setVisibility(View.VISIBLE);
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ivCommand.setImageResource(GlobalOem.oem.getDrawableId().selector_capture());
        } else {
            ivCommand.setImageResource(GlobalOem.oem.getDrawableId().selector_capture_land());
        }
    }

    /**
     * 获取控件
     */
    private void findIncludedViews() {
        // Both fragment containers are set GONE in either orientation. Only the container passed
        // to findViewsFromFrag and the landscape full-screen button depend on orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.GONE);
            imgFullScreenLand.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragLand);
        } else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.GONE);
            imgFullScreenLand.setVisibility(View.GONE);
            findViewsFromFrag(layoutFragPort);
        }

    }

    /**
     * 根据当前模式和工作状态刷新命令bar\信息bar
     */
    private void updateUIByModeAndWorkState() {
        // Called on start, after rotation, for message 7 and when landscape bars reappear. It
        // redraws the info, command and settings bars in that order.
        updateInfoBar();
        updateCommandBar();
        updateSettingBar();
    }

    /**
     * 隐藏底部弹窗
     */
    private void hidePopwinMenu() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }

    }

    /**
     * 初始化声音
     */
    private void initVoice() {
        // A SoundPool on the music stream with at most 3 concurrent streams. The shutter sample id
        // is stored under camera_click for playVoice.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        mSoundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(audioAttributes).build();
        poolMap = new HashMap<String, Integer>();
        poolMap.put("camera_click", mSoundPool.load(this, R.raw.camera_click, 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                int loadedSuccessfully = poolMap.size();
            }
        });
    }

    /**
     * When the pool is missing, this call only builds it and plays nothing. Otherwise it plays
     * camera_click once, at full volume and normal rate.
     */
    public void playVoice() {
        if (mSoundPool == null) {
            initVoice();
        }else {
            LogHelper.d("PreviewActivity", "mSoundPool 播放");
            mSoundPool.play(poolMap.get("camera_click"), 1.0f, 1.0f, 0, 0, 1);
        }
    }

    /**
     * On a pad the back key exits. On a phone in landscape it requests portrait instead of
     * leaving, and in portrait it exits. The key is always consumed, so the default back handling
     * does not run for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogWriteFile.wTest("PreviewActivity","预览页面按了系统返回");
            if (Utils.isPad(getApplicationContext())) {
                exitActivity();
                return true;
            }
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
                return true;
            } else {
                exitActivity();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In portrait a tap-up returns false. In landscape a tap-up sets isShowOverlay from the bar
     * visibility (true when hidden) and toggles: hidden bars appear with the 5 s auto-hide armed,
     * and visible bars hide. After showing, the bars are redrawn from the current work state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP: {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    return false;
                }
                isShowOverlay = layoutInfoBar.getVisibility() != View.VISIBLE;
                showOrHideOverlay();
                if (!isShowOverlay) {
                    updateUIByModeAndWorkState();
                }
            }
            break;
        }
        return true;
    }


    /**
     * Uses the device-wide received bytes in KB; if per-uid stats report unsupported, speed stays
     * 0. For example, 50,000 KB at the last tick and 51,536 KB now give 1536, shown as 1.50MB/s.
     * The number after it is RSSI plus 120, so -60 dBm shows 60.
     */
    public void updateViewData() {
        long speed = 0;
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
        } else {
            speed = TrafficStats.getTotalRxBytes() / 1024;
        }
        long ps = speed - lastWifiSpeed;
        lastWifiSpeed = speed;
        if (mWifiSpeed == null) {
            LogHelper.e("PreviewActivity", "mWifiSpeed == null");
            return;
        }
        // 信号强度RSSI
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int level = wm.getConnectionInfo().getRssi() + 120;
        mWifiSpeed.setText(showSpeed(ps) + " " + level);
    }

    /**
     * Values below 1024 are shown in KB with two decimals, so 512 gives 512.00KB/s. From 1024
     * upward the value is divided by 1024 and shown in MB.
     */
    private String showSpeed(double KBPS) {
        String resuit = "";
        if (KBPS >= 1024) {
            resuit = showFloatFormat.format(KBPS / 1024D) + "MB/s";
        } else {
            resuit = showFloatFormat.format(KBPS) + "KB/s";
        }
        LogHelper.d("PreviewActivity", "mWifiSpeed " + resuit);
        return resuit;

    }

    /**
     * 断开连接
     */
    private void disconnect(){
        WifiUtils.withContext(this).disconnect(new DisconnectionSuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void failed(DisconnectionErrorCode errorCode) {
            }
        });
        List<DevInfo> devList = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());
        if (devList != null && devList.size() > 0) {

            WifiUtils.withContext(this)
                    .remove(devList.get(0).getName(), new RemoveSuccessListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failed(RemoveErrorCode errorCode) {
                        }
                    });
        }
    }

    private void showOfflineMapDialog(){

    }

    /**
     * Main-looper handler that holds the activity weakly and drops messages once it is gone. Its
     * cases use the raw numbers of the MSG_ constants, and several branches use outer fields
     * directly rather than the instance.
     */
    private class MsgHandler extends Handler {
        private WeakReference<TestActivity> activity = null;

        public MsgHandler(TestActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TestActivity instance = this.activity.get();
            if (instance == null) {
                LogHelper.d("PreviewActivity", "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            LogHelper.d("PreviewActivity", "msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    instance.updateInfoBar();
                    break;
                case 2:
                    tvPrompt.setText("");
                    break;
                case 0:
                    promptSaved(msg.arg1);
                    break;
                case 8:
                    instance.processMsgConfigurationChanged();
                    break;
                case 7:
                    instance.updateUIByModeAndWorkState();
                    break;
                case 16:
                    backToDeviceManage();
                    break;
                // Reads the red dot flag each time it runs, so callers must save the flag or
                // version info before sending this code.
                case MSG_GET_UPGRADE_INFO:
                    boolean isShowRedBotInPreviewAct = RedBotSharedPreUtil.isShowRedBotInPreviewAct(getApplicationContext());
                    redDot.setVisibility(isShowRedBotInPreviewAct ? View.VISIBLE : View.GONE);
                    LogHelper.d("PreviewActivity", "redbot 预览界面红点 " + isShowRedBotInPreviewAct);
                    break;
                case 5:
                    promptSdInfo(msg.arg1);
                    break;
                case 6:
                    promptSdInfoEmmc(msg.arg1);
                    break;
                // Reschedules itself every 5 s only while the service is not running; once the
                // service is found, the checks stop.
                case 66:
                    if (Utils.isServiceRunning(getApplicationContext(), "com.selnelor.cameralib.service.MessageService")) {
                        // 已经有socket服务了，不需要再启动
                    } else {
                        // 启动socket服务，5秒后再检查
                        startService();
                        handler.sendEmptyMessageDelayed(66, 5000);
                    }
                    break;
                case 29:
                    LogHelper.d("PreviewActivity", "MSG_REFRESH_SENSOR_ID: mCamChnl = " + mCamChnl);
                    initAndStartPlayer(mRtspURL);
                    break;
                // Player watchdog. The first run removes the black cover. Then, every 3 s, it
                // restarts live playback with release when the player is not playing.
                // removeMessages keeps a single watchdog even when syncTime and the error listener
                // queue extra ones. During auto-upgrade testing it only hides the overlay and
                // stops.
                case 3:
                    // 每3秒检查一次预览是否在播放
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        hideProgressBar();
                        return;
                    }
                    blackView.setVisibility(View.GONE);
                    removeMessages(3);
                    if (mVideoView != null) {
                        WifiInfo connectionInfo = manager.getConnectionInfo();
                        String rssi = "";
                        if (connectionInfo != null) {
                            rssi = (connectionInfo.getRssi() + 120) + "";
                        }
                        String wifiRssi = "信号强度 " + rssi;
                        boolean playing = mVideoView.isPlaying();
                        String status = "预览状态 " + ((playing) ? "正在预览" : "不在预览");
                        status = status + " " + wifiRssi;
                        LogWriteFile.wPreview("PreviewActivity", status);
                        LogWriteFile.wTest("PreviewActivity", status);
                        if (!playing) {

                            //黑屏检查
                            if (!isConnectDev()) {
                                LogWriteFile.wPreview("PreviewActivity", "未连接记录仪");
                            }
                            startIjkPlayer(true);
                        }

                    } else {
                        LogWriteFile.wPreview("PreviewActivity", "mVideoView == null");
                        LogHelper.e("PreviewActivity", " mVideoView == null ");
                    }
                    sendEmptyMessageDelayed(3, 3000);
                    break;
                case 110:
                    btnSettingClick();
                    break;
                case 404:
                    ToastManager.displayToast(TestActivity.this, R.string.no_connect_chamhnl);
                    break;
                case 13:
                    setCmdMsgEnable(true);
                    break;
                case 120:
                    lockImg.setVisibility(View.INVISIBLE);
                    break;
                // Arrives 400 ms after the player is prepared.
                case 60:
                    hideProgressBar();
                    blackView.setVisibility(View.GONE);
                    break;
                case 28:
                    ToastManager.displayToast(TestActivity.this, "播放" + (String) msg.obj);
                    break;
                // Runs one sync pass; that pass decides when the next one runs.
                case 70:
                    syncState();
                    break;
                case 40:
                    isShowProgress = false;
                    layoutEmrRecording.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextEmrRecording.setVisibility(View.GONE);
                    break;
                // The overlay text comes from msg.obj, as set by showProgressBar.
                case 50:
                    isShowProgress = true;
                    String showMsg = (String) msg.obj;
                    layoutEmrRecording.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setText(showMsg);
                    break;
                case 80:
                    testRtc();
                    break;
                // Polls the RTC time every 1 s by re-queueing itself.
                case 90:
                    getRtcTime();
                    handler.sendEmptyMessageDelayed(90, 1000);
                    break;
                // 30, 31 and 32 announce playback, USB camera and USB storage modes, in which live
                // view is unavailable, and return to the device manager.
                case 30:
                    ToastManager.displayToast(TestActivity.this, R.string.playback_mode_no_live_play);
                    Intent intentDM = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intentDM.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentDM);
                    break;
                case 55:
                    // 设备wifi断开后未重连
                    LogWriteFile.wPreview("PreviewActivity", "设备wifi断开 退出");
                    // Queued 10 s after a Wi-Fi loss and removed when a camera network returns, so
                    // it only runs if the connection stays lost.
                    exitActivity();
                    break;
                case 31:
                    ToastManager.displayToast(TestActivity.this, R.string.uvc_mode_no_live_play);
                    Intent intentUVC = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intentUVC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentUVC);
                    break;
                case 32:
                    ToastManager.displayToast(TestActivity.this, R.string.storage_mode_no_live_play);
                    Intent intentSto = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intentSto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentSto);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives socket data broadcast by the message service. It first updates the auto-test items
     * for the current test model, then routes the data by dataType: 2 goes to the map, 5 triggers
     * a socket reconnect, and any other value (default 1) goes to the sync parser.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            int bType = intent.getIntExtra("dataType", 1);

            LogHelper.d("TestManager", "收到 socket 信息... " + data);
            LogWriteFile.write("PreviewActivity", "收到 socket 信息... " + data, "logTest.txt");
            int testModel = SharedPreferencesUtil.getAutoTestModel(context);
            // Outside the eeasytech model, the device event text is matched against the current
            // item's dialog title.
            if (testModel != SharedPreferencesUtil.AUTO_TEST_MODEL_EEASYTECH) {

                // With no current item there is nothing to mark, and the dataType routing below is
                // skipped too.
                if (TestManager.getInstence(null).getCurrentItem() == null) {
                    return;
                }

                // 按当前测试项判断设备上报的事件
                if (data != null) {

                    // Each item passes on its own event. A collision passes gravity sensing. A
                    // key0 click or a trigger passes key 1. A key1 click or an emergency begin
                    // passes key 2. Power-off passes ACC, and any text containing AUDIO passes
                    // voice control.
                    if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("重力感应")) {

                        if (data.contains("GSENSORMNG_COLLISION")) {
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("按键:1")) {

                        if (data.contains("GK_EVENT_KEYMNG_CLICK")) {
                            if (data.contains("key0")) {
                                TestManager.getInstence(null).finishTest(true);
                            }
                        }

                        if(data.contains("STATEMNG_TRIGGER")){
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("按键:2")) {

                        if (data.contains("GK_EVENT_KEYMNG_CLICK")) {
                            if (data.contains("key1")) {
                                TestManager.getInstence(null).finishTest(true);
                            }
                        }

                        if(data.contains("STATEMNG_EMR_BEGIN")){
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("ACC")) {

                        if (data.contains("GK_EVENT_ACCMNG_POWEROFF")) {
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("声控")) {

                        if (data.contains("AUDIO")) {
                            TestManager.getInstence(null).finishTest(true);
                        }

                    }

                }
            } else {

                // The eeasytech model reads NAME(1) flags from the data and sets result 3 on the
                // matching item. The RTC item instead needs a valid device time.
                if (data != null) {
                    // RTC
                    TestItem rtc = TestManager.getInstence(null).getItemForTitle("RTC");
                    if (rtc != null) {
                        // RTC passes only if the first comma-separated entry of info.value holds a
                        // time in parentheses in yyyy-MM-dd HH:mm:ss form, and that time is within
                        // 10 s of the phone clock and differs from lastRtcTimeLong. JSON and date
                        // errors leave the item unchanged.
                        if (rtc.getResult() != 3) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                JSONObject info = obj.getJSONObject("info");
                                String value = info.getString("value");
                                String[] sp = value.split(",");
                                if (1 <= sp.length) {
                                    String text = extractContentInParentheses(sp[0]);
                                    if (text != null) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = dateFormat.parse(text);
                                        if (lastRtcTimeLong != -1) {
                                            if (timeIsRight(date.getTime())) {
                                                if (date.getTime() != lastRtcTimeLong) {
                                                    rtc.setResult(3);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException | ParseException e) {
                            }
                        }
                    }

                    if (data.contains("TF(1)")) {
                        TestItem sd = TestManager.getInstence(null).getItemForTitle("TF卡");
                        if (sd != null) {
                            sd.setResult(3);
                        }
                    }


                    if (data.contains("GSENSOR(1)")) {
                        TestItem gsensor = TestManager.getInstence(null).getItemForTitle("重力感应");
                        if (gsensor != null) {
                            gsensor.setResult(3);
                        }
                    }

                    if (data.contains("KEY1(1)")) {
                        TestItem key = TestManager.getInstence(null).getItemForTitle("按键:1");
                        if (key != null) {
                            key.setResult(3);
                        }
                    }

                    if (data.contains("KEY2(1)")) {
                        TestItem key = TestManager.getInstence(null).getItemForTitle("按键:2");
                        if (key != null) {
                            key.setResult(3);
                        }
                    }

                    if (data.contains("ACC(1)")) {
                        TestItem acc = TestManager.getInstence(null).getItemForTitle("ACC");
                        if (acc != null) {
                            acc.setResult(3);
                        }
                    }

                    if (data.contains("SPEECH(1)")) {
                        TestItem speech = TestManager.getInstence(null).getItemForTitle("声控");
                        if (speech != null) {
                            speech.setResult(3);
                        }
                    }

                    // The adapter is refreshed after each message so newly passed items redraw.
                    testAdapter.notifyDataSetChanged();
                }
            }
            switch (bType) {
                case 2:
                    // GPS data updates the map only while Utils.isForeground reports the named
                    // screen in front.
                    if (Utils.isForeground(TestActivity.this, "PreviewActivity")) {
                        posData(data);
                    }
                    break;
                case 5:
                    ToastUtils.showLong("Socket 连接异常，请重新连接");
                    // After the error toast, a new init broadcast is sent for the current
                    // protocol.
                    initCommunication();
                    break;
                default:
                    hiData(data);
                    break;
            }

        }

        /**
         * Converts the protocol's socket text into a GPS bean and passes it to MapManager for the
         * map position.
         */
        private void posData(String data) {
            DevGpsBean bean = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataToBean(data);
            MapManager.getInstance().updatePos(bean);
        }

        /**
         * Only sync messages with what 0 are handled; anything that does not parse is dropped.
         */
        private void hiData(String data) {
            Message msg = SyncMessageManager.parseSyncMessage(data);
            if (msg == null) {
                return;
            }
            // 同步设备状态
            if (msg.what == 0) {
                processMsgSyncState((SyncStateMessage) msg.obj);
            }
        }

    }

    /**
     * Registered in onResume and unregistered in onPause.
     */
    class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager connectWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectwifiInfo = connectWifiManager.getConnectionInfo();
            LogHelper.d("PreviewActivity", "WifiBroadcastReceiver action = " + action);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                int rssi = connectwifiInfo.getRssi();
                // With 5 levels, calculateSignalLevel gives 0 to 4 for the Wi-Fi icon's image
                // level.
                int level = WifiManager.calculateSignalLevel(rssi, 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state1 = ((NetworkInfo) parcelableExtra).getDetailedState();
                LogHelper.d("PreviewActivity", "networkInfo.getDetailedState = " + state1);
                // A network change that leaves the phone off a camera network exits at once in
                // auto-test mode. Otherwise the player stops, the reconnect text appears after 3
                // s, message 55 is queued to exit after 10 s, and a reconnect to the saved SSID
                // starts. A later event back on a camera network removes message 55.
                if (!isConnectDev()) {
                    if (Confecting.isAutoTestToggle) {
                        ToastManager.displayToast(getApplicationContext(), "WIFI断开，正在退出...");
                        exitActivity();
                    } else {
                        stopIjkPlayer();
                        showProgressBar(getString(R.string.try_reconnect_wifi), 3000);

                        LogWriteFile.wPreview("PreviewActivity", "设备wifi断开 10秒内没有重连将退出 " + connectwifiInfo.getSSID());
                        // 10秒内未重连则退出
                        handler.removeMessages(55);
                        handler.sendEmptyMessageDelayed(55, 10 * 1000);

                        disCount++;
                        // The reconnect manager is created on the first loss and reused for later
                        // ones.
                        if (mWififConnectManager == null) {
                            // 启动重连
                            mWififConnectManager = new WififConnectManager(getApplicationContext());
                        }
                        String ssid = Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID);
                        mWififConnectManager.connect(ssid);
                    }

                } else {
                    LogHelper.d("PreviewActivity", "清除 设备wifi断开");
                    handler.removeMessages(55);
                }
            }
        }
    }

    class setTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            onTouchEvent(event);

            return false;
        }

    }
}
