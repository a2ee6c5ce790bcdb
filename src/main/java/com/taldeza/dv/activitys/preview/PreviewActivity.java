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

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewActivity extends CheckPermissionActivity {

	/**
	 * Hides both the info bar and the command bar together and marks the overlay state, so the
	 * next toggle knows the bars are hidden.
	 */
	class FullScreenTask implements Runnable {
		public void run() {
			LogHelper.d(TAG, "Set FullScreen");
			isShowOverlay = true;
			layoutInfoBar.setVisibility(View.INVISIBLE);
			layoutCommandBar.setVisibility(View.INVISIBLE);
		}
	}

	class DownloadReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The download-complete broadcast reaches every receiver for every download, so only
			// the id stored in CAMERA_DEVICE.downloadingImageID is handled; an intent without the
			// extra reads as -1 and is treated as foreign.
			if (intent.getLongExtra("extra_download_id", -1L) != GlobalData.CAMERA_DEVICE.downloadingImageID) {
				LogHelper.d(TAG, "Not my download file,ignore");
				return;
			}
			File file = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);
			String toastText;
			// A missing file counts as a failed snapshot. The length check only matters because
			// File.length() returns 0 for a file that does not exist, so the delete runs on that
			// path too.
			if (!file.exists()) {
				if (0L == file.length()) {
					file.delete();
					LogHelper.d(TAG, "删除文件3 " + GlobalData.CAMERA_DEVICE.downloadingImageName);
				}
				toastText = "Snap error";
			} else {
				LogHelper.d(TAG, "download finish = " + file.getName());
				toastText = file.getName();
			}
			ToastManager.displayToast(PreviewActivity.this, toastText);
			// The snap dialog is closed on both success and failure so the user is never left
			// waiting after a finished download.
			hideSnapingDialog();
		}
	}

	public class RefreshTask extends TimerTask {
		public void run() {
			// Timer threads must not touch views, so each tick only posts the refresh onto the
			// UI-thread handler.
			handler.post(new Runnable() {
				public void run() {
					updateViewData();
				}
			});
		}
	}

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
	private RelativeLayout layoutCommandBar;
	private LinearLayout layoutInfoBar;
	private ImageView lockImg;
	private Handler mBackgroundHandler;
	private HandlerThread mHandlerThread;
	private TableLayout mHudView;
	private DisplayMetrics mPortraitDM;
	private ProgressBar mProgressBar;
	private TextView mRec;
	private SVDrawRectangleEeasytech mSVDraw;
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
	private LinearLayout rtcTimeLayout;
	private Button sendTestCmd;
	private TextView sensorIdTxt;
	private TextView sensorNumTxt;
	private ProgressDialog snapDialog;
	private View spaceMain;
	private TextView test1;
	private TextView test2;
	private TextView test3;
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
	private final int MSG_SEMD_HEART = 140;
	private boolean isEnterAlbum = false;
	private boolean isSyncStating = false;
	private boolean isPreeBackPlay = false;
	private boolean isPlayerError = false;
	private boolean isPreeSetting = false;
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
	private int playerErrorCount = 0;
	private int currentOrientation = 1;
	private final MsgHandler handler = new MsgHandler(this);
	Map<String, Integer> poolMap = null;
	private String pipStyleValue = null;
	private boolean isPrintRunningLog = true;
	private boolean connectingExit = false;
	private long lastSyncStateTime = 0L;
	private boolean isRequesting = false;
	private boolean isRegister = false;
	private int registerFailConut = 0;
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
	private int mCamId = -1;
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
	private DecimalFormat showFloatFormat = new DecimalFormat("0.00");
	private boolean enterSetting = false;
	private boolean isShowAdas = false;

	public PreviewActivity() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.d(TAG, "onCreate");
		LogWriteFile.wPreview(TAG, "进入预览界面 onCreate");
		// Feature 1 is Window.FEATURE_NO_TITLE; requestWindowFeature must run before
		// setContentView or the platform throws.
		requestWindowFeature(1);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The GPS model gets its own main layout, so the views found later depend on which layout
		// was set here.
		Boolean isGoke = SharedPreferencesUtil.isGpsModel(this);
		if (isGoke) {
			setContentView(GlobalOem.oem.getLayoutId().gps_main());
		} else {
			setContentView(GlobalOem.oem.getLayoutId().main());
		}
		goActivityTime = System.currentTimeMillis();
		isCreate = true;

		// The application context is used for WifiManager so the service holds no reference to
		// this activity.
		manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		// The camera's MAC and SSID come from the current Wi-Fi link; SSID is reported with
		// surrounding quotes, which are stripped.
		if (wifiInfo != null) {
			GlobalData.CAMERA_DEVICE.macAddress = wifiInfo.getBSSID();
			GlobalData.CAMERA_DEVICE.SSID = Utility.removeDoubleQuote(wifiInfo.getSSID());
		}
		// Must run before the views are set up, since the broadcast tells the communication layer
		// which protocol, port and IP to use for the connected device type.
		initCommunication();
		findLocalViews();
		findIncludedViews();

		setButtonListeners();
		resizeSurfaceView(null);
		initVoice();
		// The upgrade-info request is posted twice, once before and once after map setup; both
		// reach the same handler message.
		handler.sendEmptyMessage(5015);

		// mapView stays null when the chosen layout has no map, so map setup is skipped in that
		// case.
		if (mapView != null) {
			LogHelper.d(TAG, "mapOper mapView.onCreate()");
			int type = SharedPreferencesUtil.getMapSelect(this);
			mapView.setMapType(type);
			mapView.onCreate(savedInstanceState);
		}
		handler.sendEmptyMessage(5015);
		netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
		fullScreenTask = new FullScreenTask();
		// A separate looper thread carries the photo and record CGI calls so network work does not
		// block the UI thread.
		mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
		mHandlerThread.start();
		mBackgroundHandler = new Handler(mHandlerThread.getLooper());
		messageReceiver = new MessageReceiver();

		// From API 33 a runtime receiver must declare its export state; this internal device
		// message action is kept not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));
		}

		mSettings = new Settings(this);

		// init player
		mSettings.setPlayer(4);
		initIjkPlayer();

		// With auto upgrade enabled, the settings screen is opened after a 3 second delay to let
		// preview start first.
		if (GlobalData.GOKE_AUTO_UPGRADE) {
			handler.sendEmptyMessageDelayed(MSG_GO_SETTING, 3000);
		}
		// init needs this activity as context; release follows at once, so no heartbeat keeps
		// running from this screen.
		HeartbeatManager.getInstance().init(PreviewActivity.this);
		HeartbeatManager.getInstance().release();
	}

	/**
	 * Maps the current device protocol to a type, port and IP. An unknown device name leaves the
	 * type at -1 and no broadcast is sent. HimDvr is given an empty IP.
	 */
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

	/**
	 * The client counts as registered only when registerClient returns 0; any other code leaves
	 * isRegister false.
	 */
	private void register() {
		isRegister = GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(
				GlobalData.CAMERA_DEVICE.ip,
				GlobalData.CAMERA_DEVICE.clientIP) == 0;
	}

	protected void onStart() {
		super.onStart();
		LogHelper.d(TAG, "onStart");
		// While the device is upgrading the whole start sequence is skipped, including the
		// receiver and the speed timer.
		if (isDevUpgradeing()) {
			return;
		}
		showProgressBar(getString(R.string.waiting), 0);
		// A new receiver is made on every start, so it has to be unregistered on the matching stop
		// or the old instance leaks.
		downloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
		if (Build.VERSION.SDK_INT >= 26) {
			// The download-complete broadcast comes from the system download service, so this
			// receiver has to be exported.
			registerReceiver(downloadReceiver, intentFilter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, intentFilter);
		}
		updateUIByModeAndWorkState();
		if (SharedPreferencesUtil.isShowNetWorkSpeed(this)) {
			// The timer is reused if it already exists, but a new task is scheduled on every
			// start. It ticks once a second, first run immediately, only when network speed
			// display is on.
			if (timer == null) {
				timer = new Timer();
			}
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000);
		}
	}
}
