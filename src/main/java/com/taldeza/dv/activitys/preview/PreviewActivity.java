package com.taldeza.dv.activitys.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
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
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.preview.view.ijk.Settings;
import com.taldeza.dv.manager.wificonnect.WififConnectManager;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.google.gson.Gson;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.ui.WifiConnectIface;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.graphics.PixelFormat;
import android.os.Message;
import android.text.TextUtils;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.utils.Confecting;
import com.prirolix.mapoper.Iface.IMapClickContentModel;
import com.prirolix.mapoper.Iface.IMapClickOffline;
import com.prirolix.mapoper.manager.MapManager;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import android.content.res.Configuration;
import android.graphics.Color;
import com.selnelor.cameralib.struct.SyncStateMessage;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.prirolix.base.utils.Common;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.utils.Utils;
import android.net.wifi.SupplicantState;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextClock;
import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.activitys.aboutdevice.FirmwareUpgradeEeasytechActivity;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import com.selnelor.cameralib.utils.TestConst;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import android.net.NetworkInfo;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.List;
import java.util.HashMap;
import java.nio.ByteBuffer;
import java.lang.ref.WeakReference;

/**
 * Preview Activity
 * 预览入口Activity
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class PreviewActivity extends CheckPermissionActivity {

	// Posted by showOrHideOverlay and resetFullScreenTask with a 5000 ms delay, only in landscape.
	// It auto-hides both bars after a period without interaction, and it is removed whenever the
	// bars are shown again or the activity stops.
	class FullScreenTask implements Runnable {
		public void run() {
			LogHelper.d(TAG, "Set FullScreen");
			// Setting the flag back to true means the next tap or showOrHideOverlay call shows the
			// bars again, because that method treats true as "show now".
			isShowOverlay = true;
			layoutInfoBar.setVisibility(View.INVISIBLE);
			layoutCommandBar.setVisibility(View.INVISIBLE);
		}
	}

	// Registered in onStart and unregistered in onStop, so snapshot download results are only
	// toasted while the screen is visible. Completions from other apps' downloads reach it too and
	// are filtered by id.
	class DownloadReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The default of -1 keeps intents without a download id from matching, unless the
			// stored downloadingImageID is itself -1. A mismatch leaves the snapshot dialog
			// untouched.
			if (intent.getLongExtra("extra_download_id", -1L) != GlobalData.CAMERA_DEVICE.downloadingImageID) {
				LogHelper.d(TAG, "Not my download file,ignore");
				return;
			}
			File file = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);
			String toastText;
			if (!file.exists()) {
				if (0L == file.length()) {
					file.delete();
					LogHelper.d(TAG, "删除文件3 " + GlobalData.CAMERA_DEVICE.downloadingImageName);
				}
				// A missing file produces a generic error toast instead of the file name.
				toastText = "Snap error";
			} else {
				LogHelper.d(TAG, "download finish = " + file.getName());
				toastText = file.getName();
			}
			ToastManager.displayToast(PreviewActivity.this, toastText);
			// The dialog is hidden and its reference dropped on both paths, so the next
			// showSnapingDialog call builds a fresh dialog.
			hideSnapingDialog();
		}
	}

	// Runs on the Timer thread created in onStart every 1000 ms, and posts to the main handler
	// because updateViewData writes to a TextView. The 1 s period is what turns the byte
	// difference in updateViewData into a per-second speed.
	public class RefreshTask extends TimerTask {
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					updateViewData();
				}
			});
		}
	}

	// Public value that the handler's red-dot case matches. It is sent whenever upgrade info may
	// have changed, which refreshes redDot from RedBotSharedPreUtil.
	public static final int MSG_GET_UPGRADE_INFO = 5015;
	private static final String TAG = "PreviewActivity";
	private View blackView;
	private Button btnEmrBegin;
	private Button btnGetRtcTime;
	private Dialogfrag checkDevUpgradeDialog;
	private Dialogfrag checkSpeechDialog;
	private TextView currentCamera;
	private DashboardView dashboardView;
	private DownloadReceiver downloadReceiver;
	private ProgressBar emmcPbStorgeUsageVolume;
	private TextView emmcTvStorageAvailable;
	private Button goDebugModel;
	Gson gson;
	/**
	 * 全屏/退出全屏 闪烁 imgAnimation
	 */
	private Animation imgAnimation;
	private View imgCameraToggle;
	private View imgCameraToggleLand;
	private ImageView imgFullScreen;
	private ImageView imgFullScreenLand;
	private ImageView imgGpsViewToggle;
	private String isGetCapabilityAll;
	private ImageView ivBatteryCapacity;
	private ImageView ivBrowseFile;
	private ImageView ivCommand;
	private ImageView ivSettings;
	private ImageView ivWifiSignal;
	// Reassigned by findViewsFromFrag on every rotation, so any listener or visibility change must
	// be reapplied after findIncludedViews runs.
	private RelativeLayout layoutCommandBar;
	//底部模块
	private LinearLayout layoutInfoBar;
	private ImageView lockImg;
	// Posts snapshot commands onto mHandlerThread so network calls run in order, one at a time,
	// off the main thread. Its queue is cleared in onDestroy after the thread has been asked to
	// quit.
	private Handler mBackgroundHandler;
	private HandlerThread mHandlerThread;
	private TableLayout mHudView;
	// Screen metrics are captured once and reused. If they are captured while the device is
	// landscape, resizeSurfaceView swaps width and height to get portrait values.
	private DisplayMetrics mPortraitDM;
	private ProgressBar mProgressBar;
	private TextView mRec;
	private SVDrawRectangleEeasytech mSVDraw;
	// Created in onCreate before initIjkPlayer. startIjkPlayer and initIjkPlayer both set player
	// type 4 on it again before each use.
	private Settings mSettings; //ijk播放器的设置类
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
	private LinearLayout rtcTimeLayout;
	private Button sendTestCmd;
	private TextView sensorIdTxt;
	private TextView sensorNumTxt;
	private ProgressDialog snapDialog;
	private View spaceMain;
	private TextView test1;
	private TextView test2;
	private TextView test3; //自动测试sd卡状态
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
	// The handler's switch uses literal numbers. These constants record what each value means, for
	// example 0 save prompt, 1 info-bar refresh, 2 clear prompt, 3 player watchdog, 40/50
	// hide/show progress, 60 hide black view and 70 sync state.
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
	// Both this and MSG_EXIT equal 66. The handler's case 66 only performs the message-service
	// check.
	private final int MSG_CHECK_MESSAGESERVICE_IS_RUNNING = 66;
	private final int MSG_GO_SETTING = 110;
	private final int MSG_HIDE_LOCK = 120;
	private final int MSG_SEMD_HEART = 140;
	private boolean isEnterAlbum = false;
	// (是否)运行同步状态
	private volatile boolean isSyncStating = false;
	//是否在回放
	private boolean isPreeBackPlay = false;
	// Set from the player error listener for eeasytech devices. The next interruptThread check
	// turns it into playError, which re-registers and restarts playback.
	private boolean isPlayerError = false;
	private boolean isPreeSetting = false;
	private RelativeLayout layoutFragLand = null;
	private RelativeLayout layoutFragPort = null;
	private RelativeLayout layoutEmrRecording = null;
	private RelativeLayout layoutSdInfo = null;
	private RelativeLayout layoutEmmcInfo = null;
	int testCount = 0;
	boolean audioToggle = false;
	// ture显示录制紧急录像；false显示正常录制
	boolean isDisplayedEMC = false;
	private boolean initLock = false;
	//是否显示进度条
	private boolean isShowProgress = false;
	//当前进度条内容
	private String progressContent = null;
	// Reset in onResume. After a fourth error the error listener shows a toast and stops
	// scheduling restarts for this resume.
	private int playerErrorCount = 0; //播放器播放异常的次数
	// Holds Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2) and is updated
	// only by resizeSurfaceView. Overlay auto-hide, back handling and touch toggling all depend on
	// it.
	private int currentOrientation = 1;
	/**
	 * 定义handler
	 */
	private final MsgHandler handler = new MsgHandler(this);
	Map<String, Integer> poolMap = null;
	private String pipStyleValue = null;
	private boolean isPrintRunningLog = true;
	// Set when exit is requested while the "connecting" progress is shown. Afterwards exitActivity
	// returns immediately and initAndStartPlayer leaves the screen instead of continuing.
	private boolean connectingExit = false;
	private long lastSyncStateTime = 0L;
	//是否正在请求录像状态
	private boolean isRequesting = false;
	private boolean isRegister = false;
	private int registerFailConut = 0;
	private boolean isOnce = true;
	private int speechRequest = -1;
	// Set in onCreate. btnBackPlay waits if less than 2 s have passed since then, and
	// btnSettingClick waits until 7 s have passed.
	private long goActivityTime = -1L;
	private long disconnectTime = -1L;
	private int disCount = 0;
	//是否要显示控制栏
	private boolean isShowOverlay = true; //是否显示overlay(图标信息等)
	// Cleared in onResume. The first successful getDevInfo of each resume runs checkDevUpgrade,
	// and for non-eeasytech devices later passes skip refetching the attributes.
	private boolean deviceAttrLoaded = false;
	//是否已加载过设备相关配置
	private boolean remotePreferLoaded = false; //是否获取过远程配置
	// Time-sync attempt counter. It starts at -1, each failure adds 1, and success sets it to 10.
	// syncTime only tries while the value is below 2, so after three failures (-1, 0, 1 -> 2) the
	// sync is skipped until the next onResume.
	private int isSyncTime = -1; //是否进行过时间校准
	//是否发送心跳包
	private boolean isSendHear = false; //发送心跳标志
	//是否通知线程去关闭  停止录像
	private boolean isSendStopRecording = false; //发送停止录像标志
	//0主摄像头；1副摄像头
	private int mCamId = -1; // camera ID
	private String mCamChnl = "1"; // camera channel
	private String mRtspURL = "";
	private boolean IsTOcamchnl = false;
	private FullScreenTask fullScreenTask = null;
	//顶部按钮
	private PopupWindow mWindow = null;
	private String sdState = "";
	private String emmcSdState = "";
	private int resId = -1; //提示语
	private long lastStartIjkTime = 0L;
	private boolean isCreate = false;
	private boolean isGetRtcTime = true;
	private String lastRtcTime = null;
	private WififConnectManager mWififConnectManager = null;
	private boolean reStart = true;
	private int syncTimeCount = 0;
	private long startRecordTime = -1L;
	private boolean isThreeCamera = false;
	// Timestamp used to ignore camera-toggle taps that come within 1000 ms of the previous one.
	private long lastClickToggleCamera = -1L;
	// Previous cumulative receive count in KB. Starting at -1 makes the very first reading show
	// the total plus one, for example 5000 KB read first is displayed as 5001.
	private long lastWifiSpeed = -1L;
	// Formats speeds with exactly two decimals, for example 1.5 becomes "1.50".
	private DecimalFormat showFloatFormat = new DecimalFormat("0.00");
	// True while the screen is leaving for album or settings. It suppresses the eeasytech
	// re-register on completion or error, and it is cleared in onResume and when the progress bar
	// hides (message 40).
	private boolean enterSetting = false;
	private boolean isShowAdas = false;
    private static final int HANDLER_PLAYER_REOPEN_VIDEO = 3;
    private static final int HANDLER_PLAYER_5 = 5;
    private static final int HANDLER_PLAYER_6 = 6;
    private final static int MSG_RTC_TIME = 90;

	public PreviewActivity() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.d(TAG, "onCreate");
		LogWriteFile.wPreview(TAG, "进入预览界面 onCreate");
		// Feature id 1 is Window.FEATURE_NO_TITLE. The platform requires it to be requested before
		// setContentView.
		requestWindowFeature(1);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout depends on the stored GPS-model preference. Both layouts must supply every
		// view id that findLocalViews and findIncludedViews look up.
		Boolean isGoke = SharedPreferencesUtil.isGpsModel(this);
		if (isGoke) {
			setContentView(GlobalOem.oem.getLayoutId().gps_main());
		} else {
			setContentView(GlobalOem.oem.getLayoutId().main());
		}
		goActivityTime = System.currentTimeMillis();
		isCreate = true;

		// The current BSSID and SSID are copied into the global device object, with the
		// surrounding quotes that Android adds to SSIDs removed.
		manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		if (wifiInfo != null) {
			GlobalData.CAMERA_DEVICE.macAddress = wifiInfo.getBSSID();
			GlobalData.CAMERA_DEVICE.SSID = Utility.removeDoubleQuote(wifiInfo.getSSID());
		}
		// The communication-init broadcast goes out before any view setup, so the socket side can
		// start while the layout is still being built.
		initCommunication();
		findLocalViews();
		// findIncludedViews must run before resizeSurfaceView and setButtonListeners, because it
		// assigns the video frames and the bar buttons from the orientation-specific layout.
		findIncludedViews();

		setButtonListeners();
		// Passing null makes resizeSurfaceView read the current resources configuration.
		resizeSurfaceView(null);
		initVoice();
		// Message MSG_GET_UPGRADE_INFO syncs the red dot on the settings entry with the stored
		// flag.
		handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);

		// The MapView has to receive onCreate with the saved state before any other lifecycle
		// call. Its later onResume happens in loadMap.
		if (mapView != null) {
			LogHelper.d(TAG, "mapOper mapView.onCreate()");
			int type = SharedPreferencesUtil.getMapSelect(this);
			mapView.setMapType(type);
			mapView.onCreate(savedInstanceState);
		}
		handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
		netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
		fullScreenTask = new FullScreenTask();
		// The background thread serves only mBackgroundHandler. It is quit in onDestroy.
		mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
		mHandlerThread.start();
		mBackgroundHandler = new Handler(mHandlerThread.getLooper());
		messageReceiver = new MessageReceiver();

		// From API 33, a receiver registered at runtime needs an explicit exported flag. Marking
		// this one not exported limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));
		}

		mSettings = new Settings(this);

		// init player
		mSettings.setPlayer(4);
		initIjkPlayer();

		// When the auto-upgrade flag is on, message 110 runs btnSettingClick on a new thread after
		// 3 s, which stops recording and opens the device info page.
		if (GlobalData.GOKE_AUTO_UPGRADE) {
			handler.sendEmptyMessageDelayed(MSG_GO_SETTING, 3000);
		}
		HeartbeatManager.getInstance().init(PreviewActivity.this);
		HeartbeatManager.getInstance().release();
	}

	// Maps the protocol's current device name to a protocol type, port and address, and broadcasts
	// them so the communication layer can open its socket. A device name not listed leaves
	// protocolType at -1, and then no broadcast is sent.
	private void initCommunication() {
		Intent intent = new Intent("action.communication.init");
		String device =GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
			int protocolType = -1;
			switch (device) {
				case "HiDvr":
					protocolType = 1;
					intent.putExtra("extra_communication_port", 9002);
					intent.putExtra("extra_communication_ip", "192.168.169.1");
					break;
				case "HimDvr":
					intent.putExtra("extra_communication_port", 49142);
					intent.putExtra("extra_communication_ip", "");
					protocolType = 2;
					break;
				case "eeasytechDvr":
					protocolType = 4;
					intent.putExtra("extra_communication_port", 5000);
					intent.putExtra("extra_communication_ip", "192.168.169.1");
					break;
			}

		if (protocolType != -1) {
			LogWriteFile.wSocket("PreviewActivity", "发送广播 ACTION_COMMUNICATION_INIT 初始化 " + protocolType);
			intent.putExtra("extra_communication_type", protocolType);
			sendBroadcast(intent);
		}
	}

	private boolean mBackPressed;

	public void onBackPressed() {
		this.mBackPressed = true;
		LogHelper.d(TAG, "点击了系统返回按钮 ");
		LogWriteFile.write(TAG, "点击了系统返回按钮", "logUrl.txt");
		super.onBackPressed();
	}

	// registerClient returns 0 on success, so isRegister ends up true only for a 0 result.
	// syncRegister checks the field right after this call.
	private void register() {
		isRegister = GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(
				GlobalData.CAMERA_DEVICE.ip,
				GlobalData.CAMERA_DEVICE.clientIP) == 0;
	}

	// Runs before onResume. It shows the waiting overlay and registers the download receiver, and
	// it starts the speed timer when the preference is on.
	protected void onStart() {
		super.onStart();
		LogHelper.d(TAG, "onStart");
		// Inside the post-upgrade or restore window nothing is set up. onStop null-checks the
		// receiver and timer, so skipping here is matched there.
		if (isDevUpgradeing()) {
			return;
		}
		showProgressBar(getString(R.string.waiting), 0);
		downloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
		// The receiver is registered as exported because DOWNLOAD_COMPLETE is sent by the system
		// download service, not by this app.
		if (Build.VERSION.SDK_INT >= 26) {
			registerReceiver(downloadReceiver, intentFilter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, intentFilter);
		}
		updateUIByModeAndWorkState();
		if (SharedPreferencesUtil.isShowNetWorkSpeed(this)) {
			// onStop cancels and nulls the timer, so each start creates a new one. A cancelled
			// java.util.Timer cannot schedule new tasks.
			if (timer == null) {
				timer = new Timer();
			}
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
		}
	}

    // Fetches the SD prompt string on a new thread and maps it to a string resource, or to -1 for
    // available, unknown or null. It then posts message 5 so promptSdInfo updates the prompt and
    // the capture button on the main thread. For example, "SDPROMPT_OUT" yields sd_prompt_out and
    // disables capture.
    private void getPromptInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                sdState = GlobalData.CAMERA_DEVICE.getSdPromptInfo();//获取 sdcard 信息
                LogHelper.d(TAG, "getPromptInfo() " + sdState);
                if (sdState != null) {
                    switch (sdState) {
                        case "SDPROMPT_AVAILABLE":
                            // resId is a shared field. The SD and eMMC prompt threads and
                            // processMsgSyncState all write it, but each passes its own value on
                            // through a message argument or a direct call.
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

                // arg1 carries the resource id, so the handler does not depend on the shared resId
                // field when it runs.
                Message message = handler.obtainMessage();
                message.what = HANDLER_PLAYER_5;
                message.arg1 = resId;
                handler.sendMessage(message);//update SD info

                // In the automated test mode, a known device type also gets its G-sensor
                // sensitivity parameter set to that device's own value.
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

    // eMMC counterpart of getPromptInfo. It maps the eMMC prompt to the *_emmc strings and posts
    // message 6, so promptSdInfoEmmc adds the "EMMC:" prefix, and it does nothing unless the
    // device type is 2 or 4. The protocol-error case reuses the SD string.
    private void getEmmcPromptInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                emmcSdState = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdPrompt(null);
                LogHelper.d(TAG, "getEmmcPromptInfo() " + emmcSdState);
                if (emmcSdState != null) {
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

    // Resets all per-visit device state so the sync chain refetches everything, checks that the
    // phone is still on the device's Wi-Fi, and schedules the first sync pass 500 ms later.
    @Override
    protected void onResume() {
        super.onResume();

        // The ADAS drawing surface is placed above the video surface and made transparent, so only
        // the rectangles it draws cover the picture.
        if (mSVDraw != null) {
            mSVDraw.setZOrderOnTop(true);
            mSVDraw.setZOrderMediaOverlay(true);
            mSVDraw.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        DashCamApp.isKillExit = true;
        DashCamApp.isShowConnectDialog = false;
        LogHelper.d(TAG, "onResume");

        loadMap(); //加载地图组件

        deviceAttrLoaded = false;
        enterSetting = false;
        isEnterAlbum = false;
        playerErrorCount = 0;

        // A missing or all-zero Wi-Fi address means no network. finish() only schedules the close,
        // so the rest of this method still runs in this call.
        String ip = HandShakeManager.getInstance(this).getWifiIpAddress();
        if (ip == null || ip.equals("0.0.0.0")) {
            finish();
        }
        LogWriteFile.write(TAG, "进入预览界面 onResume", "logAutoRecord.txt");
        LogWriteFile.write(TAG, "进入预览界面 onResume", "logUrl.txt");
        // Marks the heartbeat as busy while the preview is in front. onPause clears it.
        HeartbeatManager.getInstance().setBusystatus(true);//心跳

        // For HimDvr the cached mCamId is only used to refresh the label. For other devices,
        // getCamid may make a device query when mCamId is -1, so it runs on a worker thread.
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

        // Clearing the cached work state and storage info forces getSDInfo, getSdinfoEmmc and
        // getWorkState to fetch fresh values on the next pass.
        GlobalData.CAMERA_DEVICE.workState = null;
        GlobalData.CAMERA_DEVICE.sdCardInfo = null;
        GlobalData.CAMERA_DEVICE.emmcSdCardInfo = null;
        remotePreferLoaded = false;
        isSyncTime = -1;
        isSendHear = false;
        syncTimeCount = 0;
        pipStyleValue = null;
        // Message 70 starts syncState. Removing it first keeps only one pending pass, and the 500
        // ms delay lets the layout settle first.
        handler.removeMessages(70);
        handler.sendEmptyMessageDelayed(70, 500);


        // Returning from album or settings re-enables the automatic recording start in
        // getWorkState.
        isSendStopRecording = false;
        LogWriteFile.write(TAG, "默认 isSendStopRecording 赋值 false", "logAutoRecord.txt");

        // Result code 5 tells the calling screen that the preview closed because a device upgrade
        // or restore is in progress.
        if (isDevUpgradeing()) { // 是否软件升级过程。
            setResult(5);
            finish();
        }

        initLock = false;

        testCount++;
        // Message 66 checks whether the message service is running. If it is not, the service is
        // started and the check repeats every 5 s until it runs.
        handler.sendEmptyMessage(66);

        // The black cover stays until onPrepared sends message 60, which hides it together with
        // the progress bar.
        if (!mVideoView.isPlaying()) {
            blackView.setVisibility(View.VISIBLE);
        }

        // The Wi-Fi receiver is registered only after the connection check passes, and onPause
        // unregisters it. A failed check leaves the screen through exitActivity and returns,
        // skipping the title setup.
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

        // Shows both bars again and, in landscape, restarts the 5 s auto-hide.
        resetFullScreenTask();

        WifiInfo info = manager.getConnectionInfo();
        if (info != null) {
            GlobalData.CAMERA_DEVICE.macAddress = info.getBSSID();
            GlobalData.CAMERA_DEVICE.SSID = Utility.removeDoubleQuote(info.getSSID());
        }
        TextView txtTitle = (TextView) findViewById(R.id.title_content);
        txtTitle.setText(GlobalData.CAMERA_DEVICE.SSID);

    }


    // Applies the stored dashboard and ADAS visibility and wires overlay toggling to taps on them.
    // It then initialises MapManager with the stored map type and content model and resumes the
    // MapView, and offers the offline-map prompt at most once per process.
    private void loadMap() {

        if (null != dashboardView) {
            boolean isShowGpsView = SharedPreferencesUtil.isShowGpsView(getApplicationContext());
            dashboardView.setVisibility(isShowGpsView ? View.VISIBLE : View.GONE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In portrait, a tap always shows the bars. In landscape the flag is left
                    // alone, so the tap toggles them.
                    if (currentOrientation == 1) {
                        isShowOverlay = true;
                    }

                    showOrHideOverlay();

                    // A false flag after the call means the bars were just made visible, so their
                    // icons are refreshed.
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
            // The toggle icon mirrors the stored preference read above, not the current view
            // state.
            imgGpsViewToggle.setImageResource(isShowGpsView ? R.drawable.toggle_gpsview_on :
                            R.drawable.toggle_gpsview_off
            );
        }

        if (null != mapView) {
            LogHelper.d(TAG, "mapOper mapView.onResume()");
            // The satellite signal panel appears only when the stored GPS RSSI preference equals
            // 2.
            boolean rssiVisible = SharedPreferencesUtil.getGpsRssi(this) == 2;
            mapView.setGpsRssiLayoutVisibility(rssiVisible);
            int type = SharedPreferencesUtil.getMapSelect(getApplicationContext());
            int contentModel = SharedPreferencesUtil.getMapContentModel(getApplicationContext());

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

                    // A process-wide flag: once the offline-map check has run, switching the
                    // content model again only saves the choice.
                    if (GlobalData.isShowOffileMapTips) //已经提示过，不再提示
                        return;

                    // Content model 1 makes getOffMap check for downloaded offline cities and show
                    // the download hint when there are none.
                    if (contentModel == 1) {
                        getOffMap();
                        GlobalData.isShowOffileMapTips = true;
                    }

                }
            });


            mapView.onResume();

            // The same one-time check is made on resume, for a content model that was already
            // selected earlier.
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


    // Tears down what onStart set up: the speed timer, the download receiver, the pending
    // auto-hide and the player watchdog. It then releases the player. onPause has already stopped
    // the player once.
    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.d(TAG, "onStop");

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }


        // Removing the auto-hide callback keeps FullScreenTask from touching the bars after the
        // activity is hidden.
        handler.removeCallbacks(fullScreenTask);
        mStrSSID = null;
        LogWriteFile.wTest(TAG, "关闭播放线程2");

        // Message 3 is the player watchdog. Removing it stops the reconnect loop while the screen
        // is not visible.
        handler.removeMessages(HANDLER_PLAYER_REOPEN_VIDEO);

        // 释放IjkPlayer对象
        stopIjkPlayer();
    }

    // Stops and releases the player and ends background playback. native_profileEnd pairs with the
    // native_profileBegin in initIjkPlayer.
    private void stopIjkPlayer() {
        LogHelper.d(TAG, "stopIjkPlayer");

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        IjkMediaPlayer.native_profileEnd();
    }

    // Chooses the RTSP URL for the current camera and starts playback, optionally releasing the
    // old player first. When the device lists no streams, the preview is left through
    // exitActivity.
    private void startIjkPlayer(boolean isRestart) {
        LogWriteFile.wPreview(TAG, "startIjkPlayer()");
        if (isRestart) {
            LogWriteFile.wTest(TAG, "释放ijk");
            stopIjkPlayer();
        }
        LogHelper.d(TAG, "startIjkPlayer() " + mVideoView.isPlaying());
        mSettings.setPlayer(4);

        // The overlay is shown only when it is hidden, so text already showing, such as
        // "connecting", is not replaced.
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            showProgressBar(getString(R.string.waiting), 0);
        }

        List<PreviewToggleInfo> rtsps = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps();

        if (null == rtsps || rtsps.size() < 1) {
            exitActivity();
            return;
        }

        // With toggle type 0 each camera has its own URL, chosen by mCamId (or index 0 while it is
        // -1). For example, mCamId 1 with two streams plays the second URL. With any other type,
        // the device switches cameras itself and index 0 is always played.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType() == 0) {
            mRtspURL = rtsps.get(mCamId >= 0 ? mCamId : 0).getRtsp();
        } else {
            mRtspURL = rtsps.get(0).getRtsp();
        }


        mVideoView.setVideoPath(mRtspURL);
        LogWriteFile.wPreview(TAG, "343465 ijk播放器 开始播放..." + mRtspURL);
        mVideoView.start();
        initLock = false;
    }

	// Binds the video view and its optional HUD, loads the ijk native libraries and installs the
	// prepared, completion and error listeners. All reconnect behaviour of the preview is decided
	// in these listeners.
	private void initIjkPlayer() {
		// 默认解码
		mSettings.setPlayer(4);
		mHudView = (TableLayout) findViewById(R.id.hud_view);
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		mVideoView.setVisibility(View.VISIBLE);

		if (SharedPreferencesUtil.isShowHud(this)) {
			mHudView.setVisibility(View.VISIBLE);
		} else {
			mHudView.setVisibility(View.GONE);
		}
		// loadLibrariesOnce loads the native libraries only on its first call, so running this
		// again after a rotation does not load them again.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mVideoView.setHudView(mHudView);

		// Once the stream is prepared, message 60 after 400 ms hides the progress bar and the
		// black cover. The surface is resized on the UI thread now that the video dimensions are
		// known.
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				handler.sendEmptyMessageDelayed(60, 400);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resizeSurfaceView(null);
					}
				});

			}
		});

		// A live stream only "completes" when its connection drops. eeasytech devices re-register
		// on a worker thread, unless the screen is leaving for settings or the album. Every other
		// device restarts the player at once.
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {
				LogWriteFile.wPreview("PreviewActivity","重连...");
				LogWriteFile.write("PreviewActivity", "预览界面，播放器认为播放结束了", "logException.txt");

				// Resetting lastStartIjkTime lets the next start attempt proceed without waiting.
				lastStartIjkTime = 0;
				if ((GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr"))
						&& (!enterSetting)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(GlobalData.CAMERA_DEVICE.ip,
									GlobalData.CAMERA_DEVICE.clientIP);
							handler.removeMessages(3);
							handler.sendEmptyMessageDelayed(3000, 3L);
						}
					}).start();
				} else {
					startIjkPlayer(true);
				}
			}
		});

		// Counts errors during this resume. The fourth error shows a toast, hides the progress bar
		// and returns without scheduling a restart. The toast reads the encryption-failure message
		// when the product name contains "encrypted".
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				LogHelper.d("PreviewActivity", "预览错误 what " + what + " extra " + extra);
				playerErrorCount++;
				LogWriteFile.wPreview("PreviewActivity","ijkplayer 报错 what " + what + " extra " + extra);
				if (playerErrorCount > 3) {
					GlobalOem.oem.getEncryptionID();
					String productName = GlobalData.CAMERA_DEVICE.deviceAttr.getProduct();
					if (productName == null) {
						productName = "general";
					}
					if (!productName.contains("encrypted")) {
						ToastManager.displayToast(getApplicationContext(), getString(R.string.player_exception));
					} else {
						ToastManager.displayToast(getApplicationContext(), getString(R.string.encryption_failed));
					}
					hideProgressBar();
					return true;
				}
				// For eeasytech devices the restart is not scheduled here. The flag makes the next
				// interruptThread check run playError, which re-registers and restarts.
				if ((GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")
				)&&(!enterSetting
				)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							LogHelper.d("PreviewActivity","url123 exitrecorder");
							isPlayerError = true;
						}

					}).start();

					return true;
				}
				LogWriteFile.wPreview("PreviewActivity","重启播放线程");
				// Other devices retry through the watchdog after 3 s. Removing message 3 first
				// keeps just one restart pending.
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, 3000L);

				return true;
			}
		});


	}

	// The map saves its own state, and testCount is saved alongside it so it survives recreation.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView!=null){
			LogHelper.d("PreviewActivity","mapOper mapView.savedInstanceState()");
			mapView.onSaveInstanceState(outState);
		}
		outState.putInt("testCount",testCount);

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		testCount = savedInstanceState.getInt("testCount");
	}

	// Stops everything that talks to the device while the screen is in the background. Clearing
	// isRegister forces syncRegister to register again on the next resume, and removing messages
	// 70 and 3 stops the sync chain and the watchdog.
	@Override
	protected void onPause() {
		super.onPause();
		MapManager.getInstance().clearMap();
		if (mapView!=null){
			LogHelper.d("PreviewActivity","mapOper mapView.onPause()");
			mapView.onPause();
		}
		// Clears the busy flag that onResume set on the heartbeat manager.
		HeartbeatManager.getInstance().setBusystatus(false);

		LogHelper.d("PreviewActivity", "onPause");
		LogWriteFile.wTest("PreviewActivity", "退出了预览界面");
		if (null != wifiReceiver) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		lastStartIjkTime = 0;
		isRegister = false;
		stopIjkPlayer();
		handler.removeMessages(70);
		handler.removeMessages(3);
	}

	// Final teardown. All handler messages are dropped before the background looper quits,
	// messageReceiver (registered in onCreate) is unregistered, the shared work state is set back
	// to idle and the sound pool is released.
	@Override
	protected void onDestroy() {
		LogHelper.d("PreviewActivity", "background onDestroy");
		if (mapView!=null){
			LogHelper.d("PreviewActivity","mapOper mapView.onDestroy()");
			mapView.onDestroy();
		}
		LogWriteFile.wPreview("PreviewActivity","退出预览界面");
		// remove all messages
		handler.removeCallbacksAndMessages(null);
		mHandlerThread.quit();
		mBackgroundHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(messageReceiver);
		messageReceiver = null;
		GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";

		if (null != mSoundPool) {
			mSoundPool.release();
		}
		super.onDestroy();
	}


	/**
	 * 设置双摄像头切换文字
	 */
	private void updateCamText() {
		// Shows the current camera's description from the stream list. While mCamId is -1 or out
		// of range, the label keeps its old text; for example, two streams and mCamId 1 show the
		// second stream's description.
		int size = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size();

		if (mCamId < size && mCamId != -1) {
			String desc = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().get(mCamId).getDesc();
			currentCamera.setText(desc);// 双镜头
			LogHelper.d("PreviewActivity", "切换摄像头 设置文字 " + desc);
		}
	}

	// Stops the handshake thread, then returns to the device list with CLEAR_TOP so this screen is
	// removed from the back stack.
	private void backToDeviceManage() {
		HandShakeManager.getInstance(this).setExitThread(true);
		goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	// The surface is resized at once with the new configuration. The view rebinding is posted as
	// message 8 so it runs after this callback, and removing any pending 8 folds quick successive
	// rotations into a single rebuild.
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogHelper.d("PreviewActivity", "onConfigurationChanged " + newConfig.orientation);
		resizeSurfaceView(newConfig);
		handler.removeMessages(8);
		handler.sendEmptyMessage(8);
	};


	// findIncludedViews must come first because it replaces the bar and button fields with the
	// views of the newly visible orientation layout. The listeners, overlay state, icons and
	// enabled state are then applied to those new views.
	private void processMsgConfigurationChanged(){
		// 必须放在第一个调用 详情查看findIncludedViews
		findIncludedViews();
		setButtonListeners();// 绑定点击事件
		// Setting true before the call makes showOrHideOverlay show the bars and restart the
		// landscape auto-hide.
		isShowOverlay = true;
		showOrHideOverlay();
		updateUIByModeAndWorkState();
		hidePopwinMenu();
		setCmdMsgEnable(true);
		if (dashboardView!=null){
			dashboardView.refresh();
		}

	}

	/**
	 * 显示或隐藏首部和底部
	 */
	private void showOrHideOverlay() {

		// When the flag is false, the bars are hidden and the flag flips to true. When it is true,
		// the bars are shown, the auto-hide is restarted (landscape only) and the flag flips to
		// false. For example, a landscape tap with the flag true shows the bars, and
		// FullScreenTask hides them 5 s later.
		if (!isShowOverlay) {

			layoutInfoBar.setVisibility(View.INVISIBLE);
			layoutCommandBar.setVisibility(View.INVISIBLE);
			isShowOverlay = true;
		} else {
			layoutInfoBar.setVisibility(View.VISIBLE);
			layoutCommandBar.setVisibility(View.VISIBLE);
			handler.removeCallbacks(fullScreenTask);
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				handler.postDelayed(fullScreenTask, 5000);
			}

			isShowOverlay = false;
		}

	}

	// Builds the snapshot progress dialog on first use as a system-alert window that cannot be
	// cancelled by the user, then shows it. hideSnapingDialog drops it again.
	private void showSnapingDialog() {
		if (null == snapDialog) {
			ProgressDialog.Builder builder = new ProgressDialog.Builder(this);
			builder.setTitle(R.string.snap_and_download);
			builder.setMessage("");
			snapDialog = builder.create();
			snapDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 在线程中使用要添加这句话
			snapDialog.setCanceledOnTouchOutside(false);
			snapDialog.setCancelable(false);
		}
		snapDialog.show();
	}

	private void hideSnapingDialog() {
		if (null != snapDialog) {
			snapDialog.hide();
		}
		snapDialog = null;
	}

	// Handles a device status message: arg2 is the mode, arg1 the type, eventid the event and
	// payload the message. Playback, UVC or USB-storage mode, or a power-off event, sends the user
	// back to the device list. Other events update recording, EMR, audio and storage UI, and
	// storage events also map their payload to an SD prompt.
	private void processMsgSyncState(SyncStateMessage obj) {
		String state = obj.arg2;
		String type = obj.arg1;
		String result = obj.result;
		String eventId = obj.eventid;
		String message = obj.payload;
		LogHelper.d("PreviewActivity", "socketsocket8 " + " SyncMsg mode = " + state + ", arg1 = " + type
				+ ", result = " + result + ", eventid = " + eventId + ", payload = " + message);

		// These modes cannot show live video, so the handshake thread is stopped and the device
		// list is opened with CLEAR_TOP.
		if ("PLAYBACK".equals(state) || "STATEMNG_POWEROFF".equals(eventId) || "UVC".equals(state) || "USB_STORAGE".equals(state)) {

			if ("PLAYBACK".equals(state)) {
				ToastManager.displayToast(PreviewActivity.this, R.string.playback_mode_no_live_play);
			}
			HandShakeManager.getInstance(this).setExitThread(true);
			goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return;
		}

		switch (eventId) {
			case "STORAGEMNG_FS_CHECK_FAILED":
			case "STORAGEMNG_MOUNT_FAILED":
			case "STORAGEMNG_DEV_ERROR":
			case "STORAGEMNG_FS_EXCEPTION":
				// Clearing the cached card info makes updateInfoBar hide the SD bar and makes the
				// next getSDInfo refetch the card state.
				GlobalData.CAMERA_DEVICE.sdCardInfo = null;
				updateInfoBar();
				break;

			case "STATEMNG_TRIGGER":
				if ("SUCCESS".equals(result)) {
					promptSaved(R.string.saved);
				} else {
					promptSaved(R.string.unsaved);
					LogWriteFile.write("PreviewActivity", "拍照异常", "logException.txt");
				}

				break;

			// 紧急录制开始
			case "STATEMNG_EMR_BEGIN":
					// EMR state and the lock icon change only when the app configuration asks for
					// EMR tips and the device reports success.
					if (GlobalOem.oem.getAppConfiguration().isNeedEmrTips() && "SUCCESS".equals(result)) {
						GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
						lockImg.setVisibility(View.VISIBLE);
						promptSaved(R.string.emr_recording);

						if (Confecting.isAutoTestToggle) {
							test2.setText("Gsensor 检测成功");
							test2.setTextColor(Color.GREEN);
						}
					}
				break;
			// 紧急录制结束
			case "STATEMNG_EMR_END":
					if (GlobalOem.oem.getAppConfiguration().isNeedEmrTips() && "SUCCESS".equals(result)) {
						GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
						mVideoImg.setAnimation(imgAnimation);
						mVideoImg.setVisibility(View.VISIBLE);
						mRec.setVisibility(View.VISIBLE);
						lockImg.setVisibility(View.INVISIBLE);
						// Clearing the flag lets the next EMR begin event show its prompt again.
						isDisplayedEMC = false;
					}

				break;

			// 开始录制
			case "STATEMNG_START":
				if ("SUCCESS".equals(result)) {
					GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
					mVideoImg.setAnimation(imgAnimation);
					mVideoImg.setVisibility(View.VISIBLE);
					mRec.setVisibility(View.VISIBLE);
				}
				break;

			// 停止录制
			case "STATEMNG_STOP":
				if ("SUCCESS".equals(result)) {
					GlobalData.CAMERA_DEVICE.workState = "STATEMNG_STOP";
					mVideoImg.clearAnimation();
					mVideoImg.setVisibility(View.GONE);
					mRec.setVisibility(View.GONE);
				}
				break;
			// 开关音频设置
			case "STATEMNG_SETTING":
				// The audio setting is read over the network, so the read runs on a worker thread.
				// A toast appears only when the changed setting is the audio one.
				new Thread(new Runnable() {

					@Override
					public void run() {
						audioToggle = GlobalData.CAMERA_DEVICE.getAudioEncode();
						GlobalData.CAMERA_DEVICE.prefer.audioCodec = audioToggle;
						if (type.equals("AUDIO")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									promptSaved(audioToggle
											? R.string.open_audio : R.string.close_audio);
								}
							});
						}

					}
				}).start();

				break;

			case "STORAGEMNG_DEV_UNPLUGED":
				GlobalData.CAMERA_DEVICE.sdCardInfo = null;
				break;
		}

		// For any storage event, the payload decides the SD prompt. A payload not listed below
		// keeps the resId value left by the last writer, and that value is still passed to
		// promptSdInfo.
		if (eventId.startsWith("STORAGE")) {
			switch (message) {
				case "SDPROMPT_OUT":
					LogHelper.d("PreviewActivity", "未插SD卡");
					resId = R.string.sd_prompt_out;
					GlobalData.CAMERA_DEVICE.workState = null;
					mVideoImg.clearAnimation();
					mVideoImg.setVisibility(View.INVISIBLE);
					mRec.setVisibility(View.INVISIBLE);
					// 插拔SD卡会报状态，之前没有sd卡信息，就不解析更新空间信息
					if (GlobalData.CAMERA_DEVICE.sdCardInfo != null) {
						// Total and free space of -1 make DevUtil.checkSD decide whether the card
						// is usable, and updateSdInfo redraws the bar.
						GlobalData.CAMERA_DEVICE.sdCardInfo.setSdtotalspace(-1);
						GlobalData.CAMERA_DEVICE.sdCardInfo.setSdfreespace(-1);
						updateSdInfo();
					}
					break;
				case "SDPROMPT_PREPARING":
					resId = R.string.sd_prompt_preparing;
					break;
				case "SDPROMPT_DAMAGED_CHANGE":
					resId = R.string.sd_prompt_damaged_change;
					break;
				case "SDPROMPT_NEED_FORMAT":
					resId = R.string.sd_prompt_need_format;
					break;
				case "SDPROMPT_ERROR_PLUG":
					resId = R.string.sd_prompt_error_plug;
					break;
				case "SDPROMPT_AVAILABLE":
					resId = -1;
					break;
				case "SDPROMPT_FORMAT_ING":
					resId = R.string.sd_prompt_format_ing;
					break;
				case "SDPROMPT_SPEED_LOW":
					resId = R.string.sd_prompt_speed_low;
					break;
				case "SDPROMPT_BUTT":
					resId = R.string.sd_prompt_butt;
					break;
				case "SDPROMPT_FORMAT_FAILED":
					LogHelper.d("PreviewActivity", " 格式化SD卡 R.string.sd_prompt_format_failed");
					resId = R.string.sd_prompt_format_failed;
					break;
			}
			promptSdInfo(resId);
		}
	}

	// Unlike showOrHideOverlay, this always shows both bars and leaves isShowOverlay unchanged. In
	// landscape it also schedules the auto-hide 5 s later.
	private void resetFullScreenTask() {
		LogHelper.d("PreviewActivity", "reset FullScreenTask");
		handler.removeCallbacks(fullScreenTask);
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			handler.postDelayed(fullScreenTask, 5000);
		}

		layoutInfoBar.setVisibility(View.VISIBLE);
		layoutCommandBar.setVisibility(View.VISIBLE);
	}


	/**
	 * 预览的同步状态
	 */
	private void syncState() {
		// Until the phone is on the saved device's Wi-Fi, sync is retried every second without
		// starting a thread.
		if (!isConnectDev()) {
			LogWriteFile.wPreview("PreviewActivity", "不是我们的记录仪");
			LogHelper.d("PreviewActivity", "73687565 不是我们的记录仪");
			handler.removeMessages(70);
			handler.sendEmptyMessageDelayed(70, 1 * 1000);
			return;
		}
		// A pass already running handles any request flags at its next interruptThread check, so a
		// second message 70 is dropped here.
		if (isSyncStating) {
			return;
		}
		// The flag is set on the main thread before the worker starts, so another message 70
		// arriving before the thread runs is also ignored.
		isSyncStating = true;
		LogWriteFile.write("PreviewActivity", "syncState 线程开始...", "logAutoRecord.txt");
		// Each step below returns false after scheduling its own retry of message 70, usually
		// after 2500 ms. A full pass ends in resetThread, which schedules the next pass 5 s later.
		// The interruptThread checks between steps let pending album, settings or player-error
		// requests run on this worker.
		new Thread(() -> {

			// Set before the first interrupt check; it drops back to false on a failed step, an
			// interrupt or a complete pass.
			isSyncStating = true;

			if (interruptThread())
				return;

			if (!syncRegister()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			if (!syncTime()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			// The result is not checked, so the chain goes on after an SD failure. In that case
			// getSDInfo has already queued a retry.
			getSDInfo();

			if (interruptThread())
				return;

			getSdinfoEmmc();

			if (interruptThread())
				return;

			// novatek reports its picture-in-picture style as a localised string. The style is
			// matched against four labels to give mCamId 0 to 3, and it is read once per resume
			// because onResume clears pipStyleValue.
			if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("novatek")) {
				if (pipStyleValue == null) {
					pipStyleValue = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getParameter(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.getWorkMode(), "pip_style");
					if (pipStyleValue != null) {
						LogHelper.d("PreviewActivity", " 获得 mCamId " + pipStyleValue);
						if (pipStyleValue.equals(getString(R.string.front_sensor))) {
							mCamId = 0;
						} else if (pipStyleValue.equals(getString(R.string.back_sensor))) {
							mCamId = 1;
						} else if (pipStyleValue.equals(getString(R.string.front_big_after_small))) {
							mCamId = 2;
						} else if (pipStyleValue.equals(getString(R.string.front_samll_after_big))) {
							mCamId = 3;
						}
						LogHelper.d("PreviewActivity", "获得 mCamId " + mCamId);
						runOnUiThread(PreviewActivity.this::updateDoubleCamText);
					}
				}
			}

			if (interruptThread())
				return;

			// Like the other failed steps, a false getCamid() clears isSyncStating.
			if (!getCamid()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			// eeasytech capabilities are fetched only while no setting-item list exists. Other
			// devices refetch them on every pass.
			if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
				if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getSetItemList() == null) {
					GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(
							GlobalData.CAMERA_DEVICE.ip);
					LogHelper.d("PreviewActivity", "isGetCapabilityAll " + isGetCapabilityAll);
				}
			} else {
				GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(
						GlobalData.CAMERA_DEVICE.ip);
			}

			if (interruptThread())
				return;

			if (!getDevInfo()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			// Message 1 refreshes the info bar with the device attributes just read, before the
			// recording state is checked.
			handler.sendEmptyMessage(1);

			// getWorkState also returns false after it has asked the device to start recording, so
			// the next pass reads the new state.
			if (!getWorkState()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			if (!sendhear()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread()) {
				return;
			}

			if (!getAudio()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			if (!getSdinfoEmmc()) {
				isSyncStating = false;
				return;
			}

			if (interruptThread())
				return;

			// The guard is cleared before resetThread schedules the next pass, so that pass is not
			// mistaken for a pass still running.
			isSyncStating = false;
			resetThread();

		}).start();
	}

    // Runs any pending user or player request on the calling sync thread, in the order album,
    // settings, player error, and ends the pass. Each branch clears isSyncStating so a later
    // message 70 can start a new pass.
    private boolean interruptThread(){
        if (isPreeBackPlay) {
            btnBackPlay();
            isSyncStating = false;
            return true;
        } else if(isPreeSetting){
            btnSettingClick();
            isSyncStating = false;
            return true;
        } else if(isPlayerError){ //解码失败
            playError();
            isSyncStating = false;
            return true;
        }
        return false;
    }



    // On novatek, mCamId 0 to 3 maps to the four picture-in-picture labels. On other devices 1 is
    // the back camera and every other value the front camera.
    private void updateDoubleCamText(){
        LogHelper.d("PreviewActivity", "预览切换 updateDoubleCamText()");
        int id = R.string.front_sensor;
        if ("novatek".equals(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice())) {
            switch (mCamId){
                case 1:
                    id =R.string.back_sensor;
                    break;
                case 2:
                    id =R.string.front_big_after_small;
                    break;
                case 3:
                    id =R.string.front_samll_after_big;
                    break;
                default:
                    break;
            }
        }else {
            switch (mCamId){
                case 1:
                    id =R.string.back_sensor;
                    break;
                case 0:
                default:
                    id = R.string.front_sensor;
                    break;
            }
        }
        currentCamera.setText(id);
        LogHelper.d("PreviewActivity", "预览切换 设置文字 "+getString(id));
    }



    /**
     * 获取当前设备SD卡信息
     */
    private boolean getSDInfo(){
        //需要获取sd卡的状态
        if(!isResume){
            LogHelper.d("PreviewActivity", "73687565 !isResume ");
            return false;
        }

        // Runs on the sync thread, and a false result means a retry of message 70 has been queued.
        // Cached card info is reused unless the card is formatting or reported absent (state 2).
        // Otherwise the card state is fetched again.
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
            LogHelper.e("PreviewActivity", "73687565 sd卡信息不为空 "+sdState);
        }
        if(!TextUtils.isEmpty(sdState)){
            if(sdState.equals("SDPROMPT_FORMAT_ING")){
                LogHelper.d("PreviewActivity", "73687565 正在格式sd卡,开始获取 "+sdState);
            }
        }
        if (GlobalData.CAMERA_DEVICE.sdCardInfo != null) {
            LogHelper.d("PreviewActivity", "73687565 sd卡 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo !=null){
            if(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 2){
                LogHelper.d("PreviewActivity", "73687565 未插sd卡 "+sdState);
            }
        }
        // Cached info counts as valid when it exists, no format is in progress and the state is
        // not 2. In that case the bar is only redrawn.
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null
                //判断有sd卡信息,且不为格式化状态
                && (TextUtils.isEmpty(sdState) || !sdState.equals("SDPROMPT_FORMAT_ING"))
                //且不是未插卡状态
                && !(GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 2)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSdInfo();
                }
            });
            LogHelper.d("PreviewActivity", "73687565 sd卡不需要获取 "+sdState);
        } else {
            LogHelper.d("PreviewActivity", "73687565 未获取到sd卡状态,开始获取 "+sdState);
            // A non-zero return from getSdCardInfo means the request failed. The next sync is
            // queued after 1500 + 1000 = 2500 ms.
            if (GlobalData.CAMERA_DEVICE.getSdCardInfo() != 0) {
                LogHelper.d("PreviewActivity","73687565 获取sd卡状态失败");
                isRequesting = false;
                if(Confecting.isAutoTestToggle){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(test3 !=  null){
                                test3.setText("SD卡 检测失败");
                                test3.setTextColor(Color.RED);
                            }

                        }
                    });
                }
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 1500 + 1000);

                LogWriteFile.write("PreviewActivity", "syncState 线程结束3", "logAutoRecord.txt");
                return false;
            }else {
                // A successful request that still left the card info empty is treated like a
                // failure and retried after 2500 ms.
                if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                    LogHelper.e("PreviewActivity", "73687565 获取SD卡状态失败 sdCardInfo为null");
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 1500 + 1000);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束4", "logAutoRecord.txt");
                    return false;
                }
                LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功 "+GlobalData.CAMERA_DEVICE.sdCardInfo);
                switch (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState()) {
                    case 0:
                        LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功");
                        break;
                    case 2:
                        LogHelper.e("PreviewActivity", "73687565 未检测到SD卡");
                        break;

                    case 3:
                        LogHelper.e("PreviewActivity", "73687565 SD卡满");
                        break;
                }
                // The UI update runs on the main thread. In test mode it reports whether the card
                // was found, judged by state 2.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSdInfo();
                        if(Confecting.isAutoTestToggle){
                            if(test3 !=  null){
                                if(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2){
                                    test3.setText("SD卡 检测成功");
                                }else {
                                    test3.setText("SD卡 未检测到SD卡");
                                }


                                test3.setTextColor(Color.GREEN);
                            }
                        }
                    }
                });
            }
        }
        return true;
    }

    /**获取emmc的存储卡信息*/
    private boolean getSdinfoEmmc(){
        // Only eMMC cameras, as stored by getAudio on an earlier pass, are queried. The card info
        // is fetched when it is missing or while an eMMC format is in progress, and every other
        // case returns true without a request.
        if(!isResume){
            return false;
        }
        if (SharedPreferencesUtil.isEmmcCamera(getApplicationContext())) {
            if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null||
                    (!TextUtils.isEmpty(emmcSdState) && emmcSdState.equals("SDPROMPT_FORMAT_ING"))) {
                LogHelper.d("PreviewActivity", "73687565 emmc 未获取到sd卡状态,开始获取");
                // A fresh SdInfo is filled in by the protocol call, replacing the cached object
                // before the UI reads it.
                GlobalData.CAMERA_DEVICE.emmcSdCardInfo = new SdInfo();
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdState(null, GlobalData.CAMERA_DEVICE.emmcSdCardInfo);
                LogHelper.d("PreviewActivity", "73687565 emmc"+GlobalData.CAMERA_DEVICE.emmcSdCardInfo.toString());
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                    LogHelper.e("PreviewActivity", "73687565 emmc 获取SD卡状态失败");
                    isRequesting = false;
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 1500 + 1000);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束9", "logAutoRecord.txt");
                    return false;
                }
                LogHelper.d("PreviewActivity", "73687565 emmc 获取SD卡状态成功");
                switch (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState()) {
                    case 0:
                        LogHelper.d("PreviewActivity", "73687565 emmc SD卡正常");
                        break;
                    case 2:
                        LogWriteFile.e("PreviewActivity", "73687565 emmc 未检测到SD卡");
                        break;

                    case 3:
                        LogWriteFile.e("PreviewActivity", "73687565 emmc SD卡满");
                        break;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmmcSdInfo();
                    }
                });
            }
        }else {
            LogHelper.d("PreviewActivity", "73687565 不是 emmc 设备 "+GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType());
        }
        return true;
    }

    /**
     * 注册
     */
    private boolean syncRegister(){
        // Registers the client once per resume. eeasytech devices count as registered. Failures
        // retry after 1 s up to three times, and the fourth failure leaves for the device list
        // with result 5. For example, the counter goes 0, 1, 2 on retries, and reaching 3 triggers
        // the exit and resets it to 0.
        if(!isResume) {
            LogHelper.d("PreviewActivity", "47456 未在前台，不注册");
            return false;
        }
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()){
            case "eeasytechDvr":
                isRegister = true;
                break;
            default:
                break;
        }

        if (!isRegister) {
            LogHelper.d("PreviewActivity", "47456 正在注册...");
            register();
            switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()){
                case "novatek":
                    // After registering, a novatek device is switched to work mode "1".
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null,"1");
                    break;
                default:
                    break;
            }

            if (!isRegister) {
                LogWriteFile.wPreview("PreviewActivity", "注册失败");
                isRequesting = false;

                if (registerFailConut < 3) {
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 1000);
                    registerFailConut ++;
                    LogHelper.d("PreviewActivity", "47456 注册失败，1秒后再同步状态");
                } else {//如果注册失败4次，则退出预览
                    LogHelper.d("PreviewActivity", "47456 注册失败 4次，退出预览");
                    registerFailConut = 0;
                    setResult(5);
                    goDeviceManagerActivity((Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
                return false;
            }
            registerFailConut = 0;
            LogHelper.d("PreviewActivity", "47456 注册成功");
        }
        return true;
    }

    /** 同步时间 */
    private boolean syncTime(){
        // Pushes the phone's time to the camera while fewer than three attempts have failed.
        // eeasytech devices get a preview start (message 3) 1 s later whatever the sync result is.
        if(!isResume) {
            return false;
        }
        if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")){//无论同步时间结果,都要切回预览
            handler.sendEmptyMessageDelayed(3,1000);
        }
        if ( 2 > isSyncTime) {
            LogWriteFile.wPreview("PreviewActivity", "73687565 开始同步时间");
            if (GlobalData.CAMERA_DEVICE.setPhoneTime2Camera()!=0) {
                isSyncTime++;
                LogHelper.d("PreviewActivity", "73687565 同步时间失败");
                // The first failure moves the counter from -1 to 0. The preview start (message 3)
                // is still sent then, so video does not wait for a working time sync.
                if (isSyncTime == 0) {
                    LogWriteFile.wPreview("PreviewActivity", "73687565 同步时间成功 准备预览");
                    handler.sendEmptyMessage(3);
                }
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 1500 + 1000);
                isRequesting = false;
                return false;
            }
            LogHelper.d("PreviewActivity", "73687565 同步时间成功");
            // A value of 10 keeps the time sync skipped for the rest of this resume.
            isSyncTime = 10;
            if(Confecting.isAutoTestToggle){
                testRtc();
            }

            LogWriteFile.wPreview("PreviewActivity", "73687565 同步时间成功 准备预览");
            handler.sendEmptyMessage(3);
        }
        return true;
    }

    /** 获取摄像头 */
    private boolean getCamid(){
        // Asks the device for the live camera only while mCamId is unknown. A -1 answer retries
        // the sync after 2.5 s. On success the label is updated on the UI thread.
        if (mCamId == -1) {
            mCamId = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLiveCamId(GlobalData.CAMERA_DEVICE.clientIP);
        }
        if (mCamId == -1) {
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 1500 + 1000);
            return false;
        }
        LogHelper.d("PreviewActivity","摄像头切换 获取到摄像头 "+mCamId);
        runOnUiThread(this::updateCamText);
        return true;
    }

    /** 获取设备信息 */
    private boolean getDevInfo(){
        // Fetches device attributes on every pass for eeasytech, and for other devices only until
        // the first success after resume. It stores version, model, SSID, IP and protocol in
        // preferences and uses the package name as the crash-report channel. It runs
        // checkDevUpgrade once per resume and applies per-device UI tweaks.
        if(!isResume) return false;
        if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")
                ||
                !deviceAttrLoaded
        ){
            if(GlobalData.CAMERA_DEVICE.getDeviceAttrDevice(GlobalData.CAMERA_DEVICE.deviceAttr) != 0){
                LogWriteFile.e("PreviewActivity", "获取设备信息失败");
                isRequesting = false;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 1500 + 1000);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束5", "logAutoRecord.txt");
                return false;
            }
            LogHelper.d("PreviewActivity", "73687565 获取设备信息成功 " + GlobalData.CAMERA_DEVICE.deviceAttr.toString());
            // The upgrade check runs only for the first successful load after resume, so its
            // dialog appears at most once per visit.
            if(!deviceAttrLoaded){
                checkDevUpgrade();
            }
            deviceAttrLoaded = true;
            //保存配置参数
            SharedPreferencesUtil.setLocalDevPackageName(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
            SharedPreferencesUtil.setLocalDevVersion(getApplicationContext(),GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName());
            LogHelper.d("PreviewActivity", "4554 保存固件版本 "+GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName());
            SharedPreferencesUtil.setLocalDevVersionCode(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode());
            SharedPreferencesUtil.setLocalDevSSID(getApplicationContext(), Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID));
            SharedPreferencesUtil.setLocalDevIP(getApplicationContext(), GlobalData.CAMERA_DEVICE.ip);
            SharedPreferencesUtil.setLocalDevManufacturer(getApplicationContext(), GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());
            SharedPreferencesUtil.setLocalDevProtocol(getApplicationContext(), GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());
            SharedPreferencesUtil.setLocalDevModel(getApplicationContext(),GlobalData.CAMERA_DEVICE.deviceAttr.getModel());
            CrashReport.setAppChannel(getApplicationContext(),GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
            LogHelper.d("PreviewActivity", "4554 packageName "+GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
            LogHelper.d("PreviewActivity", "4554 model "+GlobalData.CAMERA_DEVICE.deviceAttr.getModel());
            LogHelper.d("PreviewActivity", "协议 存ip "+GlobalData.CAMERA_DEVICE.ip);
            SharedPreferencesUtil.setLocalDevProduct(getApplicationContext(),GlobalData.CAMERA_DEVICE.deviceAttr.getProduct());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgFullScreen.setVisibility(View.VISIBLE);
                }
            });


                // Per-device extras. HimDvr may hide the app's time overlay and, in test mode,
                // show the RTC tools. HiDvr turns the stored front/back camera id into mCamId.
                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                case "HimDvr":
                    if (!TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName())) {
                        int versionCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
                        LogHelper.d("PreviewActivity"," versionCode "+versionCode);
                        //部分固件隐藏App时间OSD
                        if (DevUtil.isHideAppTimeOSD(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName(), versionCode)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.tv_time).setVisibility(View.GONE);
                                    if(Confecting.isAutoTestToggle){
                                        testrtc.setVisibility(View.VISIBLE);
                                        sendTestCmd.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                        if (DevUtil.isShowRtcTime(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(Confecting.isAutoTestToggle){
                                        rtcTimeLayout.setVisibility(View.VISIBLE);
                                        handler.removeMessages(MSG_RTC_TIME);
                                        // MSG_RTC_TIME polls the RTC time: every 3 s on HimDvr here,
                                        // every 1 s on HiDvr.
                                        handler.sendEmptyMessageDelayed(MSG_RTC_TIME,3000);
                                    }
                                }
                            });
                        }
                        if(Confecting.isAutoTestToggle
                                && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("him.")
                        ){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    testrtc.setVisibility(View.VISIBLE);
                                    sendTestCmd.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                    break;
                case "HiDvr":
                    if(Confecting.isAutoTestToggle){
                        LogHelper.d("PreviewActivity", "连续获取RTC时间");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rtcTimeLayout.setVisibility(View.VISIBLE);
                                handler.removeMessages(MSG_RTC_TIME);
                                handler.sendEmptyMessageDelayed(MSG_RTC_TIME,1000);
                            }
                        });
                    }
                    if(GlobalData.CAMERA_DEVICE.commonConfig.camId !=null){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The switch runs on the UI thread, so mCamId changes in the same step
                            // that redraws the label. Values other than "back" and "front" leave
                            // mCamId as it was.
                            switch (GlobalData.CAMERA_DEVICE.commonConfig.camId){
                                case "back":
                                    mCamId = 1;
                                    break;
                                case "front":
                                    mCamId = 0;
                                    break;
                                default:
                                    break;
                            }
                            updateCamText();
                        }
                    });
                }
                    break;
                case "eeasytechDvr":
                    break;
                default:break;
            }
        }
        return true;
    }


    // Starts the heartbeat once per resume and always succeeds.
    private boolean sendhear() {
        if (!isSendHear) {
            HeartbeatManager.getInstance().setSendHeart(null);
            isSendHear = true;
        }
        return true;
    }


    //获取sdk的录像状态
    private boolean getWorkState() {

        // Reads the recording state. Emergency recording maps to EMR_BEGIN, or to START when EMR
        // tips are off. Normal recording shows the REC indicator. When idle with usable storage,
        // recording is started unless the user is leaving, and the method returns false so the
        // next pass, 2.5 s later, reads the new state. A failed read retries after 4 s.
        if (!isResume) {
            return false;
        }


        LogHelper.d("PreviewActivity", "73687565 开始获取录像状态...");
        final Common.WorkState workState = new Common.WorkState();
        int result = GlobalData.CAMERA_DEVICE.getWorkState(workState);
        if (result != 0) {
            LogWriteFile.e("PreviewActivity", "73687565  获取工作模式失败");
            isRequesting = false;
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 4000);
            LogWriteFile.write("PreviewActivity", "syncState 线程结束6", "logAutoRecord.txt");
            return false;

        }

        LogHelper.d("PreviewActivity", " 工作状态 emrrecord " + workState.emrrecord + " running " + workState.running);


        if ("true".equals(workState.emrrecord)) {
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
            if (!GlobalOem.oem.getAppConfiguration().isNeedEmrTips()) {

                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";

            }


        } else if ("true".equals(workState.running)) {

            LogHelper.d("PreviewActivity", "73687565 正在录像");
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
            runOnUiThread(() -> {
                // startRecordTime lets btnSettingClick and the speech dialog wait at least 1 s
                // after recording began before they send a stop.
                startRecordTime = System.currentTimeMillis();
                mVideoImg.setAnimation(imgAnimation);
                mVideoImg.setVisibility(View.VISIBLE);
                mRec.setVisibility(View.VISIBLE);
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.INVISIBLE);
                    mRec.setVisibility(View.INVISIBLE);

                }
            });
            GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";


            //根据卡状态和设备类型，决定是否开启录像
            if (GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2 || GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() != 2 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 2 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 4 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvrHz")) {
                if (isSendStopRecording) {

                    LogWriteFile.write("PreviewActivity", "正常进入预览不需要开始录像 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");

                    LogHelper.d("PreviewActivity", "73687565  未开启录像，isSendStopRecording " + isSendStopRecording);

                } else {

                    LogWriteFile.write("PreviewActivity", "正常进入预览开始录像  isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
                    LogHelper.d("PreviewActivity", "73687565  未录像，开启录像");
                }
                // The work state is cleared so the next pass reads it again from the device.
                GlobalData.CAMERA_DEVICE.workState = null;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束7", "logAutoRecord.txt");
                return false;
            } else {

                if (GlobalData.CAMERA_DEVICE.sdCardInfo != null) {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.sdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null) {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.emmcSdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }
                LogHelper.d("PreviewActivity", "73687565 不需要开启录像");

            }


        }

        LogWriteFile.write("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");

        return true;
    }


    // Runs once per resume (remotePreferLoaded). It stores whether the device is dual-camera (type
    // 1) or eMMC (type 2 or 4), runs the parking-monitor adjustment and, for two exact firmware
    // package and version pairs, sets LOW_FPS_REC_TIME. It returns false only when the activity is
    // not resumed.
    private boolean getAudio() {
        if (!isResume) {
            return false;
        }
        if (!remotePreferLoaded) { // 是否首次加载
            int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();

            LogWriteFile.write("PreviewActivity", "syncStatus deviceType " + deviceType, "doubleCamera.txt");

            SharedPreferencesUtil.setDoubleCamera(getApplicationContext(), deviceType == 1);
            SharedPreferencesUtil.setEmmcCamera(getApplicationContext(), deviceType == 2 || deviceType == 4);
            LogHelper.d("PreviewActivity", "emmc deviceType " + deviceType);

            remotePreferLoaded = true;
            // Without a firmware package name the firmware-specific steps below cannot be matched,
            // so they are skipped.
            if (TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName())) {
                return true;
            }


            getGsrParking();

            if (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("himd.hy320.general.imx335")
                    && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210909_v1.2") ||
                    (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("hime.hy340d.general.imx335")
                            && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210914_v1.1.2"))) {
                LogHelper.d("PreviewActivity", "4554 setParameter ");
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, null, "LOW_FPS_REC_TIME", getString(R.string.mstart_low_fps_duration_close));
            }
        }
        return true;
    }


    /**
     * Runs only for a "HiDvr" device, the "com.taldeza.ddp" app and one exact firmware package;
     * every other combination returns without a request.
     */
    private void getGsrParking() {
        // Reads the current GSR_PARKING value from the device and, unless it is missing, LOW or
        // OFF, sets it to LOW.
        if (GlobalData.CAMERA_DEVICE.deviceAttr == null) {
            return;
        }
        if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
            return;
        }
        if (!GlobalOem.oem.getAppPackageName().equals("com.taldeza.ddp")) {
            return;
        }
        if (!GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().equals("G3518.Q516.BYD.GC2053.F")) {
            return;
        }
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=%s", GlobalData.CAMERA_DEVICE.ip, "/cgi-bin/hisnet", "GSR_PARKING");
        String GSR_PARKING = HttpProxy.doForStringByKey(url, "value");
        LogHelper.d("PreviewActivity", "获取停车监控 " + GSR_PARKING);
        if (GSR_PARKING == null) {
            return;
        }
        if (GSR_PARKING.equals("LOW") || GSR_PARKING.equals("OFF")) {
            return;
        }
        url = String.format("http://%s%s/setcommparam.cgi?&-type=%s&-value=%s", GlobalData.CAMERA_DEVICE.ip, "/cgi-bin/hisnet", "GSR_PARKING", "LOW");

        if (HttpProxy.doForSuccess(url) == 0) {
            LogHelper.d("PreviewActivity", "设置停车监控成功");
        } else {
            LogHelper.d("PreviewActivity", "设置停车监控失败");
        }

    }

    // 重置定时拉起同步状态线程
    private void resetThread() {

        // Ends a complete pass: the info bar is refreshed and the next pass is scheduled in 5 s.
        // In test mode with auto-exit on, message 55 exits 3 s later once the RTC test has passed
        // or is absent, recording is shown and video is playing.
        if (!isResume) {
            return;
        }
        isRequesting = false;
        handler.sendEmptyMessage(1);

        handler.removeMessages(70);
        handler.sendEmptyMessageDelayed(70, 5000);


        if (Confecting.isAutoTestToggle) {
            if (SharedPreferencesUtil.isTestPassAutoExit(getApplicationContext())) {
                if (testrtc.getVisibility() == View.GONE ||
                        testrtc.getText().toString().equals("RTC 测试通过")) { // 安全退出的标准：1.没有无RTC测试项，或者RTC测试通过
                    if (mRec.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {// 2.录像中， 3.视频播放中
                        handler.sendEmptyMessageDelayed(55, 3000);
                    }
                }
                LogHelper.d("PreviewActivity", "73687565 " + " mRec.getVisibility() " + mRec.getVisibility()
                        + " mVideoView.isPlaying() " + mVideoView.isPlaying() + " testrtc.getText().toString() " + testrtc.getText().toString());
            }
        }
        LogWriteFile.write("PreviewActivity", "syncState 线程结束15", "logAutoRecord.txt");

    }


    // The flags are updated at once, so isConnecting sees the new text, but the view appears when
    // message 50 runs after timeOut. For example, 0 shows it on the next loop. Removing earlier
    // 50s keeps only the latest text pending.
    private void showProgressBar(String content, long timeOut) {

        isShowProgress = true;
        progressContent = content;
        Message message = new Message();
        message.what = 50;
        message.obj = content;
        handler.removeMessages(50);
        handler.sendMessageDelayed(message, timeOut);
    }

    // Schedules a single forced hide (message 40). Message 40 also clears enterSetting.
    private void timeOutHideProgressBar(long timeOut) {
        handler.removeMessages(40);
        handler.sendEmptyMessageDelayed(40, timeOut);

    }


    // Cancels any pending show or hide and hides at once.
    private void hideProgressBar() {
        handler.removeMessages(40);
        handler.removeMessages(50);
        handler.sendEmptyMessage(40);
        LogHelper.d("PreviewActivity", "ivBrowseFile Click 加载完成");
    }


    // True only while the progress overlay shows the "connecting" text. It keeps the buttons and
    // exit from acting during connection.
    private boolean isConnecting(boolean isToast) {
        if (isShowProgress && progressContent.equals(getString(R.string.connecting))) {
            LogHelper.d("PreviewActivity", "ivBrowseFile Click 正在加载...");
            if (isToast) {
                ToastManager.displayToast(getApplicationContext(), getString(R.string.dev_connecting));
            }
            return true;
        }
        return false;
    }


    // Runs on the sync worker through interruptThread. It waits 1 s if the screen opened less than
    // 2 s ago, refreshes the EMR state, stops recording (retrying once after 1 s) and opens the
    // album on success. A failed retry re-enables auto-recording.
    private void btnBackPlay() {
        if (System.currentTimeMillis() - goActivityTime < 2000) {
            LogHelper.d("PreviewActivity", "xzcvvzxc 小于2秒，等1秒,进回放");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
        Common.WorkState workState = new Common.WorkState();
        GlobalData.CAMERA_DEVICE.getWorkState(workState);
        if ("true".equals(workState.emrrecord)) {
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
        }
        boolean isEmr = "STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState);

        // enterSetting keeps the completion and error listeners from re-registering while the
        // screen leaves for playback.
        enterSetting = true; // 标记准备进入回放重置
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPlaybackPage();
        LogWriteFile.write("PreviewActivity", "停止录像，准备进入回放 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
        Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");

        if (result.returnCode == 0) {
            stopRecordPlayBack();
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // 停止失败时重试一次
            if (GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop").returnCode == 0) {
                stopRecordPlayBack();
            } else {
                isSendStopRecording = false;
                LogWriteFile.write("PreviewActivity", "停止录像失败，isSendStopRecording 赋值 false " + result.returnCode, "logAutoRecord.txt");
            }
        }
        isPreeBackPlay = false;
    }


    // Called from onCreate and after every rotation, because findIncludedViews replaces the bar
    // buttons with the other orientation's views and the new views have no listeners yet.
    private void setButtonListeners() {

        if (btnEmrBegin!=null){
            //设置程序内紧急录像按钮
            if(GlobalOem.oem.getAppConfiguration().isNeedEmrBigin()){
                btnEmrBegin.setVisibility(View.VISIBLE);
            }else{
                btnEmrBegin.setVisibility(View.GONE);
            }

            btnEmrBegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressBar(getString(R.string.waiting),0);
                    timeOutHideProgressBar(10000);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The emergency-recording command goes over HTTP on a worker thread.
                            // Success means HTTP 200 with "Success" in the body, and the progress
                            // bar is hidden on the UI thread either way.
                            final String url = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=emrbegin";
                            HttpResult responseData = HttpProxy.doHttpGetForContent(url);
                            final String toastContent;
                            if(responseData.statusCode == 200 && responseData.content.contains("Success")){
                                toastContent = getString(R.string.operation_success);
                            }else{
                                toastContent = getString(R.string.operation_failed);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressBar();
                                    Toast toast = Toast.makeText(getApplicationContext(), toastContent, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    }).start();
                }
            });
        }


        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogHelper.d("PreviewActivity", "ivBrowseFile Click");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logUrl.txt");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logAutoRecord.txt");
                // Taps are ignored while connecting, or while the waiting overlay is already up
                // from another action.
                if (isConnecting(true)) {
                    return;
                }
                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString()
                        .equals(getString(R.string.waiting))) {
                    return;
                }
                LogHelper.d("PreviewActivity", "ivBrowseFile Click 显示加载");
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(10000);
                // The album is not opened here. The flags are set and sync is triggered at once,
                // and a pass already running picks up isPreeBackPlay at its next interruptThread
                // check instead.
                isSendStopRecording = true;
                LogWriteFile.write("PreviewActivity", "准备进入回放线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");
                isPreeBackPlay = true;
                handler.removeMessages(70);
                handler.sendEmptyMessage(70);
            }
        });


        ivCommand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogWriteFile.write("PreviewActivity", "点击了拍照按钮", "logUrl.txt");
                if (isConnecting(true)) {
                    return;
                }
                // A "no SD card" toast is shown only when the app is not com.taldeza.ddp, the device
                // is not HimDvrHz, it is not an eMMC camera, and each card slot is either missing
                // or reports state 2.
                if (!GlobalOem.oem.getAppPackageName().equals("com.taldeza.ddp")
                        && !GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvrHz")
                        && !(SharedPreferencesUtil.isEmmcCamera(getApplicationContext()))
                        && ((GlobalData.CAMERA_DEVICE.sdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState()) &&
                        (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState()))) {
                    ToastManager.displayToast(PreviewActivity.this, R.string.no_sd_card);
                    return;
                }

                if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                    LogHelper.d("PreviewActivity", "11111 sdCardInfo == null");
                }else{
                    LogHelper.d("PreviewActivity", "11111 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }

                if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null){
                    LogHelper.d("PreviewActivity", "11111 emmcSdCardInfo == null");
                }else{
                    LogHelper.d("PreviewActivity", "11111 emmc getSdState()" + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }

                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString()
                        .equals(getString(R.string.waiting))) {
                    return;
                }
                showProgressBar(getString(R.string.waiting), 0);
                // The waiting overlay is forced off after 1 s even if the snapshot is still
                // running. The save prompt arrives through message 0.
                timeOutHideProgressBar(1000);

                // The shutter sound plays before the command is queued on the background handler,
                // so feedback does not wait for the network.
                playVoice();
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.Result result = GlobalData.CAMERA_DEVICE.snapCommand();
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        if (result.returnCode == 0) {
                            msg.arg1 = R.string.saved;
                        } else {
                            msg.arg1 = R.string.unsaved;
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        });


        View.OnClickListener fullScreenLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogWriteFile.write("PreviewActivity", "点击了全屏按钮" + currentOrientation, "logUrl.txt");
                // Car devices have no rotation mode, so this button leaves the preview there.
                // Elsewhere it flips the requested orientation, and onConfigurationChanged
                // rebuilds the layout.
                if (Utils.isCarDevice()) {
                    exitActivity();
                    return;
                }
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        imgFullScreen.setOnClickListener(fullScreenLister);
        imgFullScreenLand.setOnClickListener(fullScreenLister);

        imgCameraToggle = findViewById(R.id.imgCameraToggle);

        imgCameraToggleLand = findViewById(R.id.imgCameraToggleLand);

        if (imgGpsViewToggle != null)
            imgGpsViewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dashboardView == null) {
                        return;
                    }
                    // toHide holds the new visible state: true makes the dashboard visible and is
                    // stored as such.
                    boolean toHide = !SharedPreferencesUtil.isShowGpsView(getApplicationContext());

                    dashboardView.setVisibility(toHide ? View.VISIBLE : View.GONE);

                    SharedPreferencesUtil.setShowGpsView(getApplicationContext(), toHide);

                    imgGpsViewToggle.setImageResource(toHide ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
                }
            });

        View.OnClickListener toggleCameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms apart are dropped. mCamId then cycles through the stream
                // list; for example, with two streams 0 becomes 1 and 1 becomes 0.
                long c = System.currentTimeMillis();
                if (c - lastClickToggleCamera < 1000) return;
                lastClickToggleCamera = c;
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(1000);
                mCamId++;
                if (mCamId >= GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size()) {
                    mCamId = 0;
                }
                LogWriteFile.write("PreviewActivity", "切换摄像头 点击切换摄像头按钮 " + mCamId, "logUrl.txt");


                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType()) {

                    // Type 0: each camera has its own URL, so the label is updated and
                    // startIjkPlayer(false) picks the new URL.
                    case 0:
                        updateCamText();
                        startIjkPlayer(false);

                        break;
                    // Type 1: the device switches cameras itself. A failed switch steps mCamId
                    // back, wrapping 0 to the last index, and only HimDvrHz and HiDvr restart the
                    // player afterwards.
                    case 1:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().togglePreview(GlobalData.DEFAULTE_IP, mCamId);
                                if (ret != 0) {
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
                                        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvrHz") || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
                                            startIjkPlayer(false);
                                        }
                                    }
                                });


                            }
                        }).start();
                        break;
                }
            }
        };


        imgCameraToggleLand.setOnClickListener(toggleCameraListener);

        if(imgCameraToggle != null)
            imgCameraToggle.setOnClickListener(toggleCameraListener);

        // Works like the browse button but sets isPreeSetting, so btnSettingClick runs on the sync
        // worker.
        ivSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogHelper.d("PreviewActivity", "ivSettings Click");
                LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮 ", "logUrl.txt");
                LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮", "logAutoRecord.txt");
                if (isConnecting(true)) {
                    return;
                }
                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString()
                        .equals(getString(R.string.waiting))) {
                    return;
                }
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(10000);
                isSendStopRecording = true;
                LogWriteFile.write("PreviewActivity", "准备进入记录仪设置线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");
                isPreeSetting = true;
                handler.removeMessages(70);
                handler.sendEmptyMessage(70);
            }
        });

        // Consumes every touch on the progress overlay so taps do not reach the video or bars
        // beneath it.
        layoutEmrRecording.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        radioGroupDecord = (RadioGroup) findViewById(R.id.radioSexDecode);
        radioBtnSoft = (RadioButton) findViewById(R.id.radioSoft);
        radioBtnHard = (RadioButton) findViewById(R.id.radioHard);

        // A stored decode model of 0 means hardware decoding, and any other value means software.
        if (SharedPreferencesUtil.getDecodeModel(getApplicationContext()) == 0) {
            radioBtnHard.setChecked(true);
        } else {
            radioBtnSoft.setChecked(true);
        }

        radioGroupDecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioSoft) {
                    LogHelper.d("PreviewActivity", "切换软解");

                    LogWriteFile.wPreview("PreviewActivity", "切换软解");
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 1);
                } else if (i == R.id.radioHard) {
                    LogHelper.d("PreviewActivity", "切换硬解");
                    LogWriteFile.wPreview("PreviewActivity", "切换硬解");
                    mVideoView.toggleRender();
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 0);
                }
                // Any change of decoder restarts the player with a full release, so the new
                // setting is applied.
                startIjkPlayer(true);
            }
        });
    }


    // Runs on the worker once recording has stopped. novatek must switch to work mode "2", and on
    // failure it shows a toast and stays. fvDvr waits 3 s. The album then opens with browser type
    // 2.
    private void stopRecordPlayBack() {
        LogWriteFile.write("PreviewActivity", "停止录像成功，进入回放", "logAutoRecord.txt");
        LogHelper.d("PreviewActivity", "暂停录像成功");
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {

            case "novatek":
                int ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "2");
                if (0 != ret) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(getApplicationContext(),
                                    "关闭录像失败 ret " + ret);
                        }
                    });
                    LogWriteFile.write("PreviewActivity", "进入回放线程结束11", "logAutoRecord.txt");
                    return;
                }
                break;
            case "fvDvr":
                // fvDvr 设备进入回放前等待3秒
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

        }


        isEnterAlbum = true;
        Intent intent = new Intent(this, AlbumActvity.class);
        intent.putExtra("filebrowserType", 2);
        startActivity(intent);


    }


    // Recovers from an eeasytech player error: unregister, register again, mark unregistered so
    // syncRegister repeats, then restart the player after 1 s and resync after 2 s.
    private void playError() {
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(null, null);
        isRegister = false;
        isPlayerError = false;
        LogWriteFile.wPreview("PreviewActivity", "播放器报错，执行反注册和注册，5秒后重新播放");
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000);
        handler.sendEmptyMessageDelayed(70, 2000);
    }

    // Runs on a worker thread (sync interrupt or message 110). It waits until 7 s have passed
    // since onCreate, for example sleeping 5000 ms when the screen opened 2 s ago, and another
    // second if recording began less than 1 s ago. It then stops recording and opens the settings
    // page.
    private void btnSettingClick() {

        long timeout = 7000;

        long costTime = System.currentTimeMillis() - goActivityTime;
        if (costTime < timeout) {
            long time = timeout - costTime;
            LogHelper.d("PreviewActivity", "设置项 小于7秒，等" + time + "毫秒,进回放");
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {

            }
        }

        LogHelper.d("PreviewActivity", "设置项 进回放...");


        Common.WorkState workState = new Common.WorkState();
        GlobalData.CAMERA_DEVICE.getWorkState(workState);
        if ("true".equals(workState.emrrecord)) {
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
        }
        if ("STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState)) {
        }

        LogWriteFile.write("PreviewActivity", "准备进入记录仪设置 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");

        if (System.currentTimeMillis() - startRecordTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        enterSetting = true;
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterSettingPage();
        Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
        LogWriteFile.write("PreviewActivity", "停止录像，准备进入记录仪设置", "logAutoRecord.txt");

        if (result.returnCode == 0) {
            LogWriteFile.write("PreviewActivity", "停止录像成功，进入记录仪设置界面", "logAutoRecord.txt");
            // Opening settings counts as seeing the upgrade hint, so the stored red-dot flag is
            // cleared and message MSG_GET_UPGRADE_INFO hides the dot.
            RedBotSharedPreUtil.setShowRedBotInPreviewAct(getApplicationContext(), false);
            handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
            if (GlobalData.GOKE_AUTO_UPGRADE) {
                startActivity(new Intent(this, AboutDeviceActivity.class));
            } else {
                startActivity(new Intent(this, DevicePreferActivity.class));
            }
        } else {
            LogWriteFile.write("PreviewActivity", "停止录像失败 isSendStopRecording 赋值 false", "logAutoRecord.txt");
            isSendStopRecording = false;
        }
        LogWriteFile.write("PreviewActivity", "进入记录仪设置线程结束13", "logAutoRecord.txt");
        // Clearing the flag here, not in interruptThread, keeps the request from being repeated by
        // the next pass.
        isPreeSetting = false;
    }

    // Enables or disables the capture, settings and browse buttons together.
    private void setCmdMsgEnable(boolean b) {
        ivCommand.setEnabled(b);
        ivSettings.setEnabled(b);
        ivBrowseFile.setEnabled(b);
    }

    // Shows a prompt for 1 s; message 2 then clears the text. The EMR prompt is shown once until
    // isDisplayedEMC is cleared by an EMR end event.
    private void promptSaved(int resId) {
        if (resId == R.string.emr_recording) {
            if (isDisplayedEMC) {
                return;
            }
            isDisplayedEMC = true;
        }
        handler.removeMessages(2);
        tvPrompt.setText(resId);
        tvPrompt.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * 隐藏&显示命令
     *
     * @param resId  R.string.xxx；-1 清空提示并启用命令
     */
    private void promptSdInfo(int resId) {
        // fvDvr devices never show SD prompts. -1 clears the prompt and enables capture, and any
        // other resource id shows it and disables capture.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr")) {
            return;
        }
        if (-1 == resId) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText(resId);
            ivCommand.setEnabled(false);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏&显示命令
     *
     * @param resId  R.string.xxx；-1 清空提示并启用命令
     */
    private void promptSdInfoEmmc(int resId) {
        // Only device types 2 and 4 have eMMC storage, so other devices skip the prompt.
        if ((GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() != 2)
                && (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() != 4)) {
            return;
        }
        if (-1 == resId) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText("EMMC:" + getString(resId));
            ivCommand.setEnabled(false);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }

    @Override
    public void startService() {
        getApplicationContext().startService(new Intent(getApplicationContext(), MessageService.class));
    }

    /**
     * 检查连接的WiFi是否为设备WiFi
     *
     * @return true/false 是否为该设备WiFi
     */
    private boolean isConnectDev() {
        // Passes only when Wi-Fi is fully associated (supplicant COMPLETED) with a real BSSID and
        // SSID. Normally the SSID must also equal the first saved device's name; in test mode, any
        // SSID that Utility.isCameraWifi accepts will do.
        WifiInfo currentInfo = manager.getConnectionInfo();
        if (null == currentInfo) {
            LogHelper.e(TAG, "currentInfo == null");
            LogWriteFile.wTest(TAG, "currentInfo == null");
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            LogHelper.e(TAG, "getBSSID == null");
            LogWriteFile.wTest(TAG, "getBSSID == null");
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getSSID())) {
            LogHelper.e(TAG, "getSSID == null");
            LogWriteFile.wTest(TAG, "getSSID == null");
            return false;
        }
        if (null == currentInfo.getSupplicantState()) {
            LogHelper.e(TAG, "getSupplicantState == null");
            LogWriteFile.wTest(TAG, "getSupplicantState == null");
            return false;
        }
        if (currentInfo.getBSSID().equals("00:00:00:00:00:00")) {
            LogHelper.e(TAG, "getBSSID().equals(\"00:00:00:00:00:00\")");
            LogWriteFile.wTest(TAG, "getBSSID().equals(\"00:00:00:00:00:00\")");
            return false;
        }
        if (!currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            LogHelper.e(TAG, "not SupplicantState.COMPLETED");
            LogWriteFile.wTest(TAG, "not SupplicantState.COMPLETED");
            return false;
        }
        // Android wraps SSIDs in double quotes, which are removed before comparing with the saved
        // name.
        String currentSSID = currentInfo.getSSID().replace("\"", "");
        if (!Confecting.isAutoTestToggle) {
            List<DevInfo> list = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());
            if (null == list || list.size() < 1) {
                return false;
            }
            if (!currentSSID.equals(list.get(0).getName())) {
                LogWriteFile.wTest(TAG, "不是点击连接时的WIFI 当前:" + currentSSID + " 点击:" + list.get(0).getName());
                return false;
            }
        } else {
            if (!Utility.isCameraWifi(currentSSID)) {
                LogHelper.e(TAG, "not CameraWifi " + currentInfo.getSSID());
                LogWriteFile.wTest(TAG, "not CameraWifi " + currentInfo.getSSID());
                return false;
            }
        }
        LogHelper.d(TAG, "check wifi success !");
        return true;
    }

    // Reads the platform's status_bar_height dimension and returns 0 when the resource is not
    // found.
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取视频分辨率，计算显示区域大小
     */
    private void resizeSurfaceView(Configuration configuration) {
        // Sizes the video frames. In landscape they fill the screen and the map is hidden. In
        // portrait the width is the screen width and the height follows the video aspect. The
        // frame and bottom layouts always copy the main frame's size.
        int[] size;
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol() != null) {
            size = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getProviewSize();
        } else {
            // Without a protocol, a fixed 640 by 480 size is assumed.
            size = new int[]{640, 480, 640, 480};
        }

        Configuration conf = configuration == null ? getResources().getConfiguration() : configuration;
        LogHelper.d(TAG, conf.toString());
        ViewGroup.LayoutParams lp = video_view_layout.getLayoutParams();
        ViewGroup.LayoutParams lp2 = video_view_layout_frag.getLayoutParams();
        ViewGroup.LayoutParams lp3 = video_view_layout_bottom.getLayoutParams();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            video_view_layout.setLayoutParams(lp);
            video_view_layout_frag.setLayoutParams(lp2);
            video_view_layout_bottom.setLayoutParams(lp3);
            spaceMain.setVisibility(View.GONE);
        } else {
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
            if (null == mPortraitDM) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int screenWidth = mPortraitDM.widthPixels;
            int screenHeight = mPortraitDM.heightPixels;
            // 屏幕尺寸仍是横屏时，宽高互换
            if (screenWidth > screenHeight) {
                // The added status bar height goes to the width after the swap.
                int statusBarHeight = getStatusBarHeight();
                int newWidth = screenHeight + statusBarHeight;
                screenHeight = screenWidth;
                screenWidth = newWidth;
            }
            Log.e(TAG, "resizeSurfaceView: screenWidth" + screenWidth);
            Log.e(TAG, "resizeSurfaceView: screenHeight" + screenHeight);

            lp.width = screenWidth;
            // A first height guess from size[0] and size[1]. It is replaced below whenever a
            // positive video width and height are known.
            lp.height = (int) (size[0] * screenWidth * 1.0f / size[1]);

            lp2.width = lp.width;
            lp2.height = lp.height;
            lp3.width = lp.width;
            lp3.height = lp.height;
            spaceMain.setVisibility(View.VISIBLE);

            int videoWidth = size[2], videoHeight = size[3];
            // A value of -1 in the protocol's size means the video size is taken from the player.
            if (videoHeight == -1 && mVideoView != null) {
                videoHeight = mVideoView.getmVideoHeight();
            }
            if (videoWidth == -1 && mVideoView != null) {
                videoWidth = mVideoView.getmVideoWidth();
            }
            if (mVideoView != null) {
                LogHelper.d("viewsize", "从播放器获取视频大小，" + "videoHeight " + mVideoView.getmVideoHeight() + " videoWidth " + mVideoView.getmVideoWidth());
                // adas 写入平台保存画布宽度、高度
                if (mSVDraw != null && GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")) {
                    int mVideoWidth = mVideoView.getmVideoWidth();
                    int mVideoHeight = mVideoView.getmVideoHeight();
                    LogWriteFile.write(TAG, "adas 预览原始尺寸 " + mVideoWidth + " " + mVideoHeight, "logAdas.txt");
                    // 三路时改为 640 x 360
                    if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 3) {
                        LogWriteFile.write(TAG, "adas 因为是3路，改为 640 360", "logAdas.txt");
                        mVideoWidth = 640;
                        mVideoHeight = 360;
                    }
                    mSVDraw.setAdasCanvasWidth(mVideoWidth);
                    mSVDraw.setAdasCanvasHight(mVideoHeight);
                    SharedPreferencesUtil.setAdasCanvasWidth(getApplicationContext(), mVideoWidth);
                    SharedPreferencesUtil.setAdasCanvasHeight(getApplicationContext(), mVideoHeight);
                }
            }

            if (videoWidth > 0 && videoHeight > 0) {
                // Height = screenWidth * videoHeight / videoWidth. For example, a 1080-pixel width
                // with 1920x1080 video gives 607.
                lp.height = (int) (screenWidth * videoHeight * 1.0f / videoWidth);
                lp2.height = lp.height;
                lp3.height = lp.height;
                LogHelper.d("viewsize", String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]",
                        screenWidth, screenHeight, videoWidth, videoHeight,
                        lp.width, lp.height));
            }
            video_view_layout.setLayoutParams(lp);
            video_view_layout_frag.setLayoutParams(lp2);
            video_view_layout_bottom.setLayoutParams(lp3);
        }
    }

    // Synchronized so that two callers cannot run the exit and URL checks at the same time. A
    // pending exit (connectingExit) leaves with result 1, and an empty URL is refetched for the
    // current channel.
    private synchronized void initAndStartPlayer(String RtspURL) {
        if (connectingExit) {
            LogWriteFile.e(TAG, "2222 点了返回键，退出");
            setResult(1, null);
            goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            return;
        }
        if (TextUtils.isEmpty(RtspURL)) {
            LogWriteFile.e(TAG, "1578 RtspURL " + RtspURL);
            RtspURL = GlobalData.CAMERA_DEVICE.getVideoRtspURL(mCamChnl);
        }
        if (!isConnectDev()) {
            LogWriteFile.e(TAG, "!isConnectDev() return");
            return;
        }
        if (!isRegister) {
            LogWriteFile.e(TAG, "1578 isRegister没有成功注册之前不允许同步");
            return;
        }
    }

    // Binds views that exist in both layouts. In test mode it also binds and wires the RTC and
    // debug controls. It sets up the REC blink (alpha 1 to 0 over 500 ms, reversing endlessly) and
    // the back button.
    private void findLocalViews() {
        if (Confecting.isAutoTestToggle) {
            test1 = findViewById(R.id.test1);
            test2 = findViewById(R.id.test2);
            test3 = findViewById(R.id.test3);
            testrtc = findViewById(R.id.testrtc);
            sendTestCmd = findViewById(R.id.sendTestCmd);
            goDebugModel = findViewById(R.id.goDebugModel);
            switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                case "fvDvr":
                    testrtc.setVisibility(View.VISIBLE);
                    sendTestCmd.setVisibility(View.VISIBLE);
                    break;
                case "HiDvr":
                    test2.setVisibility(View.VISIBLE);
                    break;
            }
            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")
                    || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr")
                    || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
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
                    Intent intent = new Intent(PreviewActivity.this, DbgPreferActivity.class);
                    startActivity(intent);
                }
            });
            rtcTimeLayout = findViewById(R.id.rtcTimeLayout);
            testRtcTime = findViewById(R.id.testrtcTime);
            btnGetRtcTime = findViewById(R.id.btnGetRtcTime);
            btnGetRtcTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRtcTime();
                }
            });
        }
        mSVDraw = findViewById(R.id.svdraw);
        LogWriteFile.write(TAG, "mSVDraw 赋值 " + mSVDraw, "logGps.txt");
        mapView = findViewById(R.id.mapView);
        dashboardView = findViewById(R.id.dashboardView);
        spaceMain = findViewById(R.id.spaceMain);
        imgFullScreen = findViewById(R.id.imgFullScreen);
        imgFullScreenLand = findViewById(R.id.imgFullScreenLand);
        imgGpsViewToggle = findViewById(R.id.gpsViewToggle);
        currentCamera = findViewById(R.id.currentCamera);
        btnEmrBegin = findViewById(R.id.btnEmrbegin);
        mWifiSpeed = findViewById(R.id.mWifiSpeed);
        video_view_layout = findViewById(R.id.video_view_layout);
        blackView = findViewById(R.id.blackView);
        tvPrompt = findViewById(R.id.tvPrompt);
        layoutFragLand = findViewById(R.id.layoutFragLand);
        layoutFragPort = findViewById(R.id.layoutFragPort);
        layoutEmrRecording = findViewById(R.id.layoutEmrRecording);
        mProgressBar = findViewById(R.id.progressBar);
        mTextEmrRecording = findViewById(R.id.textEmrRecording);
        mTextEmrRecording.setVisibility(View.VISIBLE);
        mVideoImg = findViewById(R.id.video_icon);
        lockImg = findViewById(R.id.lock);
        mRec = findViewById(R.id.tvRec);
        imgAnimation = new AlphaAnimation(1f, 0.0f);
        imgAnimation.setDuration(500);
        imgAnimation.setRepeatCount(Animation.INFINITE);
        imgAnimation.setRepeatMode(Animation.REVERSE);
        mVideoImg.setAnimation(imgAnimation);
        RelativeLayout back = findViewById(R.id.title_back);
        // The two main layouts name their back button differently, so the second id is tried when
        // the first is missing.
        if (null == back) {
            back = findViewById(R.id.backLayout);
        }
        redDot = findViewById(R.id.redDot);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.wTest(TAG, "预览页面按了左上角返回");
                // In landscape the back button does nothing, except on car devices.
                if (Utils.isCarDevice() || (currentOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
                    exitActivity();
                }
            }
        });
        // A clock view is shown only for HimDvr devices without eMMC.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")
                && !SharedPreferencesUtil.isEmmcCamera(this)) {
            TextClock tv_time = findViewById(R.id.tv_time);
            tv_time.setVisibility(View.VISIBLE);
        }
    }

    // Only HimDvr and fvDvr have an RTC self-test. Other device types do nothing here.
    private void testRtc() {
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
            case "HimDvr":
                testRtcCmdMst();
                break;
            case "fvDvr":
                testRtcCmdFvDvr();
                break;
        }
    }

    // isGetRtcTime is an in-flight guard. It is cleared here and set back by the worker, so a new
    // request starts only after the previous one finishes. A "Not Supported" result hides the RTC
    // row.
    private void getRtcTime() {
        LogHelper.d(TAG, "rtc getRtcTime()");
        if (!isGetRtcTime) {
            LogHelper.d(TAG, "rtc isGetRtcTime = false");
            return;
        }
        if (testRtcTime.getText().equals("Not Supported")) {
            LogHelper.d(TAG, "rtc123 隐藏rtc 时间");
            rtcTimeLayout.setVisibility(View.GONE);
            handler.removeMessages(MSG_RTC_TIME);
        }
        isGetRtcTime = false;
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
            case "HimDvr":
                getRtcTimeMstar();
                break;
            case "HiDvr":
                getRtcTimeHiDvr();
                break;
        }
    }

    // Reads the device's Beep property and takes a fixed-length slice after "Beep=": 8 characters
    // normally, 20 for packages starting with "him". For example, if "Beep=" starts at index 10,
    // the slice is 15 to 23. The text is green when it differs from the previous reading,
    // otherwise red.
    private void getRtcTimeMstar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Beep");
                String finalResult;
                if (result.statusCode == 200) {
                    LogHelper.d(TAG, "rtc成功 " + result.content);
                    finalResult = result.content;
                    if (finalResult.contains("Beep=")) {
                        int start = finalResult.indexOf("Beep=") + "Beep=".length();
                        int end;
                        if (!GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("him")) {
                            end = start + 8;
                        } else {
                            end = start + 20;
                        }
                        // The slice is taken only when it ends before the last character.
                        // Otherwise the whole response is shown.
                        if (start > 0 && end < finalResult.length() - 1) {
                            finalResult = finalResult.substring(start, end);
                        }
                    }
                } else {
                    finalResult = "请求错误 " + result.statusCode;
                    LogHelper.d(TAG, " 失败");
                }
                String finalResult2 = finalResult;
                PreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testRtcTime.setText(finalResult2);
                        if (null != lastRtcTime && !lastRtcTime.equals(finalResult2)) {
                            testRtcTime.setTextColor(Color.GREEN);
                        } else {
                            testRtcTime.setTextColor(Color.RED);
                        }
                        lastRtcTime = finalResult2;
                    }
                });
                isGetRtcTime = true;
            }
        }).start();
    }

    // Asks the device for its RTC check result. "pass" or "fail" in the body is reduced to that
    // word, and any other body is shown as is. The label is green only for pass.
    private void testRtcCmdMst() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=RtcCheck");

                String res ;
                if (result.statusCode == 200) {
                    LogHelper.d("PreviewActivity", " 成功");
                    if (result.content.contains("pass")) {
                        res = "pass";
                    } else if (result.content.contains("fail")) {
                        res = "fail";
                    } else {
                        res = result.content;
                    }

                } else {
                    LogHelper.d("PreviewActivity", " 失败");
                    res = "请求错误";

                }
                final String finalResult = res;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else {
                            testrtc.setText("RTC 未通过 "+finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();

    }

    // The fvDvr RTC check returns JSON. Status 0 with value 1 is pass and 0 is fail, and other
    // values are shown as numbers. A non-zero status gets the prefix that the UI check below
    // matches. If the JSON cannot be parsed, the raw body is shown.
    private void testRtcCmdFvDvr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=555");

                String res;
                if (result.statusCode == 200) {
                    res = result.content;
                    LogHelper.d("PreviewActivity", " 成功 " + res);
                    String pass = res;
                    try {
                        JSONObject jsonObject = new JSONObject(res);

                        int status = jsonObject.getInt("status");
                        if(status == 0){
                            //支持
                            int value = jsonObject.getInt("value");
                            if(value == 1) {
                                pass = "pass";
                            }else if(value == 0){
                                pass = "fail";
                            }else {
                                pass = value+"";
                            }
                        }else {
                            pass = "不支持 "+res;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    res = pass;

                } else {
                    LogHelper.d("PreviewActivity", " 成功 null");
                    LogHelper.d("PreviewActivity", " 失败");
                    res = "请求错误";

                }
                final String finalResult = res;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else if (finalResult.contains("不支持")) {
                            testrtc.setText("RTC 不支持");
                            testrtc.setTextColor(Color.RED);
                        } else {
                            testrtc.setText("RTC 未通过 " + finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();

    }

    // Reads the "rtc" attribute from the device. An empty value becomes "Not Supported", which
    // makes getRtcTime hide the RTC row, and a failed request shows null.
    private void getRtcTimeHiDvr() {
        LogHelper.d("PreviewActivity", "获取RTC时间");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> out = new HashMap<>();
                String rtcResult = null;
                String url = "http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?";
                int ret = HttpProxy.doForMap(url, out);
                if (ret == 0) {
                    rtcResult = out.get("rtc");
                    if (TextUtils.isEmpty(rtcResult)) {
                        rtcResult = "Not Supported";
                    }
                }

                LogHelper.d("PreviewActivity", "rtcResult "+rtcResult);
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

    // Leaves the preview. While connecting it only sets connectingExit, so the connect path exits.
    // Otherwise a worker starts recording if REC is hidden, unregisters the client and returns to
    // the device list (or the scan screen in test mode). Result 5 means unregistering succeeded,
    // and 0 means it failed.
    private void exitActivity() {
        LogHelper.d("PreviewActivity", "background exitActivity()");
        if (connectingExit) {
            return;
        }
        if (isConnecting(false)) {
            LogHelper.d("PreviewActivity", "在退出.." + connectingExit);
            showProgressBar(getString(R.string.exiting), 0);
            LogWriteFile.wTest("PreviewActivity", "按了退出，关闭播放线程");
            handler.removeMessages(3);

            connectingExit = true;
            return;
        }

        showProgressBar(getString(R.string.waiting), 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mRec.getVisibility() != View.VISIBLE) {
                    LogHelper.d("PreviewActivity", "167893 未录像，正在开启录像...");
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
                } else {
                    LogHelper.d("PreviewActivity", "167893 正在录像，不用开启");
                }
                LogWriteFile.write("PreviewActivity", "退出预览界面，发送开始录像",
                        "logAutoRecord.txt");
                final int ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);

                // When the activity is already finishing, it neither sets a result nor opens
                // another screen.
                if (isFinishing() ) {
                    LogHelper.d("PreviewActivity", "2222 Activity is finishing. Skip setResult and finish.");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret == 0) {
                            LogHelper.d("PreviewActivity", "2222 以1的方式退出");
                            setResult(5);
                        } else {
                            LogHelper.d("PreviewActivity", "2222 以0的方式退出");
                            setResult(0);

                        }


                        if (Confecting.isAutoTestToggle) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.setClass(PreviewActivity.this, DeviceScanActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                            goDeviceManagerActivity(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        }
                    }
                });
            }
        }).start();
    }

    // Extra "from" = 1 tells the device manager the request came from the preview.
    private void goDeviceManagerActivity(int flag) {
        Intent intent = new Intent();
        intent.addFlags(flag);
        intent.putExtra("from", 1);
        intent.setClass(PreviewActivity.this, DeviceManagerActivity.class);
        startActivity(intent);
    }


    // Parses the stored auto-download record, fields split by "&": [0] package, [1] version code,
    // [2] local, and when present [3] download path and [4] model text. The dialog is offered only
    // when the device runs the same package with a lower code and the downloaded file exists. For
    // example, a stored code of 120 against device code 110 proceeds.
    private boolean checkDevUpgrade() {
        LogHelper.d("PreviewActivity", "检测固件升级");

        String str = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
        if (TextUtils.isEmpty(str)) {
            LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
            return false;
        }
        String[] strings = str.split("&");
        String packageName = strings[0];
        String local = strings[2];
        int lastDevVal = Integer.parseInt(strings[1]);
        String updateModel = "";
        String downloadPath = "";
        if (strings.length > 3) {
            downloadPath = strings[3];
            updateModel = strings[4];
        }
        int versionCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();

        String currentPackName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();
        String ssid = GlobalData.CAMERA_DEVICE.SSID;
        ssid = Utility.removeDoubleQuote(ssid);

        // Stored codes below 100 are treated as no firmware info from the server.
        if (lastDevVal < 100) {
            LogHelper.d("PreviewActivity", "固件升级 没有从服务器获取到固件信息 "+str);
            return false;
        }

        if (currentPackName == null) {
            return false;
        } else if (!currentPackName.equals(packageName)) {
            LogHelper.d("PreviewActivity", "固件升级 " +
                    "与上一次连接的记录仪固件包名不一致 " +
                    "\n当前包名:" + currentPackName + "\n服务器包名:" + packageName + "\n");

            RedBotManager.getInstence().clearDevRedBot(getApplicationContext());
            handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
            return false;


        } else if (versionCode >= lastDevVal) {
            LogHelper.d("PreviewActivity", "固件升级 " +
                    "已经是最新版本\n当前code:" + versionCode + "\n服务器code:" + lastDevVal + "\n");
            return false;
        } else {
            String devType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
            switch (devType) {
                case "eeasytechDvr": {
                    // Older eeasytech firmware below version 108 only upgrades on the 230 platform
                    if (versionCode < 108 && !EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr, getApplicationContext())) {
                        LogWriteFile.write("PreviewActivity", "亿智220方案，108版本以上才支持固件升级 当前版本 " + versionCode, "logDevUpgrade.txt");
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
            //升级
            String localDevPath = UpgradeDevice.getDownloadDevPath(this);
            if (TextUtils.isEmpty(downloadPath)) {
                LogWriteFile.write("PreviewActivity", "固件升级 没有下载路径", "logDevUpgrade.txt");
                return false;
            }
            String updateName = Utility.getFileName1(downloadPath);
            localDevPath += updateName;
            File updateFile = new File(localDevPath);
            if (!updateFile.exists()) {
                LogWriteFile.write("PreviewActivity", "固件升级 升级文件不存在 " + localDevPath + " downloadPath " + downloadPath, "logDevUpgrade.txt");
                return false;
            }
            // The version info is saved before MSG_GET_UPGRADE_INFO is sent, so the indicator reads the
            // new version.
            RedBotManager.getInstence().saveDevLocalVerInfo(getApplicationContext(),
                    lastDevVal, updateName, currentPackName);

            //给Fragment发送通知，自动下载的版本下载完成，请更新固件绿点红点
            handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
            //弹框提示升级
            String loatDevUpgradeDialogInfo = SharedPreferencesUtil.getDevUpgradeDialogInfo(getApplicationContext());
            // The dialog record is "code&shown". A first-time record is created as code&false and
            // the dialog shown. Later, the dialog appears only while the flag is false, which the
            // dialog's left button sets to true.
            if (loatDevUpgradeDialogInfo != null && !loatDevUpgradeDialogInfo.equals("")) {
                String[] strings1 = loatDevUpgradeDialogInfo.split("&");
                int loatDevVal = Integer.parseInt(strings1[0]);
                boolean isPup = Boolean.parseBoolean(strings1[1]);
                if (!isPup) {
                    showDevUpgradeDialog(updateModel, localDevPath);
                    LogWriteFile.write("PreviewActivity", "未弹过，弹窗", "logDevUpgrade.txt");
                } else {
                    LogWriteFile.write("PreviewActivity", "已弹过，不弹", "logDevUpgrade.txt");
                }
            } else {
                SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),
                        lastDevVal + "&false");
                showDevUpgradeDialog(updateModel, localDevPath);
                LogWriteFile.write("PreviewActivity", " loatDevUpgradeDialogInfo == null", "logDevUpgrade.txt");
            }

            return true;
        }
    }

    // Times are in epoch seconds. It is true within 45 s after a device upgrade started or 10 s
    // after a restore started; for example, an upgrade started 30 s ago gives true. A start time
    // in the future counts as not upgrading.
    private boolean isDevUpgradeing() {
        int startTime = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int rtmStartTime = SharedPreferencesUtil.getRestoreStartTime(this);
        int currentSec = (int) (System.currentTimeMillis() / 1000) ;
        if(startTime > currentSec || rtmStartTime > currentSec ){
            return false;
        }
        int result = currentSec - startTime ;
        int rtmResult = currentSec - rtmStartTime ;
        if(result < 45 || rtmResult < 10){
            return true;
        }else {
            return false;
        }
    }

    // Builds the speech-activation dialog once. Its confirm button stops recording, unless EMR is
    // active, and opens the activation screen. The stop waits 1 s if recording began less than 1 s
    // ago.
    private void showSpeechDialog() {
        if (checkSpeechDialog == null) {
            checkSpeechDialog = Dialogfrag.newInstance(getString(R.string.speech_activate)
                    , getString(R.string.speech_activate_tips)
                    , getString(R.string.cancel), getString(R.string.activate_immediately));
            checkSpeechDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConnecting(true)) {
                        return;
                    }
                    if (mProgressBar.getVisibility() == View.VISIBLE && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
                        return;
                    }
                    LogHelper.d("PreviewActivity", "固件升级 Click 显示加载");
                    showProgressBar(getString(R.string.waiting),0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState = 
                                        "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN"
                                    .equals(GlobalData.CAMERA_DEVICE.workState)) {

                                if(System.currentTimeMillis() - startRecordTime < 1000){
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像", "logAutoRecord.txt");
                                if (ret.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    Intent intent = new Intent(PreviewActivity.this,ActivateSpeechActivity.class);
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
    // Builds the upgrade dialog once, so later calls keep the first model text and path. Confirm
    // stops recording, unless EMR is active, and opens the upgrade page. Cancel records the
    // current server code as already shown.
    private void showDevUpgradeDialog(String model, final String localDevPath) {
        if (checkDevUpgradeDialog == null) {
            checkDevUpgradeDialog = Dialogfrag.newInstance(getString(R.string.dev_upgrade_title),
                    model, getString(R.string.cancel), getString(R.string.update_immediately));
            checkDevUpgradeDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mPopupLayout) {
                    if (isConnecting(true)) {
                        return;
                    }
                    // Setting the flag first keeps getWorkState from restarting recording while
                    // the upgrade page opens.
                    isSendStopRecording = true;
                    LogWriteFile.write("PreviewActivity", "Click 显示加载", "logDevUpgrade.txt");
                    showProgressBar(getString(R.string.waiting),0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState =
                                        "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN"
                                    .equals(GlobalData.CAMERA_DEVICE.workState)) {

                                Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像，准备进入固件升级页面", "logDevUpgrade.txt");
                                if (ret.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入固件升级页面", "logDevUpgrade.txt");

                                    Intent intent;
                                    String devType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                                    switch (devType) {
                                        case "eeasytechDvr":
                                            LogWriteFile.write("PreviewActivity", "亿智方案", "logDevUpgrade.txt");
                                            intent = new Intent();
                                            intent.setClass(PreviewActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                            intent.putExtra("localDevPath", localDevPath);
                                            startActivity(intent);
                                            break;
                                        default:
                                            intent = new Intent(PreviewActivity.this, AboutDeviceActivity.class);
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
                public void onClick(View mPopupLayout) {
                    String autoDownloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
                    if (TextUtils.isEmpty(autoDownloadDevInfo)) {
                        LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
                        return;
                    }
                    String[] strings1 = autoDownloadDevInfo.split("&");
                    int val = Integer.parseInt(strings1[1]);
                    LogWriteFile.write("PreviewActivity", val + " 版本不再弹窗", "logDevUpgrade.txt");
                    String dialogInfo = val + "&true";
                    SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),dialogInfo);
                }
            });
        }
        if (!isFinishing()) {
            checkDevUpgradeDialog.show(getFragmentManager(), null);
        }
    }

    // Copies the bytes from position to limit and moves the buffer position to its limit.
    public byte[] decodeValue(ByteBuffer buffer) {
        byte[] dst = new byte[buffer.limit() - buffer.position()];
        buffer.get(dst);
        return dst;
    }

    // 读完剩余数据后返回一个与容量等长的空数组
    public byte[] decodeValue1(ByteBuffer buffer) {
        byte[]  results;
        int length;
        length=buffer.remaining();
        byte[] mBytes = new byte[length];
        buffer.get(mBytes, 0, length);
        buffer.clear();
        results = new byte[buffer.capacity()];
        return results;
    }

    // Binds the bar, storage, battery, Wi-Fi and button views inside the given orientation layout.
    // Every field set here points to a child of that layout, which is why rotation requires
    // calling this again.
    private void findViewsFromFrag(RelativeLayout viewLayout) {
        video_view_layout_frag = (FrameLayout) viewLayout.findViewById(R.id.video_view_layout_frag);
        video_view_layout_bottom = (FrameLayout) viewLayout.findViewById(R.id.video_view_layout_bottom);
        tvStorageAvailable = (TextView) viewLayout.findViewById(R.id.tvStorageAvailable);
        pbStorgeUsageVolume = (ProgressBar) viewLayout.findViewById(R.id.pbStorgeUsageVolume);

        //内存 信息栏
        emmcTvStorageAvailable = (TextView) viewLayout.findViewById(R.id.emmcTvStorageAvailable);
        emmcPbStorgeUsageVolume = (ProgressBar) viewLayout.findViewById(R.id.emmcPbStorgeUsageVolume);

        ivBatteryCapacity = (ImageView) viewLayout.findViewById(R.id.ivBatteryCapacity);
        ivWifiSignal = (ImageView) viewLayout.findViewById(R.id.ivWifiSignal);
        ivSettings = (ImageView) viewLayout.findViewById(R.id.ivSettings);
        ivBrowseFile = (ImageView) viewLayout.findViewById(R.id.ivBrowseFile);
        ivCommand = (ImageView) viewLayout.findViewById(R.id.ivCommand);
        tvCameraToggle = (TextView) viewLayout.findViewById(R.id.textToggleCamera);

        layoutInfoBar = (LinearLayout) viewLayout.findViewById(R.id.layoutInfoBar);
        layoutCommandBar = (RelativeLayout) viewLayout.findViewById(R.id.layoutCommandBar);

        LinearLayoutManager liManager = new LinearLayoutManager(this);
        // Portrait metrics are captured here while in landscape, which is why resizeSurfaceView
        // may have to swap width and height.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            liManager.setOrientation(LinearLayoutManager.VERTICAL);
            if (mPortraitDM==null) {
                mPortraitDM = new DisplayMetrics();
                this.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(mPortraitDM);
            }
        }
        else {
            liManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        sensorNumTxt = (TextView) viewLayout.findViewById(R.id.sensor_num);
        sensorIdTxt  = (TextView) viewLayout.findViewById(R.id.sensor_id);
        sensorIdTxt.setVisibility(View.INVISIBLE);

        // SD卡 | 内存 Container
        layoutSdInfo   = (RelativeLayout) viewLayout.findViewById(R.id.sd_info_layout);
        layoutEmmcInfo = (RelativeLayout) viewLayout.findViewById(R.id.emmc_info_layout);
    }

    // Redraws the top bar: camera-toggle icons when there is more than one stream, or when the
    // test flag imitates two, then recording and lock icons from the work state, then battery,
    // then the SD and eMMC bars.
    private void updateInfoBar() {
        if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size()>1 || TestConst.IMITATE_DOUBLE_CAMERA) { //多摄使能并且多摄连接上
            LogWriteFile.write("PreviewActivity", "显示切换图标", "doubleCamera.txt");
            if(imgCameraToggle!=null) imgCameraToggle.setVisibility(View.VISIBLE);
            if(tvCameraToggle!=null) tvCameraToggle.setVisibility(View.VISIBLE);
            // The landscape toggle is shown only where Utils.isPadOrLand is true.
            if(Utils.isPadOrLand(this.getApplicationContext())) {
                imgCameraToggleLand.setVisibility(View.VISIBLE);
            }else {
                imgCameraToggleLand.setVisibility(View.GONE);
            }
            sensorNumTxt.setText(getResources().getString(R.string.shuang_sensor));
            sensorIdTxt.setVisibility(View.VISIBLE);
            currentCamera.setVisibility(View.VISIBLE);
            LogHelper.d("PreviewActivity","mCamId "+mCamId);
            if(mCamId<GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size()&&mCamId>=0) {
                PreviewToggleInfo previewToggleInfo = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().get(mCamId);
                String desc = previewToggleInfo.getDesc();
                currentCamera.setText(desc);
            }
        } else { //多摄关闭或者多摄没连接
            LogWriteFile.write("PreviewActivity", "不显示切换图标", "doubleCamera.txt");
            if(imgCameraToggle!=null) imgCameraToggle.setVisibility(View.GONE);
            if(tvCameraToggle!=null) tvCameraToggle.setVisibility(View.GONE);
            imgCameraToggleLand.setVisibility(View.GONE);
            sensorNumTxt.setText(getResources().getString(R.string.dan_sensor));
            sensorIdTxt.setVisibility(View.INVISIBLE);
        }

        //更新左上角 加锁 功能
        LogHelper.d("PreviewActivity","更新加锁图标 "+ GlobalData.CAMERA_DEVICE.workState);
        // A null work state, as cleared on resume, leaves the recording icons as they were.
        if(GlobalData.CAMERA_DEVICE.workState!=null) {
            switch (GlobalData.CAMERA_DEVICE.workState) {
                case "STATEMNG_EMR_BEGIN":
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                    lockImg.setVisibility(View.VISIBLE);
                    promptSaved(R.string.emr_recording);
                    break;
                case "STATEMNG_START":
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                    lockImg.setVisibility(View.INVISIBLE);
                    break;
                default:
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.INVISIBLE);
                    mRec.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        //更新电池电量图标栏
        if(GlobalData.CAMERA_DEVICE.batteryInfo==null) {
            ivBatteryCapacity.setImageBitmap(null);
        }else {
            // Charging shows an animated icon, external power a full battery, and otherwise the
            // level drawable, whose level is the reported capacity.
            boolean charging = GlobalData.CAMERA_DEVICE.batteryInfo.bCharging;
            if (charging) {
                ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
                AnimationDrawable background = (AnimationDrawable) ivBatteryCapacity.getDrawable();
                background.start();
            }
            else{
                boolean externalPower = GlobalData.CAMERA_DEVICE.batteryInfo.bAC;
                if(externalPower){
                    ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
                }
                else{
                    ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                    ivBatteryCapacity.setImageLevel(GlobalData.CAMERA_DEVICE.batteryInfo.capactiy);
                }
            }
        }
        updateSdInfo();
        updateEmmcSdInfo();
    }

    /**
     * 更新 SD卡信息栏
     */
    private void updateSdInfo() {
        // SD卡显示状态
        if(!GlobalData.CAMERA_DEVICE.getDeviceProtocol().isShowSdInfo()||GlobalData.CAMERA_DEVICE.sdCardInfo==null
        || GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState()== 4){
            // The SD bar is hidden when the protocol does not show SD info, when there is no
            // cached card info, or when the card state is 4.
            LogHelper.d("PreviewActivity", "SD卡 隐藏 "+ GlobalData.CAMERA_DEVICE.getDeviceProtocol().isShowSdInfo() + (GlobalData.CAMERA_DEVICE.sdCardInfo == null));
            tvStorageAvailable.setVisibility(View.INVISIBLE);
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            if(layoutSdInfo != null)
                layoutSdInfo.setVisibility(View.INVISIBLE);
        }else {
            if(layoutSdInfo != null)
                layoutSdInfo.setVisibility(View.VISIBLE);
            tvStorageAvailable.setVisibility(View.VISIBLE);

            // SD卡是否可用
            if (DevUtil.checkSD()) {
                pbStorgeUsageVolume.setVisibility(View.VISIBLE);

                // The bar shows used space out of total, and the text divides by 1000. For
                // example, total 32000 and free 8000 give "24.0G/32.0G".
                pbStorgeUsageVolume.setMax(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace());
                pbStorgeUsageVolume.setProgress(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace());
                String sdcardStr = SharedPreferencesUtil.isEmmcCamera(this)?getString(R.string.external_storage):"";
                tvStorageAvailable.setText(String.format("%.1fG/%.1fG " + sdcardStr,
                        (GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace()) / 1000f,
                        GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() / 1000f));

            } else {
                if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                    LogHelper.d("PreviewActivity", "sd CAMERA_DEVICE.sdCardInfo == null");
                }else {
                    LogHelper.d("PreviewActivity", " sdState " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                    LogHelper.d("PreviewActivity", " sdtotalspace " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace());
                    LogHelper.d("PreviewActivity", " sdfreespace " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace());
                }
                pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
                if(SharedPreferencesUtil.isEmmcCamera(this)) {
                    tvStorageAvailable.setText(R.string.no_external_storage);
                } else {
                    tvStorageAvailable.setText(R.string.error_no_sd);
                }

            }
            // HimDvr refreshes the SD prompt each time the bar is redrawn. Each refresh starts a
            // new thread.
            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
                getPromptInfo();
            }
        }
    }

    private void updateEmmcSdInfo() {
        int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
        // Only device types 2 and 4 show the eMMC bar.
        if(deviceType == 2 || deviceType == 4) { // 42 设备类型
            emmcTvStorageAvailable.setVisibility(View.VISIBLE);
            // 如果状态错误 或 totalspace数值有问题
            if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null ||
                    (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState()!= 0 && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState()!= 1 ) ||
                    GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() <= 0 ||
                    GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace() < 0 ) {
                if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "emmc sd CAMERA_DEVICE.sdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", "emmc sdState " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                    LogHelper.d("PreviewActivity", "emmc sdtotalspace " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace());
                    LogHelper.d("PreviewActivity", "emmc sdfreespace " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace());
                }

                emmcPbStorgeUsageVolume.setVisibility(View.INVISIBLE);
                emmcTvStorageAvailable.setText(R.string.no_memory_storage);
            } else {
                emmcPbStorgeUsageVolume.setVisibility(View.VISIBLE);
                if(layoutEmmcInfo != null)
                    layoutEmmcInfo.setVisibility(View.VISIBLE);

                emmcPbStorgeUsageVolume.setMax(GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace());
                emmcPbStorgeUsageVolume.setProgress(GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace());
                emmcTvStorageAvailable.setText(String.format("%.1fG/%.1fG " + getString(R.string.memory_storage),
                        (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace()) / 1000f,
                        GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() / 1000f));
            }
            // The eMMC prompt is refreshed on every redraw for these device types, one thread per
            // call.
            getEmmcPromptInfo();
        } else {
            emmcTvStorageAvailable.setVisibility(View.INVISIBLE);
            emmcPbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            if(layoutEmmcInfo != null)
                layoutEmmcInfo.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSettingBar() {
        ivSettings.setVisibility(View.VISIBLE);
    }

    // The capture icon has separate drawables for portrait (orientation 1) and landscape.
    private void updateCommandBar() {
        ivBrowseFile.setVisibility(View.VISIBLE);
        if(currentOrientation == 1){
            ivCommand.setImageResource(GlobalOem.oem.getDrawableId().selector_capture());
        }else {
            ivCommand.setImageResource(GlobalOem.oem.getDrawableId().selector_capture_land());
        }
    }

    // Shows the layout for the current orientation, hides the other and rebinds all bar fields to
    // the visible one. The landscape full-screen button appears only for one specific app package
    // when GPS mode is off.
    private void findIncludedViews() {
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            if(GlobalOem.oem.getAppPackageName().equals("com.yuzheng.hicam")&&!SharedPreferencesUtil.isGpsModel(this)){
                imgFullScreenLand.setVisibility(View.VISIBLE);
            }
            else {
                imgFullScreenLand.setVisibility(View.GONE);
            }
            findViewsFromFrag(layoutFragLand);

        }else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            imgFullScreenLand.setVisibility(View.GONE);
            findViewsFromFrag(layoutFragPort);
        }
    }

    // Refreshes all three bars from the cached device state.
    private void updateUIByModeAndWorkState() {
        updateInfoBar(); //顶部信息栏
        updateCommandBar(); //底部横屏命令栏
        updateSettingBar(); //底部竖屏设置栏
    }

    private void hidePopwinMenu(){
        if(mWindow!=null&&mWindow.isShowing()){
            mWindow.dismiss();
        }
    }

    // Creates a sound pool on the music stream that plays up to 3 sounds at once, and loads the
    // shutter click under the key "camera_click".
    private void initVoice() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().
                setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        mSoundPool = new SoundPool.Builder().
                //最多可以同时播放几个音频
        setMaxStreams(3).
                //设置音频的属性
        setAudioAttributes(audioAttributes)
                .build();
        poolMap = new HashMap<>();
        poolMap.put("camera_click",mSoundPool.load(this, R.raw.camera_click,1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                poolMap.size();
            }
        });
    }

    // When the pool is missing it is created and nothing plays on this call. Otherwise the loaded
    // click plays at full volume, once, at normal speed.
    public void playVoice() {
        if(mSoundPool==null){
            initVoice();
        }
        else {
            LogHelper.d("PreviewActivity","mSoundPool 播放");
            mSoundPool.play(poolMap.get("camera_click"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    // Back is always consumed. Car devices exit, landscape rotates back to portrait (1 is
    // SCREEN_ORIENTATION_PORTRAIT), and portrait exits the preview.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogWriteFile.wTest("PreviewActivity", "预览页面按了系统返回");

            if (Utils.isCarDevice()) {
                exitActivity();
                return true;
            }
            if(currentOrientation ==2){
                setRequestedOrientation(1);
            } else
            {
                exitActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // In landscape, a lifted finger toggles the bars: visible bars set the flag false, so
    // showOrHideOverlay hides them. Hidden bars set it true and are shown, then refreshed. In
    // portrait ACTION_UP returns false, while every other touch event returns true.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_UP) {
            if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                return false;
            }
            isShowOverlay = layoutInfoBar.getVisibility() != View.VISIBLE;
            showOrHideOverlay();
            if(!isShowOverlay){
                updateUIByModeAndWorkState();
            }
        }
        return true;
    }

    // Runs every second from RefreshTask. The difference between two total-received readings in KB
    // is the speed per second, and the Wi-Fi RSSI plus 120 follows it; for example, -60 dBm shows
    // 60.
    public void updateViewData() {
        long total_speed_kb;
        // When per-app traffic counting is unsupported the reading is 0. Otherwise the device-wide
        // total is divided by 1024 to get KB.
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid)
                == TrafficStats.UNSUPPORTED) {
            total_speed_kb = 0;
        } else {
            total_speed_kb = (TrafficStats.getTotalRxBytes()) / 1024;// 转为KB
        }

        long wifi_speed = total_speed_kb - lastWifiSpeed;// 两次速率相减
        lastWifiSpeed = total_speed_kb;
        if(mWifiSpeed==null) {
            LogHelper.e("PreviewActivity", "mWifiSpeed == null");
            return;
        }
        int wifiSig = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi() + 120;
        mWifiSpeed.setText(showSpeed(wifi_speed)+" "+wifiSig);
    }

    // Values of 1024 KB or more are shown in MB. For example, 1536 becomes "1.50MB/s" and 512
    // becomes "512.00KB/s".
    private String showSpeed(double speedKB) {
        String ret;
        if (speedKB >= 1024) {
            ret = showFloatFormat.format(speedKB / 1024) + "MB/s";
        } else {
            ret = showFloatFormat.format(speedKB) + "KB/s";
        }
        LogHelper.d("PreviewActivity", "mWifiSpeed " + ret);
        return ret;
    }

    // Disconnects from Wi-Fi and removes the saved network of the first stored device. Both
    // results are ignored.
    private void disconnect() {
        WifiUtils.withContext(this).disconnect(new DisconnectionSuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void failed(DisconnectionErrorCode errorCode) {
            }
        });

        List<DevInfo> devInfoList = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());
        if(devInfoList != null && devInfoList.size() > 0){
            DevInfo devInfo = devInfoList.get(0);
            String ssid = devInfo.getName();
            WifiUtils.withContext(PreviewActivity.this).remove(
                    ssid,
                    new RemoveSuccessListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failed(RemoveErrorCode errorCode) {
                        }
                    }
            );
        }
    }
    // Reuses one offline-map hint dialog whose only button dismisses it. It is not shown once the
    // activity is finishing.
    private void showOfflineMapDialog(){
        if(offlineDialog == null){
            offlineDialog = Dialogfrag.newInstance(getString(R.string.dialog_tips), getString(com.prirolix.mapoper.R.string.offline_map_download_tips), null, getString(R.string.ok));
            offlineDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                }
            });
        }

        if(!isFinishing()){
            offlineDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * 未下载离线地图时提示下载
     */
    public void getOffMap() {
        // Creates an AMap offline manager only to learn, once verification completes, whether any
        // city has been downloaded. With none and map type 1 the download hint is shown.
        // Construction errors are only printed.
        try {
            final OfflineMapManager amapManager = new OfflineMapManager(getApplication(), new OfflineMapManager.OfflineMapDownloadListener() {
                @Override
                public void onDownload(int i, int i1, String s) {
                }

                @Override
                public void onCheckUpdate(boolean b, String s) {

                }

                @Override
                public void onRemove(boolean b, String s, String s1) {

                }
            });
            amapManager.setOnOfflineLoadedListener(new OfflineMapManager.OfflineLoadedListener() {
                @Override
                public void onVerifyComplete() {
                    if (amapManager.getDownloadOfflineMapCityList().size() == 0 && MapManager.getInstance().getCurrentMapType() == 1) {
                        showOfflineMapDialog();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Main-thread dispatcher for every numeric message in this screen. It gives up when the weak
    // reference has been cleared, but most branches use the outer activity's fields directly.
    private class MsgHandler extends Handler {
        private WeakReference<PreviewActivity> activity = null;

        public MsgHandler(PreviewActivity activity) {
            this.activity = new WeakReference<PreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewActivity a = activity.get();
            if (a == null) {
                LogHelper.d("PreviewActivity", "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            LogHelper.d("PreviewActivity", "msg.what = " + msg.what);

            switch (msg.what) {
                case 0:
                    promptSaved(msg.arg1);
                    break;
                case 70:
                    syncState();
                    break;
                case 13:
                    setCmdMsgEnable(true);
                    break;
                case 50:
                    String str = (String) msg.obj;
                    isShowProgress = true;
                    layoutEmrRecording.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setText(str);
                    break;
                case 40:
                    isShowProgress = false;
                    enterSetting = false;
                    layoutEmrRecording.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextEmrRecording.setVisibility(View.GONE);
                    break;
                case 5:
                    promptSdInfo(msg.arg1);
                    break;
                case 6:
                    promptSdInfoEmmc(msg.arg1);
                    break;
                case 60:
                    hideProgressBar();
                    blackView.setVisibility(View.GONE);
                    break;
                case 7:
                    a.updateUIByModeAndWorkState();
                    break;
                case 29:
                    LogHelper.d("PreviewActivity", "MSG_REFRESH_SENSOR_ID: mCamChnl = " + mCamChnl);
                    initAndStartPlayer(mRtspURL);
                    break;
                case 28:
                    String netName = (String) msg.obj;
                    ToastManager.displayToast(PreviewActivity.this, "\u64ad\u653e" + netName);

                    break;
                case 16:
                    backToDeviceManage();
                    break;
                // Message 3 is the player watchdog. Each run re-posts itself 3 s later and
                // restarts playback when the video is not playing. It stops for auto-upgrade
                // (hiding the progress) or when the screen is not in the foreground.
                case 3:
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        hideProgressBar();
                        return;
                    }
                    if (!Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        LogHelper.d("PreviewActivity", "socketsocket1 ");
                        return;
                    }
                    blackView.setVisibility(View.GONE);

                    // Removing pending 3s first keeps a single watchdog loop running.
                    removeMessages(3);

                    //记录预览状态，未在预览时重新启动播放
                    if (mVideoView != null) {

                        String recallStatus = "";
                        String results = "";
                        WifiInfo wifiInfo = manager.getConnectionInfo();
                        if (wifiInfo != null) {
                            results = recallStatus + (wifiInfo.getRssi() + 120);
                        }
                        // Builds a log line with the playing state and the signal level (RSSI +
                        // 120).
                        recallStatus = "\u9884\u89c8\u72b6\u6001 ".concat(mVideoView.isPlaying() ? "\u6b63\u5728\u9884\u89c8" : "\u4e0d\u5728\u9884\u89c8");
                        recallStatus += " \u4fe1\u53f7\u5f3a\u5ea6 " + results;

                        LogWriteFile.wPreview("PreviewActivity", recallStatus);
                        LogWriteFile.wTest("PreviewActivity", recallStatus);

                        if (!mVideoView.isPlaying()) {
                            if (!isConnectDev()) {
                                LogWriteFile.wPreview("PreviewActivity", "\u672a\u8fde\u63a5\u8bb0\u5f55\u4eea");
                            }
                            startIjkPlayer(true);
                        } else if (Confecting.isAutoTestToggle) {
                            test1.setText("\u68c0\u6d4bWIFI\u6210\u529f");
                            test1.setTextColor(Color.GREEN);
                        }
                    } else {
                        LogWriteFile.wPreview("PreviewActivity", "mVideoView == null");
                        LogHelper.e("PreviewActivity", " mVideoView == null ");
                    }
                    sendEmptyMessageDelayed(3, 3000L);
                    break;
                case 8:
                    processMsgConfigurationChanged();
                    break;
                // RTC poll. It reposts itself every 1000 ms, so it runs until MSG_RTC_TIME is
                // removed.
                case MSG_RTC_TIME:
                    getRtcTime();
                    handler.sendEmptyMessageDelayed(MSG_RTC_TIME, 1000);
                    break;
                case 2:
                    tvPrompt.setText("");
                    break;
                case 110:
                    new Thread(PreviewActivity.this::btnSettingClick).start();
                    break;
                case 120:
                    lockImg.setVisibility(View.INVISIBLE);
                    break;
                case 66:
                    // Starts the message service if it is not running and checks again in 5 s,
                    // until it is up.
                    if (!Utils.isServiceRunning(getApplicationContext(), "com.selnelor.cameralib.service.MessageService")) {
                        startService();
                        handler.sendEmptyMessageDelayed(66, 5000);
                    }
                    break;
                case 80:
                    testRtc();
                    break;
                case 55:
                    LogWriteFile.wPreview("PreviewActivity", "\u8bbe\u5907wifi\u65ad\u5f00 \u9000\u51fa");
                    exitActivity();
                    break;
                case 1:
                    updateInfoBar();
                    break;
                case 404:
                    ToastManager.displayToast(PreviewActivity.this, R.string.no_connect_chamhnl);
                    break;

                case MSG_GET_UPGRADE_INFO://更新红点状态
                    boolean isChecked = RedBotSharedPreUtil.isShowRedBotInPreviewAct(
                            getApplicationContext());
                    redDot.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    LogHelper.d("PreviewActivity", "redbot \u9884\u89c8\u754c\u9762\u7ea2\u70b9 " + isChecked);
                    break;

                // Messages 30, 31 and 32 leave for the device list from modes without live video,
                // each with its own toast.
                case 30:
                    HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                    ToastManager.displayToast(PreviewActivity.this, R.string.playback_mode_no_live_play);
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case 31:
                    HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                    ToastManager.displayToast(PreviewActivity.this, R.string.uvc_mode_no_live_play);
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case 32:
                    HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                    ToastManager.displayToast(PreviewActivity.this, R.string.storage_mode_no_live_play);
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                // Message 140 initialises the heartbeat and sends it on its timer. An
                // IllegalStateException is ignored, so the UI thread does not crash.
                case 140:
                    HeartbeatManager.getInstance().init(getApplicationContext());
                    try {
                        HeartbeatManager.getInstance().timerSend();
                    } catch (IllegalStateException ignored) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // Registered in onResume for RSSI and network-state changes. RSSI is shown as one of 5 levels
    // (0 to 4). Leaving the device's Wi-Fi finishes the preview and opens the device list, while
    // staying connected cancels a pending message 55.
    class WifiBroadcastReceiver extends BroadcastReceiver {
        final PreviewActivity activity = PreviewActivity.this;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            LogHelper.d("PreviewActivity", "WifiBroadcastReceiver action = " + action);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                int level = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                LogHelper.d("PreviewActivity", "networkInfo.getDetailedState = " + networkInfo.getDetailedState());
                if (!isConnectDev()) {
                    LogWriteFile.wPreview("PreviewActivity", wi != null ? "WIFI\u65ad\u5f00\uff0c\u6b63\u5728\u9000\u51fa... \u5f53\u524dwifi " + wi.getSSID() : "WIFI\u65ad\u5f00\uff0c\u6b63\u5728\u9000\u51fa...");
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.connect_disconnect));
                    finish();
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    //清除 设备wifi断开
                    LogHelper.d("PreviewActivity", "\u6e05\u9664 \u8bbe\u5907wifi\u65ad\u5f00");
                    handler.removeMessages(55);
                }
            }
        }
    }

    // Forwards touches to onTouchEvent and returns false, so the touched view still handles the
    // event itself.
    class setTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTouchEvent(event);
            return false;
        }
    }

    /**
     * 设备回传数据
     */
    class MessageReceiver extends BroadcastReceiver {
        /**
         * Handles device data broadcast by the communication layer, only while the preview is in
         * the foreground. dataType 2 is position, 3 and 4 satellite signal, 6 ADAS drawing, and
         * anything else, including the default of 1, is a sync-state message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.d("PreviewActivity", "socketsocket  " + intent.getAction());
            if (!Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                LogHelper.d("PreviewActivity", "socketsocket1 ");
                return;
            }

            String data = intent.getStringExtra("data");
            int dataType = intent.getIntExtra("dataType", 1);
            LogHelper.d("PreviewActivity", "socketsocket2 dataType " + dataType);
            switch (dataType) {
                case 2://2 socket pos数据
                    if (Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        posData(data);
                    }
                    break;
                case 3://3 socket rssi
                case 4://4 socket rssi
                    if (Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 GPS \u661f\u503c\u6570\u636e " + data, "logGps.txt");
                        gpsRssiData(data, dataType);
                    } else {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 GPS \u661f\u503c\u6570\u636e " + data + " APP\u4e0d\u5728\u524d\u53f0\uff0c\u4e0d\u5904\u7406", "logGps.txt");
                        LogHelper.d("PreviewActivity", "socketsocket3 dataType " + dataType);
                    }
                    break;
                case 6://6 adas socket drawInfo
                    if (Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 adas \u6570\u636e mCamId " + mCamId, "logGps.txt");
                        // ADAS boxes are drawn only for camera 0. For other cameras a null result
                        // is passed to the drawing surface.
                        if (mCamId == 0) {
                            adasData(data, dataType);
                        } else {
                            mSVDraw.processResult(null);
                        }
                    } else {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 adas \u6570\u636e " + data + " APP\u4e0d\u5728\u524d\u53f0\uff0c\u4e0d\u5904\u7406", "logGps.txt");
                    }
                    break;
                default:
                    hiData(data);
            }
        }

        /**
         * The protocol converts the raw socket text to a GPS bean, which MapManager plots.
         */
        private void posData(String data) {
            DevGpsBean posBean;
            posBean = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataToBean(data);
            MapManager.getInstance().updatePos(posBean);
        }

        /**
         * A list that cannot be parsed is only logged, and the map keeps its previous satellite
         * data.
         */
        private void gpsRssiData(String data, int dataType) {
            List<SatelliteSignalBean> list = com.prirolix.mapoper.utils.Utils.toSatelliteSignalList(data);
            if (list != null) {
                MapManager.getInstance().updateGpsRssi(list, dataType);
            } else {
                LogHelper.d("PreviewActivity", "logGps.txt list == null");
            }
        }

        /**
         * The payload must parse as JSON before the protocol turns it into a drawing bean. A
         * failure at either step is logged and nothing is drawn.
         */
        private void adasData(String data, int dataType) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                LogWriteFile.write("PreviewActivity", "\u8f6c\u6362JSON\u5931\u8d25 " + e, "logGps.txt");
            }
            if (json == null) return;

            EeasytechAdasBean drawInfo;
            drawInfo = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataToAdasBean(data);
            if (drawInfo != null) {
                if (mSVDraw != null) {
                    LogWriteFile.write("PreviewActivity", "mSVDraw \u4f20\u5165\u6570\u636e " + drawInfo, "logGps.txt");
                    mSVDraw.processResult(drawInfo);
                } else {
                    LogWriteFile.write("PreviewActivity", "mSVDraw \u4e3a\u7a7a " + data, "logGps.txt");
                }
            } else {
                //转换失败
                LogWriteFile.write("PreviewActivity", "\u8f6c\u6210 DrawInfo \u5931\u8d25 " + data, "logGps.txt");
            }
        }

        /**
         * 通过socket 数据获取
         */
        private void hiData(String data) {

            // Parses the socket text into a Message. Only what 0, a SyncStateMessage, is handled,
            // and it goes to processMsgSyncState on this receiver's thread.
            Message msg = SyncMessageManager.parseSyncMessage(data);
            LogHelper.d("PreviewActivity", "socketsocket5 data " + data);
            if (msg == null) {
                LogHelper.d("PreviewActivity", "socketsocket6 data ");
                return;
            } else {
                LogHelper.d("PreviewActivity", "socketsocket7 data " + msg.what);
            }
            switch (msg.what) {
                case 0:
                    processMsgSyncState((SyncStateMessage) msg.obj);
                    break;
            }
        }
    }
}
