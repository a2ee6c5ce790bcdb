/*
 * Shows the camera's model and firmware details and runs a firmware upgrade. It asks an update
 * server for a newer build and downloads the file. If the phone is not on the camera's Wi-Fi, it
 * joins that network, then checks the file with the camera and uploads it. Threads and callbacks
 * share fields such as bConnecting, localDevPath and downloadPath. Timeouts, retries and upload
 * results all pass through one BlurHandler on the main thread. Connection progress arrives both
 * from handler polling and from ScanResultReceiver broadcasts, and either path can start update().
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.taldeza.dv.activitys.aboutdevice.dialog.NoNetWorkfrag;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.taldeza.dv.manager.autodownloaddev.AutoDownloadDevManager;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.selnelor.cameralib.control.CameraDevice;
import com.selnelor.cameralib.control.Setting;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.file.FileDownloadInterface;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.WifiAutoConnectManager;
import com.selnelor.cameralib.ui.WifiConnectIface;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.base.ui.CountdownButton;
import com.prirolix.base.ui.ProgressButton;
import com.prirolix.base.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDeviceActivity extends BaseActivity {

    private static final String TAG = "AboutDeviceActivity";

    /**
     * Horizontal progress dialog used for both the download and the upload. download() retitles it
     * and the handler's upload cases dismiss it. It is built in initProgressDialog and built again
     * if initViewAndListener runs.
     */
    private android.app.ProgressDialog progressDialog;
    /**
     * Firmware URL, filled from the saved record in changeView or from the server reply in
     * updateDev. The local file name is derived from it in download() and firmwareFileIsExists().
     */
    private String downloadPath = null;//下载地址
    /**
     * Stays -1 until known. changeView ignores values below 100, and both changeView and the
     * server reply compare it with the device's own version code.
     */
    private int serverVersionCode = -1;//服务器版本号
    private String serverVersionName = null;//服务器版本名
    private String versiondesc = null;//服务器描述
    /**
     * Full path of the firmware file to send. It is set by firmwareFileIsExists(), by the download
     * callback, or in onCreate under GOKE_AUTO_UPGRADE. update() and the hand-off intent read it.
     */
    private String localDevPath = null;//本地固件路径
    /**
     * Strings returned by the camera's package check in update(). The offset may not exceed the
     * file length, and both values are passed unchanged to upgradeManager.upload.
     */
    private String offset = null;
    private String unitsize = null;
    /**
     * Parsed from the firmware file header in update(). softversion is rewritten into dotted form
     * before it is sent to the camera.
     */
    private String hardwareModel = null;
    private String softversion = null;
    private File file = null;
    /**
     * True while this screen is trying to join the camera network. upgradeDev and the wac handler
     * set it. It is cleared by update(), timeouts, password errors, failed scans, onPause and
     * onStart. connected() and the timeout case act only while it is true, so clearing it is what
     * keeps one connection from starting two uploads.
     */
    private boolean bConnecting = false;
    /**
     * Set only under GOKE_AUTO_UPGRADE after an upload succeeds. The receiver reports success once
     * when the camera network comes back, then clears it.
     */
    private boolean isUpgradeding = false;//是否正在升级
    private boolean isAutoOpenWIfi = false;

    /**
     * Wi-Fi key for the camera network, looked up per SSID in connectToWifi or taken from
     * MSG_WIFI_CONNECT. An empty string selects an open network.
     */
    private String connectingKey = "";
    
    private TextView textDevModel;
    private TextView textDeviceChip;
    private TextView textDeviceSensor;
    private TextView textFirmwareVersion;
    private TextView textBuildDate;
    private TextView textUpgradeFirmware;
    private TextView textHardwareFeature;
    private TextView textSpeechActivate;
    private TextView textClientVersion;
    private TextView textDeviceOS;
    private RelativeLayout layoutCheckUpgrade;
    private LinearLayout layoutDevVersion;
    private LinearLayout layoutDevVersionDate;
    private LinearLayout layoutSendLog;
    private NoNetWorkfrag mNoNetWorkfrag;
    private GoSystemWififrag mGoSystemWififrag;
    private Dialogfrag checkDevUpgradeDialog;
    private BlurHandler handler;
    private UpgradeDevice upgradeManager;
    /**
     * Created in onStart and unregistered and nulled in onStop, so Wi-Fi broadcasts are handled
     * only between those two calls.
     */
    private ScanResultReceiver scanResultReceiver;
    private LinearLayout serverVersionLayout;
    private LinearLayout serverDescLayout;
    /**
     * Protocol name of the current device. It is compared with "eeasytechDvr", "HiDvr" and
     * "gokeDvr" to choose the upgrade route and the dialog handling.
     */
    private String currenDev;
    /**
     * Saved SSID of the camera. Every match against it strips double quotes first, because
     * WifiInfo reports SSIDs wrapped in quotes.
     */
    private String currentDeviceSSID;
    private WifiManager wifiManager;
    private ConnectivityManager netConnMgr;
    private WifiConnectIface wac;

    /**
     * Scan retries left for loadData. It starts at RE_CONNECT_COUNT and drops by one per empty
     * scan. It is reset when it runs out or on MSG_CONNECT_TIMEOUT. A value equal to
     * RE_CONNECT_COUNT marks a fresh attempt, which is the only time loadData starts a new scan.
     */
    private int reConnectCount = RE_CONNECT_COUNT;
    private static int RE_CONNECT_COUNT = 6;

    /**
     * Read from the launching intent. When true, changeView starts the upgrade on its own if a
     * newer firmware file is already on disk.
     */
    private boolean isFromMain = false;
    /**
     * Keeps updateDev from sending overlapping server requests. The reply callbacks clear it, or
     * WHAT_CLEAR_TIMEOUT clears it 30 seconds after the request.
     */
    private boolean isRequesting = false;
    /**
     * True once a newer firmware is known and its file is on disk or has just downloaded. The
     * upgrade row then opens the upgrade dialog instead of asking the server again.
     */
    private boolean isUpgraded = false;
    
    /**
     * BlurHandler dispatches these codes. They run the version query, open the Wi-Fi settings,
     * switch Wi-Fi off and hide the wait dialog.
     */
    private static final int MSG_GET_NEW_DEV_VERSION = 20001;
    public static final int MSG_GO_SYSTEM_SETTING = 20002;
    public static final int MSG_CLOSE_WIFI = 20003;
    public static final int MSG_HIDE_DIALOG = 20004;


	/**
	 * Connection codes: MSG_CONNECT_TIMEOUT ends an attempt after 15 seconds and MSG_RECONNECT
	 * re-checks or rescans. MSG_CONNECT_WIFI joins mScanResult, MSG_WIFI_CONNECT carries the key
	 * in obj, and WHAT_CLEAR_TIMEOUT releases isRequesting.
	 */
	public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_RECONNECT = 5004;
    public static final int MSG_CONNECT_WIFI = 5005;
    public static final int MSG_WIFI_CONNECT = 5008;
    public static final int WHAT_CLEAR_TIMEOUT = 5009;
    
    /**
     * Upload outcome codes, posted by uploadListener and by the update() worker thread.
     */
    private static final int MSG_UPLOAD_PROGRESS = 10001;
    private static final int MSG_UPLOAD_SUCCESS = 10002;
    private static final int MSG_UPLOAD_FAILED = 10003;
    private static final int MSG_UPLOAD_CANCELED = 10004;
    private static final int MSG_CHECK_UPGRADEPKT_INFO = 10005;
    private static final int MSG_CHECK_UPGRADEPKT_NAME_ERROR = 10006;
    private static final int MSG_UPLOAD_SD_ERROR = 10008;
    
    /**
     * Static lock shared by the handler's timeout case and the receiver's success path. Only one
     * of them clears bConnecting and decides between starting the upload and reporting a timeout.
     */
    public static final Object mConnectLock = new Object();
    
    private ProgressBar progress_bar;
    private ProgressButton button_progress_green;
    private CountdownButton btnCheckNewVersion;
    private TextView currentVersionValue;
    private TextView serverVersionValue;
    private TextView serverDescValue;
    private Cicle redBot;
    /**
     * Matching scan entry saved by loadData. MSG_CONNECT_WIFI uses it one second later.
     */
    private ScanResult mScanResult;
    /**
     * Connect-wait dialog. The receiver takes its being shown as the sign that this screen started
     * the connection, so closing it early stops the automatic upload.
     */
    private ProgressDialog mProgressdlg;
    
    List<ScanResult> allScanList;

    /**
     * Order matters here. The handler must exist before initConnect and changeView post to it.
     * initProgressDialog must run before changeView may call update(). currenDev must be read
     * before upgradeDev compares it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");
        isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        // requestWindowFeature has to come before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(GlobalOem.oem.getLayoutId().activity_about_camera());
        initTitle();
        handler = new BlurHandler(this);
        currentDeviceSSID = SharedPreferencesUtil.getLocalDevSSID(this);
        upgradeManager = new UpgradeDevice();
        upgradeManager.setUploadListener(uploadListener);

        findViews();
        initProgressDialog();
        currenDev = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        //局域网连接WIFI 准备升级固件
        initConnect();
        changeView();

        // With GOKE_AUTO_UPGRADE set, a fixed file name inside the download directory is used and
        // the upgrade starts without any server check.
        if (GlobalData.GOKE_AUTO_UPGRADE) {
            localDevPath = UpgradeDevice.getDownloadDevPath(this) + "G3518.F701.GNR.GC2083.F_2.0.2.4_1670307487937.appsw";
            upgradeDev();
        }
    }

    /**
     * Builds the Wi-Fi connect helper. Whenever it posts to the supplied handler, the screen
     * enters the connecting state and arms the same 8-second retry and 15-second timeout that
     * upgradeDev uses.
     */
    private void initConnect () {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wac = new WifiAutoConnectManager(wifiManager, netConnMgr, getApplicationContext());
        wac.setHandler(new Handler() {
            @Override
            public void handleMessage (Message msg) {
                super.handleMessage(msg);
                // WIFI 连接
                bConnecting = true;
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, 8 * 1000);
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 15 * 1000);
                LogWriteFile.wConnect(TAG, "15秒后超时");
            }
        });
    }

    /**
     * Queries the camera over the network on a worker thread and shows the speech-activation entry
     * only when the reply equals 1. Any other reply leaves the visibility set by the layout.
     */
    private void isShowSpeechActivate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int speechRequest = Setting.getSpeechActivateRequest(GlobalData.CAMERA_DEVICE.ip);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (speechRequest == 1) {
                            textSpeechActivate.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }
    
    /**
     * Binds the views, then hides the upgrade and build-date rows for the "fvDvr" protocol. The
     * send-log row is optional in the layout, so the method returns early when it is missing,
     * after the other listeners are already attached.
     */
    private void findViews() {
        layoutSendLog = findViewById(R.id.layoutSendLog);
        textDevModel = (TextView) findViewById(R.id.textDevModel);
        textDeviceChip = (TextView) findViewById(R.id.textDeviceChip);
        textDeviceSensor = (TextView) findViewById(R.id.textDeviceSensor);
        textDeviceOS = (TextView) findViewById(R.id.textDeviceOS);
        textFirmwareVersion = (TextView) findViewById(R.id.textFirmwareVersion);
        textBuildDate = (TextView) findViewById(R.id.textBuildDate);
        textUpgradeFirmware = (TextView) findViewById(R.id.textUpgradeFirmware);
        textSpeechActivate = (TextView) findViewById(R.id.textSpeechActivate);
        textHardwareFeature = (TextView) findViewById(R.id.textHardwareFeature);
        layoutCheckUpgrade = findViewById(R.id.layoutCheckDevUpgrade);
        layoutDevVersion = findViewById(R.id.layoutFirmwareVersion);
        layoutDevVersionDate = findViewById(R.id.layoutBuildDate);
        textClientVersion = findViewById(R.id.textClientVersion);
        textClientVersion.setText(Utils.getVersionName(this));
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr")) {
            LogHelper.d(TAG, "是升迈,隐藏固件版本和版本日期");
            layoutCheckUpgrade.setVisibility(View.GONE);
            layoutDevVersionDate.setVisibility(View.GONE);
            findViewById(R.id.lineBuildDate).setVisibility(View.GONE);
            findViewById(R.id.lineCheckDevUpgrade).setVisibility(View.GONE);
        } else {
            LogHelper.d(TAG, "不是升迈 " + GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());
        }
        redBot = findViewById(R.id.redDot);
        // The red dot follows a saved flag. upgradeListener clears that flag on the first click.
        boolean isShow = RedBotSharedPreUtil.isShowRedBotInCheckDevUpgrade(getApplicationContext());
        redBot.setVisibility(isShow ? View.VISIBLE : View.GONE);
        layoutCheckUpgrade.setOnClickListener(upgradeListener);
        textSpeechActivate.setOnClickListener(speechListener);

        if (layoutSendLog == null) return;
        if (isShowLoadDevLog()) {
            layoutSendLog.setVisibility(View.VISIBLE);
        } else {
            layoutSendLog.setVisibility(View.GONE);
        }
        layoutSendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDevLog();
            }
        });

    }

    /**
     * The device protocol decides whether the send-log row is offered.
     */
    private boolean isShowLoadDevLog() {
        return GlobalData.CAMERA_DEVICE.getDeviceProtocol().isShowLoadLogUI();
    }

    /**
     * Pulls the device log into the local log directory on a worker thread. The wait dialog is
     * hidden through MSG_HIDE_DIALOG in both outcomes. On success the send-log debug screen opens;
     * on failure a toast is posted to the UI thread.
     */
    private void loadDevLog(){
        showMyDialog(getString(R.string.dialog_tips), getString(R.string.please_wait), null, null, -1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = LogWriteFile.getLogDir();
                boolean result = GlobalData.CAMERA_DEVICE.getDeviceProtocol().loadLog(path);
                handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                if (result) {
                    Intent intent = new Intent(AboutDeviceActivity.this, DbgPreferActivity.class);
                    intent.putExtra(DbgPreferActivity.EXTRA_TYPE, DbgPreferActivity.EXTRA_TYPE_SEND_LOG);
                    startActivity(intent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(getApplicationContext(), getString(R.string.operation_failed));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The back row only finishes this activity; it does not stop an upload or connect attempt
     * already in progress.
     */
    private void initTitle(){
        RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.backLayout);
        TextView titleContent = (TextView)findViewById(R.id.title_content);
        titleContent.setText(getString(R.string.dev_upgrade_title));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns without touching the views when the device attributes are null, so onStart can call
     * it before they are loaded.
     */
    private void setTextViews(DeviceAttr deviceAttr) {
        if (deviceAttr == null)
            return;
        textFirmwareVersion.setText(deviceAttr.getVersionName());
        textDevModel.setText(deviceAttr.getVersionPackageName());
    }

    /**
     * Refreshes the version text, drops any leftover connecting state and registers the Wi-Fi
     * receiver, which onStop removes. From Android O upward the overload that takes flags is used.
     */
    @Override
    protected void onStart() {
        setTextViews(GlobalData.CAMERA_DEVICE.deviceAttr);
        bConnecting = false;

        //WIFI扫描结果和状态改变广播
        scanResultReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(scanResultReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scanResultReceiver, filter);
        }
        super.onStart();
    }
    
    /**
     * Binds the server-version panel and shows the current version name and package name on
     * separate lines. It rebuilds progressDialog the same way initProgressDialog does. It also
     * shows cached server version and description from AutoDownloadDevManager when a name is
     * present.
     */
    private void initViewAndListener() {
        currentVersionValue = (TextView) findViewById(R.id.currentVersionValue);
        serverVersionValue = (TextView) findViewById(R.id.serverVersionValue);
        button_progress_green = (ProgressButton) findViewById(R.id.button_progress_green);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        serverDescValue = (TextView) findViewById(R.id.serverDescValue);
        serverVersionLayout = (LinearLayout) findViewById(R.id.serverVersionLayout);
        serverDescLayout = (LinearLayout) findViewById(R.id.serverDescLayout);

        button_progress_green.setMaxProgress(100);
        // The button's current label picks the action: the download label downloads, the upgrade
        // label upgrades, and any other label does nothing.
        button_progress_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button_progress_green.getText().toString().equals(getString(R.string.click_load_dev))) {
                    download();
                } else if (button_progress_green.getText().toString().equals(getString(R.string.click_update_dev))) {
                    upgradeDev();
                }

            }
        });

        btnCheckNewVersion = (CountdownButton) findViewById(R.id.btnCheckNewVersion);
        btnCheckNewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(MSG_GET_NEW_DEV_VERSION);
            }
        });

        currentVersionValue.setText(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName() + "\n" + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName() + "\n");
        //初始化上传对话框
        progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.upload_title));
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgradeManager.stopUpload();
            }
        });

        if (!TextUtils.isEmpty(AutoDownloadDevManager.getInstance().getServerVersionName())) {
            serverVersionValue.setText(AutoDownloadDevManager.getInstance().getServerVersionName());
            serverDescValue.setText("\n" + AutoDownloadDevManager.getInstance().getVersiondesc());
        }
    }

    /**
     * Touch and back cannot close this dialog. During an upload the only way out is the Cancel
     * button, which asks upgradeManager to stop.
     */
    private void initProgressDialog() {
        progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.upload_title));
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgradeManager.stopUpload();
            }
        });
    }

    /**
     * Restores a pending upgrade from the record written by updateDev's onSuccess. Its fields are
     * joined by '&': package name, version code, SSID, URL and description. A record with only
     * three fields takes the URL and description from AutoDownloadDevManager.
     */
    private void changeView() {
        String autoDownloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
        if (TextUtils.isEmpty(autoDownloadDevInfo)) {
            LogHelper.d(TAG, "固件升级 本地下载固件信息为空");
            return;
        }

        // Example: "pkgA&205&CamX&U&notes" gives versionPackageName "pkgA", serverVersionCode 205,
        // downloadPath "U" and versiondesc "notes". With only four fields, versiondesc becomes an
        // empty string.
        String[] split = autoDownloadDevInfo.split("&");
        String versionPackageName = split[0];
        String saveDevPackgeName = split[2];
        serverVersionCode = Integer.parseInt(split[1]);
        if (split.length > 3) {
            downloadPath = split[3];
            versiondesc = split.length > 4 ? split[4] : "";
        } else {
            downloadPath = AutoDownloadDevManager.getInstance().getDownloadPath();
            versiondesc = AutoDownloadDevManager.getInstance().getVersiondesc();
        }

        String mVersionPackageName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();
        // A record saved for a different device package is discarded and the manager's state is
        // released. If either name is empty, the check is skipped.
        if (!TextUtils.isEmpty(mVersionPackageName) && !TextUtils.isEmpty(versionPackageName)) {
            if (!mVersionPackageName.equals(versionPackageName)) {
                LogHelper.e(TAG, "包名对不上");
                AutoDownloadDevManager.getInstance().release();
                return;
            }
        }

        serverVersionName = AutoDownloadDevManager.getInstance().getServerVersionName();
        // Codes below 100 stop here with isUpgraded still false, so the upgrade row falls back to
        // asking the server.
        if (serverVersionCode < 100) {
            return;
        }

        int currentCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
        if (currentCode >= serverVersionCode) return;

        LogHelper.d(TAG, "版本号小于服务器版本 currentCode " + currentCode + " serverVersionCode " + serverVersionCode);

        // firmwareFileIsExists also sets localDevPath, so it has to run before upgradeDev. With
        // isFromMain false, only isUpgraded is set and the user starts the upgrade.
        if (currentCode < serverVersionCode && firmwareFileIsExists()) {
            isUpgraded = true;
            if (isFromMain) {
                upgradeDev();
            } 
        }
    }

    /**
     * Downloads the firmware into the local download directory under the URL's file name, then
     * goes straight on to upgradeDev. Every dialog and toast change in the callbacks is posted
     * with runOnUiThread, so the download can report from any thread.
     */
    private void download() {
        LogWriteFile.write(TAG, "准备下载固件 " + localDevPath, "logDevUpgrade.txt");
        LogHelper.d(TAG, "download()");
        if (TextUtils.isEmpty(downloadPath)) {
            LogWriteFile.write(TAG, "downloadPath 为空 ", "logDevUpgrade.txt");
            LogHelper.d(TAG, "download() " + downloadPath);
            return;
        }
        progressDialog.setTitle(getString(R.string.download_title));
        progressDialog.show();

        String downloadDevPath = UpgradeDevice.getDownloadDevPath(this);
        String fileName1 = Utility.getFileName1(downloadPath);
        FileOper.download(downloadPath, downloadDevPath, fileName1, new FileDownloadInterface() {
            @Override
            public void update(int state, String url, String fileName, String path) {

            }

            @Override
            public void progress(float value, float progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d(TAG," progress " + progress);
                        progressDialog.setProgress((int)progress);
                    }
                });
            }

            @Override
            public void complete(final String path) {
                localDevPath = path;
                isUpgraded = true;
                LogWriteFile.write(TAG, "下载成功 " + path, "logDevUpgrade.txt");
                LogHelper.d(TAG," complete " + path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For "HiDvr" and "gokeDvr", the same dialog stays open for the upload
                        // that follows, reset to 0 and retitled. Other devices close it here.
                        if (currenDev.equals("HiDvr") || currenDev.equals("gokeDvr")){
                            progressDialog.setTitle(getString(R.string.upload_title));
                            progressDialog.setProgress(0);
                        } else {
                            progressDialog.dismiss();
                        }
                        upgradeDev();
                    }
                });
            }

            // A failed download only shows the message text in a toast. isUpgraded and
            // localDevPath keep their earlier values.
            @Override
            public void fail(int state, final String msg) {
                LogWriteFile.write(TAG, "下载失败 " + msg, "logDevUpgrade.txt");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.displayToast(getApplicationContext(), "" + msg);
                    }
                });
            }
        });
    }
    
    /**
     * If Wi-Fi is on and the phone is already on the saved camera SSID (quotes ignored), the
     * upgrade starts at once. "eeasytechDvr" hands the file path to its own activity and every
     * other device goes through update(). Otherwise this method turns Wi-Fi on, marks the screen
     * as connecting, arms the 8-second retry and 15-second timeout, and starts scanning in
     * loadData. The upload then begins from connected() or from the receiver.
     */
    private void upgradeDev() {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (wifiManager.isWifiEnabled() && currentInfo.getSSID().replace("\"", "").equals(currentDeviceSSID.replace("\"", ""))) {
            LogWriteFile.write(TAG, "已经连接上了记录仪，直接升级 ", "logDevUpgrade.txt");
            if (currenDev.equals("eeasytechDvr")){
                LogWriteFile.write(TAG, "亿智方案，跳转 FirmwareUpgradeEeasytechActivity", "logDevUpgrade.txt");
                Intent intent = new Intent();
                intent.setClass(this, FirmwareUpgradeEeasytechActivity.class);
                intent.putExtra("localDevPath", localDevPath);
                startActivity(intent);
            } else {
                LogWriteFile.write(TAG, "海思方案 " + currenDev, "logDevUpgrade.txt");
                update(localDevPath);
            }
        } else {//没有连接，先连接
            LogHelper.d(TAG, "没有连接记录仪，先连接");
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            bConnecting = true;
            handler.sendEmptyMessageDelayed(MSG_RECONNECT, 8 * 1000);
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 15 * 1000);
            loadData(currentDeviceSSID);
        }

    }
    
    /**
     * Runs the camera-side check and the upload on a worker thread and reports results as handler
     * messages. Clearing bConnecting first keeps connected() and the receiver from starting a
     * second upload over the same connection.
     */
    private void update(String path) {
        bConnecting = false;
        String downloadDevPath = path;
        LogHelper.d("12233", " 固件升级文件名:" + downloadDevPath);
        upgradeManager.setHandler(handler);
        progressDialog.show();
        LogHelper.d("12233", " 显示进度条");
        LogHelper.d("12233", " 启动后台上传线程");
        new Thread() {
            @Override
            public void run() {
                // An SD card status of -1 aborts before the file is opened.
                int sd_status = GlobalData.CAMERA_DEVICE.getSdCardInfo();
                LogHelper.d("12233", " 获取SD卡状态");
                if (sd_status == -1) {
                    handler.sendEmptyMessage(MSG_UPLOAD_SD_ERROR);
                    LogHelper.e("12233", " SD卡 错误");
                    return;
                }
                
                file = new File(downloadDevPath);
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // Only the first 1024 bytes are read. The model comes from characters 18 to 79
                    // of that header and the version from characters 80 to 144. The regexes then
                    // remove every character their patterns reject.
                    byte[] a = new byte[1024];
                    in.read(a);
                    String str = new String(a, Charset.defaultCharset());
                    String hardware = str.substring(18, 80);
                    String version = str.substring(80, 145);
                    LogWriteFile.write("12233", " 从前1024字节里获取 hardware " + hardware + " version " + version, "logDevUpgrade.txt");
                    hardwareModel = hardware.replaceAll("[^0-9a-zA-Z-_]", "");
                    softversion = version.replaceAll("[^0-9a-zA-Z-]", "");
                    LogWriteFile.write("12233", " 从前1024字节里获取 hardwareModel " + hardwareModel + " softversion " + softversion, "logDevUpgrade.txt");
                    // An empty model or version after cleaning is reported as a package name
                    // error.
                    if (hardwareModel == null || "".equals(hardwareModel) || softversion == null || "".equals(softversion)) {
                        handler.sendEmptyMessage(MSG_CHECK_UPGRADEPKT_NAME_ERROR);
                        LogWriteFile.write("12233", "校验失败 MSG_CHECK_UPGRADEPKT_NAME_ERROR", "logDevUpgrade.txt");
                        return;
                    } else {
                        // Rebuilds the version as four dotted characters followed by the last
                        // eight characters. Example: the 13-character "X1234abcdefgh" takes "1234"
                        // from index 1 and becomes "1.2.3.4." + "abcdefgh" = "1.2.3.4.abcdefgh".
                        // The 12-character "1234abcdefgh" takes "1234" from index 0 and gives the
                        // same result.
                        String str1 = "";
                        String str2;
                        String[] str11;
                        if (softversion.length() == 13) {
                            str11 = softversion.substring(1, 5).split("");
                        } else {
                            str11 = softversion.substring(0, 4).split("");
                        }
                        LogWriteFile.write("12233", "str " + Arrays.toString(str11) + " str " + str11.length, "logDevUpgrade.txt");
                        // On some Java runtimes split("") puts an empty string first, giving five
                        // entries for four characters. Starting at index 1 when the array is
                        // longer than 4 skips that entry, so both cases produce "1.2.3.4.".
                        for (int i = str11.length > 4 ? 1 : 0; i < str11.length; i++) {
                            str1 += str11[i] + ".";
                        }
                        LogWriteFile.write("12233", "str1 " + str1, "logDevUpgrade.txt");
                        str2 = softversion.substring(softversion.length() - 8, softversion.length());
                        softversion = str1 + str2;
                        LogWriteFile.write("12233", "重组后的 softversion " + softversion, "logDevUpgrade.txt");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Sends the model, the trimmed version and the file size to the camera. A null
                // reply is reported as a package-check failure, and an offset larger than the file
                // as a package name error. Otherwise the upload starts with the returned offset
                // and unit size.
                if (hardwareModel != null && softversion != null) {
                    Map<String, String> result = CameraDevice.checkupgradepktinfo(GlobalData.CAMERA_DEVICE.ip, hardwareModel, softversion.trim(), String.valueOf(file.length()));
                    if (result != null) {
                        offset = result.get("offset");
                        unitsize = result.get("unitsize");
                        LogHelper.d("12233", "获取到文件偏移 " + offset + " 每一块大小 " + unitsize);
                    } else {
                        LogWriteFile.write("12233", "校验错误 MSG_CHECK_UPGRADEPKT_INFO ", "logDevUpgrade.txt");
                        handler.sendEmptyMessage(MSG_CHECK_UPGRADEPKT_INFO);
                        return;
                    }
                    if (Integer.valueOf(offset) > file.length()) {
                        LogWriteFile.write("12233", "校验错误 MSG_CHECK_UPGRADEPKT_NAME_ERROR ", "logDevUpgrade.txt");
                        handler.sendEmptyMessage(MSG_CHECK_UPGRADEPKT_NAME_ERROR);
                        return;
                    }
                    upgradeManager.upload(file, offset, unitsize);
                } else {
                    LogWriteFile.write("12233", "校验名字错误 MSG_CHECK_UPGRADEPKT_NAME_ERROR ", "logDevUpgrade.txt");
                    handler.sendEmptyMessage(MSG_CHECK_UPGRADEPKT_NAME_ERROR);
                }
                
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }
    }

    /**
     * Final check before an upload started by polling. It needs the connecting flag, a camera SSID
     * according to Utility.isCameraWifi, a CONNECTED or OBTAINING_IPADDR state, a non-zero IP and
     * an activity that is not finishing. On success it calls update(). Because update() clears
     * bConnecting, later calls return false until a new attempt begins.
     */
    private boolean connected() {
        if (!bConnecting) {
            LogWriteFile.wConnect(TAG, "connected bConnecting == false");
            return false;
        }

        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
        LogHelper.d(TAG, "currentInfo ssid :" +currentInfo.getSSID() + ", connectingSSID :" + currentDeviceSSID + " getBSSID() " + currentInfo.getBSSID());
        LogHelper.d(TAG, "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() =" + currentInfo.getIpAddress());

        if (currentInfo == null) {
            LogWriteFile.wConnect(TAG, "currentInfo == null");
            return false;
        }

        if (currentInfo.getSSID() == null) {
            LogWriteFile.wConnect(TAG, "currentInfo.getSSID() == null");
            return false;
        }

        if (!Utility.isCameraWifi(currentInfo.getSSID().replace("\"", ""))) {
            LogWriteFile.wConnect(TAG, "不是我们的设备");
            return false;
        }

        if (detailState != DetailedState.CONNECTED && detailState != DetailedState.OBTAINING_IPADDR) {
            LogWriteFile.wConnect(TAG, "detailState != CONNECTED OBTAINING_IPADDR");
            return false;
        }

        if (currentInfo.getIpAddress() == 0) {
            LogWriteFile.wConnect(TAG, "IpAddress() == 0");
            return false;
        }

        if (isFinishing()) {
            return false;
        }

        update(localDevPath);
        return true;
    }

    /**
     * A stricter SSID match than connected(). The SSID must equal the given one with quotes
     * removed, the BSSID must be set and not all zeros, and the supplicant must be COMPLETED. Any
     * null or empty piece returns false.
     */
    private boolean isConneted(String ssid) {

        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            return false;
        }

        if (TextUtils.isEmpty(currentInfo.getSSID())) {
            return false;
        }

        if (currentInfo.getSupplicantState() == null) {
            return false;
        }
        return ssid.replace("\"", "").equals(currentInfo.getSSID().replace("\"", ""))
                && !currentInfo.getBSSID().equals("00:00:00:00:00:00")
                && currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED);
    }

    /**
     * Ends any connect attempt so that connected() and the timeout case stop acting. It also drops
     * both dialog fragments so they are built again next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bConnecting = false;
        if (mNoNetWorkfrag != null && !isFinishing()) {
            mNoNetWorkfrag.dismiss();
            mNoNetWorkfrag = null;
        }
        if (mGoSystemWififrag != null && !isFinishing()) {
            mGoSystemWififrag.dismiss();
            mGoSystemWififrag = null;
        }
    }


    /**
     * Holds the activity through a weak reference, so delayed messages queued up to 35 seconds
     * ahead do not keep a closed screen in memory. Messages that arrive after the activity is
     * collected are dropped.
     */
    private static class BlurHandler extends Handler {
        private final WeakReference<AboutDeviceActivity> mTarget;

        public BlurHandler(AboutDeviceActivity view) {
            mTarget = new WeakReference<AboutDeviceActivity>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutDeviceActivity engine = mTarget.get();
            if (engine == null)
                return;

            switch (msg.what) {
                // Message code 2 closes the screen.
                case 2:
                    engine.finish();
                    break;
                case MSG_UPLOAD_SD_ERROR:
                    engine.progressDialog.dismiss();
                    ToastManager.displayToast(engine, R.string.event_sdcard_not_exist);
                    break;
                // arg1 and arg2 carry the two values that onUploading reports, in that order.
                case MSG_UPLOAD_PROGRESS:
                    engine.progressDialog.setMax(msg.arg1);
                    engine.progressDialog.setProgress(msg.arg2);
                    break;
                // Upload finished. This cancels the pending retry and timeout, ends the connect
                // attempt and stores the start time in epoch seconds for isDevUpgradeing. Under
                // GOKE_AUTO_UPGRADE it schedules a connection check 35 seconds later; otherwise it
                // shows the upgrade notice.
                case MSG_UPLOAD_SUCCESS:
                    engine.progressDialog.dismiss();
                    engine.handler.removeMessages(MSG_RECONNECT);
                    engine.handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    LogWriteFile.wConnect(TAG, "清除超时1");
                    engine.bConnecting = false;
                    SharedPreferencesUtil.setDevUpgradeStartTime(engine, (int) (System.currentTimeMillis() / 1000));
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        engine.isUpgradeding = true;
                        ToastManager.displayToast(engine, "请等待35秒...");
                        engine.handler.sendEmptyMessageDelayed(MSG_RECONNECT, 35 * 1000);
                    } else {
                        engine.showGoSystemSettingDialog(engine.getString(R.string.dev_upgrade_tips_content), null, engine.getString(R.string.i_know));
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    engine.progressDialog.dismiss();
                    ToastManager.displayToast(engine, R.string.upload_failed);
                    break;
                case MSG_CHECK_UPGRADEPKT_INFO:
                    engine.progressDialog.dismiss();
                    ToastManager.displayToast(engine, R.string.check_pkt_failed);
                    break;
                case MSG_CHECK_UPGRADEPKT_NAME_ERROR:
                    engine.progressDialog.dismiss();
                    ToastManager.displayToast(engine, R.string.check_pkt_name_failed);
                    break;
                case MSG_GET_NEW_DEV_VERSION:
                    engine.updateDev();
                    break;
                case WHAT_CLEAR_TIMEOUT:
                    engine.isRequesting = false;
                    break;
                case MSG_GO_SYSTEM_SETTING:
                    engine.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case MSG_CLOSE_WIFI:
                    engine.wifiManager.setWifiEnabled(false);
                    break;
                case MSG_HIDE_DIALOG:
                    engine.dismissDialog();
                    break;
                case MSG_CONNECT_WIFI:
                    engine.connectToWifi(engine.mScanResult);
                    break;
                // arg1 2 joins the saved SSID with the key in obj: an open network when the key is
                // empty, WPA otherwise. It also shows the wait dialog the receiver checks for.
                // arg1 11 opens the system Wi-Fi settings.
                case MSG_WIFI_CONNECT:
                    engine.connectingKey = (String) msg.obj;
                    String key = (String) msg.obj;
                    if (msg.arg1 == 2) {
                        try {
                            LogHelper.d(TAG, "wifi connect ssid = " + engine.currentDeviceSSID);
                            engine.wac.connect(engine.currentDeviceSSID, key, "".equals(key) ? WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS : WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
                            engine.showWaitDialog(GlobalOem.oem.getStringId().dialog_connect_title(),
                                    GlobalOem.oem.getStringId().dialog_connect_content());
                        } catch (Exception e) {
                            ToastManager.displayToast(engine, "wifi连接异常！");
                        }
                    } else if (msg.arg1 == 11){
                        // setting
                        engine.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                    break;
                // Retry tick. If the phone is already on the saved SSID, this tries to start the
                // upload; otherwise it scans again through loadData.
                case MSG_RECONNECT:
                    // 自动连接
                    if (engine.isConneted(engine.currentDeviceSSID)) {
                        engine.connected();
                    } else {
                        engine.loadData(engine.currentDeviceSSID);
                    }
                    break;
                // Timeout. It resets the retry budget, cancels pending retries and gives the
                // connection a last check. Otherwise, under mConnectLock, it shows a dialog naming
                // the SSID and the default password, unless the receiver has already cleared
                // bConnecting.
                case MSG_CONNECT_TIMEOUT:
                    LogWriteFile.wConnect(TAG, "超时");
                    engine.reConnectCount = RE_CONNECT_COUNT;
                    removeMessages(MSG_RECONNECT);
                    if (engine.isConneted(engine.currentDeviceSSID)) {
                        if (engine.connected()) {
                            engine.closeWaitDialog();
                            LogWriteFile.wConnect(TAG, "bConnecting = false MSG_CONNECT_TIMEOUT connected() = true");
                            engine.bConnecting = false;
                            break;
                        }
                    }
                    synchronized (mConnectLock) {
                        if (!engine.bConnecting) {
                            engine.closeWaitDialog();
                            break;
                        }
                        LogHelper.d(TAG, "bConnecting = false MSG_CONNECT_TIMEOUT 超时");
                        engine.bConnecting = false;

                        // 超时对话框
                        engine.closeWaitDialog();
                        String pwd = engine.getString(R.string.defult_pwd);
                        engine.showGoSystemSettingDialog(String.format(engine.getString(R.string.wifi_go_system_set_tips),
                                        engine.getString(R.string.connect_timeout), engine.currentDeviceSSID, pwd),
                                engine.getString(R.string.cancel), engine.getString(R.string.i_know));
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Starts the upload once Wi-Fi reports the saved camera network with an IP, but only while the
     * wait dialog from MSG_WIFI_CONNECT is showing. It also turns Wi-Fi back on if it goes off
     * during an attempt, and ends the attempt on an authentication error.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.d(TAG, "ScanResultReceiver action = " + action + ", bConnecting = " + bConnecting);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo currentInfo = wifiManager.getConnectionInfo();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                // Intents without a network-info extra are ignored.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    DetailedState detailState = info.getDetailedState();
                    LogHelper.d(TAG, "345453 start 网络改变 detailState = " + detailState.toString());
                    LogWriteFile.wConnect(TAG, "345453 start 网络改变 detailState = " + detailState.toString());
                    if (DetailedState.CONNECTED == detailState || DetailedState.OBTAINING_IPADDR == detailState) {
                        boolean cannotconnect = false;
                        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                        LogHelper.d(TAG, "345453 ipAddress = " + ipAddress);
                        LogWriteFile.wConnect(TAG, "345453 IP地址 = " + ipAddress);
                        // Each failed condition only sets cannotconnect, so every reason gets
                        // logged before the event is filtered out.
                        if (TextUtils.isEmpty(currentDeviceSSID)) {
                            cannotconnect = true;
                            LogWriteFile.wConnect(TAG, "345453 connectingSSID 为空 " + currentDeviceSSID);
                        }
                        if (ipAddress == 0) {
                            cannotconnect = true;
                            LogWriteFile.wConnect(TAG, "345453 IP地址为 0 ");
                        }
                        //判断是否是我们的设备
                        if (currentInfo.getBSSID() == null || !Utility.removeDoubleQuote(currentInfo.getSSID()).equals(Utility.removeDoubleQuote(currentDeviceSSID))) {
                            cannotconnect = true;
                            LogWriteFile.wConnect(TAG, "345453 当前连接的WIFI不是我们的设备 " +
                                    currentInfo.getSSID() + " currentDeviceSSID " + currentDeviceSSID);
                        }
                        if (mProgressdlg == null || !mProgressdlg.isShowing()) {
                            cannotconnect = true;
                            LogWriteFile.wConnect(TAG, "345453 连接对话框未显示");
                        }

                        if (!cannotconnect) {
                            // Under the lock, this cancels the retry and timeout and clears
                            // bConnecting before routing, so the handler's timeout case cannot
                            // also report a failure for the same attempt.
                            synchronized (mConnectLock) {
                                if (isFinishing())
                                    return;
                                handler.removeMessages(MSG_RECONNECT);//立马停止重试
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                LogWriteFile.wConnect(TAG, "清除超时1");
                                bConnecting = false;
                                LogWriteFile.wConnect(TAG, "bConnecting = false 准备跳转");
                                try {
                                    // Sleeps 400 ms on the receiving thread before closing the
                                    // dialog and going on.
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                closeWaitDialog();
                                LogHelper.d(TAG, "345453 startActivity PreviewActivity = " + detailState.toString());

                                // Under GOKE_AUTO_UPGRADE, a reconnect only confirms a finished
                                // upgrade. Otherwise routing follows upgradeDev: "eeasytechDvr"
                                // goes to its activity and every other device goes to update().
                                if (GlobalData.GOKE_AUTO_UPGRADE) {
                                    if (isUpgradeding){
                                        isUpgradeding = false;
                                        showGoSystemSettingDialog("固件升级成功", null, "知道了");
                                    }
                                } else {

                                    if (currenDev.equals("eeasytechDvr")){//亿智方案走这里
                                        LogWriteFile.write(TAG, "亿智方案，跳转 FirmwareUpgradeEeasytechActivity", "logDevUpgrade.txt");
                                        Intent intent1 = new Intent();
                                        intent1.setClass(AboutDeviceActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                        intent1.putExtra("localDevPath", localDevPath);
                                        startActivity(intent1);
                                    } else {
                                        update(localDevPath);
                                    }
                                }
                            }
                        } else {
                            LogHelper.d(TAG, "345453 end 过滤 \n");
                            LogWriteFile.wConnect(TAG, "345453 end 过滤 \n");
                        }
                    } else if (DetailedState.DISCONNECTED == detailState) {
                        if (!wifiManager.isWifiEnabled()) {
                            LogHelper.d(TAG, "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                            LogWriteFile.wConnect(TAG, "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                            if (bConnecting) {
                                wifiManager.setWifiEnabled(true);
                            }
                        }
                    }
                    LogWriteFile.wConnect(TAG, "detailState = " + detailState + ", connectingSSID = " + currentDeviceSSID);
                    LogHelper.d(TAG, "detailState = " + detailState + ", connectingSSID = " + currentDeviceSSID);
                }

            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // An authentication error during an attempt ends it at once with a password toast,
                // instead of waiting for the 15-second timeout.
                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                LogHelper.d(TAG, "errorCode = " + errorCode);
                if (errorCode == WifiManager.ERROR_AUTHENTICATING && bConnecting) {
                    ToastManager.displayToast(AboutDeviceActivity.this, R.string.password_error);
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    LogWriteFile.wConnect(TAG, "清除超时2");
                    handler.removeMessages(MSG_RECONNECT);//停止重试，密码错误
                    bConnecting = false;
                    LogWriteFile.wConnect(TAG, "bConnecting = false 密码错误");
                    closeWaitDialog();
                }
            }
        }
    }
    
    /**
     * The dialog is built once and reused, so its text is whatever versiondesc held when it was
     * first created. Its confirm button upgrades when the file is on disk and downloads first
     * otherwise; download() then calls upgradeDev itself.
     */
    private void showDevUpgradeDialog() {
        if (checkDevUpgradeDialog == null) {
            checkDevUpgradeDialog = Dialogfrag.newInstance(getString(R.string.dev_upgrade_title), versiondesc, getString(R.string.cancel),
                    getString(R.string.update_immediately));
            checkDevUpgradeDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (firmwareFileIsExists()){
                        upgradeDev();
                    } else {
                        download();
                    }
                }
            });
        }
        if (!isFinishing()) {
            checkDevUpgradeDialog.show(getFragmentManager(), null);
        }
    }
    
    /**
     * Besides checking, this sets localDevPath to the download directory plus the URL's file name,
     * which later steps rely on. With an empty URL it shows a toast, leaves localDevPath unchanged
     * and returns false.
     */
    private boolean firmwareFileIsExists(){
        String downloadDevPath = UpgradeDevice.getDownloadDevPath(this);
        if (TextUtils.isEmpty(downloadPath)) {
            ToastManager.displayToast(getApplicationContext(), "error downloadPath 为空");
            LogWriteFile.write(TAG, "downloadPath 路径为空 ", "logDevUpgrade.txt");
            return false;
        }
        localDevPath = downloadDevPath + Utility.getFileName1(downloadPath);
        File file = new File(localDevPath);
        if (file.exists()) {
            return true;
        }
        LogWriteFile.write(TAG, "downloadPath 文件不存在 " + localDevPath, "logDevUpgrade.txt");
        return false;
    }

    /**
     * Does nothing when this screen is not in the foreground, so a timeout that fires in the
     * background shows no dialog. The fragment receives the activity's handler.
     */
    private void showGoSystemSettingDialog(String status, String cancel, String set) {
        if (!Utils.isForeground(this, getClass().getName())) {
            return;
        }
        mGoSystemWififrag = GoSystemWififrag.newInstance(status, cancel, set);
        mGoSystemWififrag.setHandler(handler);
        mGoSystemWififrag.show(getFragmentManager(), null);
    }

    /**
     * Nulling the dialog makes showWaitDialog build a new one and makes the receiver's showing
     * check fail.
     */
    private void closeWaitDialog() {
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    /**
     * Reuses an existing dialog when there is one; title and content are string resource ids.
     * Outside taps and normal cancel are disabled, and a back key press is forwarded to
     * onBackPressed.
     */
    private void showWaitDialog(int title, int content) {
        if (mProgressdlg == null) {
            ProgressDialog.Builder builder = new ProgressDialog.Builder(AboutDeviceActivity.this);
            //设置提示对话框title内容
            builder.setTitle(getString(title));
            //设置提示对话框Message内容
            builder.setMessage(getString(content));
            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            LogHelper.d(TAG, "KeyEvent.KEYCODE_BACK4");
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * Returns true within 30 seconds of the upload start time saved in MSG_UPLOAD_SUCCESS.
     * Example: start 1000 and now 1025 gives 25, so true; now 1030 gives false. A start time later
     * than now also returns false.
     */
    private boolean isDevUpgradeing() {
        int startTime = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int curTime = (int) (System.currentTimeMillis() / 1000);
        if (startTime > curTime) {
            return false;
        }
        int time = curTime - startTime;
        return time < 30;
    }

    /**
     * Opens the speech activation screen. The entry only becomes visible through
     * isShowSpeechActivate.
     */
    private final View.OnClickListener speechListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AboutDeviceActivity.this, ActivateSpeechActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Clears the red-dot flag and re-reads it to hide the dot.
     */
    private final View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RedBotSharedPreUtil.setShowRedBotInCheckDevUpgrade(getApplicationContext(), false);
            boolean isShow = RedBotSharedPreUtil.isShowRedBotInCheckDevUpgrade(getApplicationContext());
            redBot.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // When a newer firmware is already known, this shows the upgrade dialog; otherwise it
            // asks the server. "eeasytechDvr" devices below version 108 that EeasytechUtil does
            // not report as 230 stop here with only a log line.
            if (isUpgraded) {
                int versionCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
                String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                // 亿智220方案需要108及以上版本才能升级
                if (currentDevice.equals("eeasytechDvr") && versionCode < 108
                        && !EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr, getApplicationContext())) {
                    LogWriteFile.write(TAG, "亿智220方案，108版本以上才支持固件升级 当前版本 " + versionCode, "logDevUpgrade.txt");
                    return;
                }
                showDevUpgradeDialog();
            } else {
                handler.sendEmptyMessage(MSG_GET_NEW_DEV_VERSION);
            }
        }
    };
    
    /**
     * Turns UpgradeDevice callbacks into handler messages, so all dialog updates happen on the
     * main thread whatever thread the upload reports from.
     */
    private final UpgradeDevice.UploadListener uploadListener = new UpgradeDevice.UploadListener() {

        @Override
        public void onUploading(int filelength, int percent) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_PROGRESS;
            msg.arg1 = filelength;
            msg.arg2 = percent;
            handler.sendMessage(msg);
        }
        
        @Override
        public void onUploadSuccess() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_SUCCESS;
            handler.sendMessage(msg);
        }
        
        @Override
        public void onUploadFailed() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_FAILED;
            handler.sendMessage(msg);
        }
        
        public void onUploadCanceled() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_CANCELED;
            handler.sendMessage(msg);
        }
    };
    
    /**
     * Asks the server for the newest firmware for this package. It declines while the phone is on
     * the saved camera SSID, while a request is outstanding, or without a network, each time with
     * a toast.
     */
    private synchronized void updateDev() {
        if (isConneted(currentDeviceSSID)){
            ToastManager.displayToast(getApplicationContext(), getString(R.string.new_dev_version));
            return;
        }

        if (isRequesting) {
            ToastManager.displayToast(getApplicationContext(), getString(R.string.waiting));
            return;
        }

        if (!Utils.isNetworkAvalible(this)) {
            ToastManager.displayToast(getApplicationContext(), getString(R.string.not_networrk));
            LogHelper.e(TAG, "no network");
            return;
        }
        // A 30-second WHAT_CLEAR_TIMEOUT frees isRequesting if no callback arrives. Both callbacks
        // cancel it.
        isRequesting = true;
        handler.removeMessages(WHAT_CLEAR_TIMEOUT);
        handler.sendEmptyMessageDelayed(WHAT_CLEAR_TIMEOUT, 30 * 1000);

        LogHelper.d(TAG, "updateDev " + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
        HashMap<String, Object> param = new HashMap<>();
        param.put("package", GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
        HttpRxObserver observer = new HttpRxObserver() {
            @Override
            protected void onError(ApiException e) {
                isRequesting = false;
                handler.removeMessages(WHAT_CLEAR_TIMEOUT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        // Error code 1011 is shown the same way as an up-to-date device. An
                        // unknown-host error while on a camera network opens the no-network
                        // dialog.
                        if (e.getCode() == 1011) {
                            ToastManager.displayToast(getApplicationContext(), getString(R.string.new_dev_version));
                        } else {
                            LogHelper.e(TAG, "ApiException e " + e.toString().toLowerCase());
                            if (e.toString().toLowerCase().contains("java.net.unknownhost") && isDevWifi()) {
                                showNetWorkDialog();
                            } else if(e.toString().toLowerCase().contains("updatehost")) {
                                ToastManager.displayToast(getApplicationContext(), getString(R.string.not_networrk));
                            } else {
                                ToastManager.displayToast(getApplicationContext(), "" + String.valueOf(e));
                            }
                        }
                    }
                });
            }

            @Override
            protected void onSuccess(Object o) {
                isRequesting = false;
                handler.removeMessages(WHAT_CLEAR_TIMEOUT);
                LogHelper.d(TAG, "onSuccess response:" + o.toString());
                Log.d("", "onSuccess response:" + o.toString());
                try {
                    // If the JSON fails to parse, the earlier field values stay in place and the
                    // record below is still written with them.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    serverVersionCode = jsonObject.getInt("version_code");
                    serverVersionName = jsonObject.getString("version");
                    versiondesc = jsonObject.getString("app_desc");
                    downloadPath = jsonObject.getString("path");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String localDevPackageName = SharedPreferencesUtil.getLocalDevPackageName(getApplicationContext());
                String localDevSSID = SharedPreferencesUtil.getLocalDevSSID(getApplicationContext());
                // Saves the record that changeView parses on the next visit, in the same field
                // order.
                String autoDownloadDevInfo = localDevPackageName + "&" + serverVersionCode + "&" + localDevSSID + "&" + downloadPath + "&" + versiondesc;
                SharedPreferencesUtil.setAutoDownloadDevInfo(getApplicationContext(), autoDownloadDevInfo);
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Runs on the UI thread and either reports the device as up to date or
                        // offers the upgrade.
                        if (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode() >= serverVersionCode) {
                            ToastManager.displayToast(getApplicationContext(), getString(R.string.new_dev_version));
                        } else {
                            showDevUpgradeDialog();
                        }
                    }
                });

            }

            @Override
            protected void onStart(Disposable d) {

            }
        };


        // The request is bound to the PAUSE lifecycle event, so leaving the screen cancels it.
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(param), this, ActivityEvent.PAUSE).subscribe(observer);//暂停页面的时候取消网络
    }

    /**
     * Built once with the device name (quotes stripped) and the activity handler, then shown again
     * on later calls.
     */
    private void showNetWorkDialog() {
        if (mNoNetWorkfrag == null) {
            mNoNetWorkfrag = NoNetWorkfrag.newInstance(GlobalData.CAMERA_DEVICE.prefer.dvName.replace("\"", ""));
            mNoNetWorkfrag.setStyle(0, R.style.CustomDialog);
            mNoNetWorkfrag.setHandler(handler);
        }
        mNoNetWorkfrag.show(getFragmentManager(), null);
    }

    /**
     * True when the current SSID, quotes stripped, is a camera network according to
     * Utility.isCameraWifi.
     */
    private boolean isDevWifi() {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        return Utility.isCameraWifi(currentInfo.getSSID().replace("\"", ""));
    }

    /**
     * Looks for ssid in the scan list. When found, it saves the entry and posts MSG_CONNECT_WIFI
     * one second later. Example with RE_CONNECT_COUNT 6: the first call scans; if the list is
     * empty, the budget drops to 5 and it retries in one second. After six empty retries the count
     * is 0, and the next call resets it to 6 and shows the not-found toast.
     */
    public synchronized void loadData(String ssid) {
        // 首次尝试时发起扫描
        if (reConnectCount == RE_CONNECT_COUNT) {
            LogHelper.d("WifiAutoConnectManager", "START SCANNING....6");
            wifiManager.startScan();
        }

        // Without fine location permission the results are not read, and the attempt is left to
        // the 15-second timeout.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null || scanResults.size() < 1) {
            if (reConnectCount < 1) { // 轮询
                reConnectCount = RE_CONNECT_COUNT;
                closeWaitDialog();
                ToastManager.displayToast(this, "附近没有搜索到 " + ssid);
            } else {
                reConnectCount--;
                LogHelper.d("WifiAutoConnectManager", "没有扫描到设备，1秒后重新扫描...");
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, 1000);
            }
            bConnecting = false;
            return;
        }
        LogHelper.d("123456", "开始搜索..");

        for (ScanResult result : scanResults) {
            String scan_key = result.SSID.replace("\"", "");
            LogHelper.d("123456", "搜索到 " + scan_key + " result.level " + result.level);

            // Non-camera networks are skipped before any SSID comparison.
            if (Utility.isCameraWifi(scan_key)) {
            } else {
                continue;
            }

            // In auto-test mode, the first camera network found is joined whatever ssid was asked
            // for.
            if (Confecting.isAutoTestToggle) {
                LogHelper.d("123456", "isAutoTestToggle ");
                connectToWifi(result);
                return;
            } else if (!scan_key.equals(ssid.replace("\"", ""))) {
                continue;
            }

            LogHelper.d("123456", "匹配到 " + scan_key);
            mScanResult = result;
            handler.sendEmptyMessageDelayed(MSG_CONNECT_WIFI, 1 * 1000);
            return;
        }

        // Results exist but none match, so the attempt ends at once without using the retry
        // budget.
        closeWaitDialog();
        ToastManager.displayToast(this, "附近没有搜索到 " + ssid);

        bConnecting = false;

    }

    /**
     * A network whose capabilities mention neither WPA nor WEP is joined with an empty key.
     * Otherwise the camera IP is reset to its default and the saved key for this SSID is used.
     * Both paths post MSG_WIFI_CONNECT with arg1 2.
     */
    private void connectToWifi(ScanResult scanResult) {
        if (scanResult == null) {
            LogHelper.e("123456", "scanResult == null");
            return;
        }

        if (!scanResult.capabilities.contains("WPA") && !scanResult.capabilities.contains("WEP")) {//判断是否有密码
            LogHelper.d(TAG, scanResult.SSID + " NO PASSWORD");
            LogHelper.e("123456", "没有密码");
            Message msg = handler.obtainMessage();
            msg.what = MSG_WIFI_CONNECT;
            msg.arg1 = 2;
            msg.obj = "";
            handler.sendMessage(msg);
            return;
        }

        LogHelper.d("123456", "开始连接...");

        GlobalData.CAMERA_DEVICE.setIP(GlobalData.CAMERA_DEVICE.getDefaultIP());
        connectingKey = LocalDevicePwdManager.getInstance().getPwd(getApplicationContext(), scanResult.SSID.replace("\"", ""));

        Message msg = handler.obtainMessage();
        msg.what = MSG_WIFI_CONNECT;
        msg.arg1 = 2;
        msg.obj = connectingKey;
        handler.sendMessage(msg);
    }
}
