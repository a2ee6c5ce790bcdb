/*
 * Lists nearby Wi‑Fi networks that pass Utility.isCameraWifi, joins one on a user click or an
 * auto-test rule, handshakes with the device, and then opens the preview or test screen. A
 * repeating MSG_SCAN_WIFI message and ScanResultReceiver feed wm.getScanResults into
 * DeviceAdapter, which keeps one row and one password per SSID. A connect stores its target in
 * currentScanResult, currentConnectSSID and currentConnectPwd. BlurHandler then drives
 * connectToWifi, connectWithWpa, connected, handShake and connectSuccess in that order. Flags such
 * as isAutoGoPreview, bConnecting and isHandShakeing, with mConnectLock, decide which step may
 * run. onStart/onStop and onResume/onPause set up and tear down the receiver, the service binding
 * and pending messages.
 */
package com.taldeza.dv.activitys.devmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.taldeza.dv.activitys.devmanager.dialog.LocationOpenTipsifrag;
import com.taldeza.dv.activitys.devmanager.dialog.Wifipasswdinputfrag;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.WifiAutoConnectManager;
import com.selnelor.cameralib.ui.WifiConnectIface;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.HiWifiManager;
import com.selnelor.cameralib.utils.LocalDeviceFilterManager;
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
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * onItemClick is left empty, so rows act only through the buttons wired in DeviceAdapter.getView.
 * onRefresh from the swipe layout forces a new scan.
 */
public class DeviceScanActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes handled by BlurHandler, which also reacts to the bare codes 2, 10 and 11.
     * MSG_SCAN_WIFI reschedules itself, MSG_CONNECT_CLICK runs connectToWifi with the stored
     * target, and MSG_CONNECT reruns connectWithWpa.
     */
    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;
    public static final int MSG_CONNECT = 5040;
    public static final int MSG_HAND_SHAKE = 5050;
    public static final int MSG_CONNECT_CLICK = 5007;
    public static final int MSG_SHOW_LOADING_DIALOG = 5008;
    public static final int MSG_GO_PREVIEW = 5009;
    private static final String TAG = "DeviceScanActivity";
    /**
     * Shared by ScanResultReceiver's success path and the MSG_CONNECT_TIMEOUT branch of
     * BlurHandler, so only one of them clears bConnecting and acts on the result of an attempt.
     */
    public static final Object mConnectLock = new Object();
    SwipeRefreshLayout mSwipeRefreshLayout;
    private GridView gvDeviceList;

    private TextView titleContent;
    private RelativeLayout backLayout;
    private ScanResult currentScanResult;

    /**
     * Created once with the activity and attached again in every onStart. Its lists persist across
     * scans, so rows accumulate.
     */
    private DeviceAdapter adapter = new DeviceAdapter();
    private WifiConnectIface wac;
    /**
     * True while a join started by connectAP or message 11 awaits its result. It is cleared by the
     * receiver on success or on an authentication error, by the timeout, and by each onStart and
     * onPause.
     */
    private boolean bConnecting = false;
    private WifiManager wifiManager;
    /**
     * SSID without quotes of the join in progress, set in connectToWifi. When it is empty, the
     * receiver ignores connection broadcasts and the handshake is not reached from there.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    private ConnectivityManager netConnMgr;
    /**
     * Target for reconnecting. When a scan lists this SSID, loadData posts MSG_CONNECT_AP, and
     * connectAP joins it with waitforToConnectKey. An empty value disables the check.
     */
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    private LinearLayout rightLayout;
    private ImageView rightImg;  //设置图标
    /**
     * Latest raw scan results, read only when fine location is granted. loadData returns early
     * while this is still null.
     */
    private List<ScanResult> wifiScanList;
    private BlurHandler handler;
    private ProgressDialog mProgressdlg;

    private ScanResultReceiver scanResultReceiver;

    private HiWifiManager mHiWifiManager;
    /**
     * In auto-test mode, set when a row starts an automatic connect in getView, so no other row or
     * redraw starts one until onResume resets it.
     */
    private boolean isConnecting = false;
    /**
     * Gate for connected(): it proceeds only when this is true and clears it at once, so each
     * confirmed join leads to at most one handshake. It is set after a confirmed join, by message
     * 2 with arg1 11, and by result code 3 in onActivityResult.
     */
    boolean isAutoGoPreview = false;
    private Wifipasswdinputfrag mWifi_passwdInput;
    private GoSystemWififrag mGoSystemWififrag;

    /**
     * Target chosen by a connect click or an auto-connect and read by the MSG_CONNECT_CLICK
     * handler. connectSuccess may replace it with the SSID actually joined before storing the
     * password under it.
     */
    private String currentConnectSSID = null;
    private String currentConnectPwd = null;
    /**
     * True from the start of handShake until its callback on the UI thread. It blocks a second
     * handshake and stops onPause from dropping the handler queue.
     */
    private boolean isHandShakeing = false;
    private boolean isClickConnectBtn = false;
    private int handShakeCount = 0;
    private LocationOpenTipsifrag mLocationOpenTipsifrag;
    /**
     * Tracks the MessageService binding made in onStart, so onStop unbinds only when a connection
     * was reported.
     */
    private boolean mBound = false;
    private final int dialogIdLocation = 111;
    private boolean isNeedHandShake = true;
    //跨组件功能
    private MessageService mService;

    /**
     * Casts the binder to MessageService.SocketBinder to reach the service. onServiceDisconnected
     * only clears mBound and leaves mService as it was.
     */
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MessageService.SocketBinder socketBinder = (MessageService.SocketBinder) binder;
            mService = socketBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(GlobalOem.oem.getLayoutId().activity_device_scanf());
        handler = new BlurHandler(this);

        // Gives the shared device a fresh DeviceAttr each time this screen is created, before any
        // connection is made.
        GlobalData.CAMERA_DEVICE.deviceAttr = new DeviceAttr();

        testModel();

        // Android 13 and later use a separate permission list from DeviceManagerActivity;
        // showPermissionUi makes the same choice.
        String[] permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = DeviceManagerActivity.needPermissions33;
        } else {
            permission = DeviceManagerActivity.needPermissions;
        }
        // Asks only when a permission is missing. The OEM configuration decides whether an
        // explanation dialog with id dialogIdLocation comes first; in that case the request runs
        // only after the user confirms.
        if (!EasyPermissions.hasPermissions(DeviceScanActivity.this, permission)) {
            if(GlobalOem.oem.getAppConfiguration().isShowLocationPerssionDialog()) {
                showDialog(getString(R.string.dialog_tips),
                        getString(GlobalOem.oem.getStringId().location_permission_des()),
                        getString(R.string.cancel), getString(R.string.ok), dialogIdLocation, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkPermission(permission);
                    }
                });
            }else {
                checkPermission(permission);
            }
        }

        GlobalData.initFileDataPath(getApplicationContext());

        initWaitDialog();

        rightImg = (ImageView) findViewById(R.id.ibsetting);
        rightLayout = (LinearLayout) findViewById(R.id.layout_ibsetting);
        rightLayout.setVisibility(View.VISIBLE);

        // In auto-test mode the top-right button forces a rescan. Otherwise it opens the system
        // Wi‑Fi settings, sets DashCamApp.isShowConnectDialog and closes this screen.
        if (Confecting.isAutoTestToggle) {
            rightImg.setImageResource(R.drawable.hi_refresh_head_progress);
            rightLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    resrefhWifi(true);
                }
            });
        } else {
            rightLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    DeviceScanActivity.this.startActivity(intent);
                    DashCamApp.isShowConnectDialog = true;
                    DeviceScanActivity.this.finish();
                }
            });
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_layout);
        // Pull-to-refresh goes through onRefresh, which calls resrefhWifi(true) and then stops the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light);

        gvDeviceList = (GridView) findViewById(R.id.gvDeviceList);

        titleContent = (TextView) findViewById(R.id.title_content);
        titleContent.setText(R.string.title_select_dev);

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backListener();
            }
        });


        gvDeviceList.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置GridView的选择器为没有选择器

        // Used by saveKey, cleanKey and connectAP to store, remove and join networks.
        mHiWifiManager = new HiWifiManager(this, true);
        gvDeviceList.setOnItemClickListener(this);
        // Fetched from the application context. wifiManager is then read by isConneted, connected,
        // connectSuccess and resrefhWifi.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The location hint appears only when location services are off and this activity is in
        // the foreground. The fragment gets the handler, and onPause dismisses it.
        if (!Utils.isLocServiceEnable(this) && Utils.isForeground(this, this.getClass().getName())) {
            mLocationOpenTipsifrag = LocationOpenTipsifrag.newInstance(connectingSSID);
            mLocationOpenTipsifrag.setHandler(handler);
            mLocationOpenTipsifrag.show(getFragmentManager(), null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with bindMessageService in onStart. mBound keeps unbindService from running when
        // no connection was reported or it was lost.
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
    }

    /**
     * BIND_AUTO_CREATE lets the bind create the service; the connection callback then fills
     * mService and sets mBound.
     */
    private void bindMessageService() {
        Intent intent = new Intent(this, MessageService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.d(TAG, "onSaveInstanceState");
    }

    /**
     * Builds the auto-test panel only when Confecting.isAutoTestToggle is set. Every switch and
     * field reads and writes SharedPreferencesUtil, and getView reads those values on each redraw.
     */
    private void testModel() {
        if (!Confecting.isAutoTestToggle) {
            return;
        }

        ScrollView sv = (ScrollView) findViewById(R.id.autoTestLayout);
        sv.setVisibility(View.VISIBLE);

        Button btnDropOut = (Button) findViewById(R.id.tvdropout);
        // Leaving test mode stores model 0, clears the filtered-device list, resets the static
        // toggle, closes every tracked activity and then finishes this one.
        btnDropOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //关模式
                SharedPreferencesUtil.setAutoTestModel(getApplicationContext(), 0);
                LocalDeviceFilterManager.getInstance().clearLocalDevice(getApplicationContext());
                Confecting.isAutoTestToggle = false;
                ActivityManager.getActivityManager().removeAll();
                finish();
            }
        });

        // One listener serves all three switches and dispatches on the view id. The RSSI and name
        // switches also redraw the list, because getView checks the auto-connect rules while
        // drawing.
        OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.switchRssi) {
                    SharedPreferencesUtil.setRssiAutoConnect(getApplicationContext(), isChecked);
                    DeviceScanActivity.this.adapter.notifyDataSetChanged();
                } else if (buttonView.getId() == R.id.switchAutoExit) {
                    SharedPreferencesUtil.setTestPassAutoExit(getApplicationContext(), isChecked);
                } else if (buttonView.getId() == R.id.switchWifiName) {
                    SharedPreferencesUtil.setWifiNameAutoConnect(getApplicationContext(), isChecked);
                    DeviceScanActivity.this.adapter.notifyDataSetChanged();
                }
            }
        };

        Switch switchRssi = (Switch) findViewById(R.id.switchRssi);
        Switch switchAutoExit = (Switch) findViewById(R.id.switchAutoExit);
        Switch switchWifiName = (Switch) findViewById(R.id.switchWifiName);

        // Each switch is restored before its listener is attached, so loading the stored state
        // does not write it back.
        switchRssi.setChecked(SharedPreferencesUtil.isRssiAutoConnect(this));
        switchRssi.setOnCheckedChangeListener(listener);

        switchAutoExit.setChecked(SharedPreferencesUtil.isTestPassAutoExit(this));
        switchAutoExit.setOnCheckedChangeListener(listener);

        switchWifiName.setChecked(SharedPreferencesUtil.isWifiNameAutoConnect(this));
        switchWifiName.setOnCheckedChangeListener(listener);

        TextView tvRssiAutoConnect = (TextView) findViewById(R.id.tvRssiAutoConnect);
        int rssi = SharedPreferencesUtil.getRssiValue(this);
        tvRssiAutoConnect.setText(String.format(getString(R.string.rssi_threshold_tips), rssi));
        EditText edTextRssi = (EditText) findViewById(R.id.edTextRssi);
        edTextRssi.setText("" + rssi);

        Button btnSetRssi = (Button) findViewById(R.id.btnSetRssi);
        btnSetRssi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edTextRssi = (EditText) findViewById(R.id.edTextRssi);
                TextView tvRssiAutoConnect = (TextView) findViewById(R.id.tvRssiAutoConnect);

                // The threshold is compared with level + 120 in getView. For example, 60 accepts a
                // level of -60 or stronger.
                int rssiValue = Integer.parseInt(edTextRssi.getText().toString());
                tvRssiAutoConnect.setText(String.format(getString(R.string.rssi_threshold_tips), rssiValue));
                SharedPreferencesUtil.setRssiValue(DeviceScanActivity.this.getApplicationContext(), rssiValue);
            }
        });

        TextView tvWifiNameAutoConnect = (TextView) findViewById(R.id.tvWifiNameAutoConnect);
        String wifiName = SharedPreferencesUtil.getWifiNameForAutoConnect(this);
        tvWifiNameAutoConnect.setText(String.format(getString(R.string.search_to), wifiName));
        EditText edTextWifiName = (EditText) findViewById(R.id.edTextWifiName);
        edTextWifiName.setText(wifiName);

        Button btnSetWifiName = (Button) findViewById(R.id.btnSetWifiName);
        btnSetWifiName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edTextWifiName = (EditText) findViewById(R.id.edTextWifiName);
                TextView tvWifiNameAutoConnect = (TextView) findViewById(R.id.tvWifiNameAutoConnect);

                String wifiName = edTextWifiName.getText().toString();

                tvWifiNameAutoConnect.setText(String.format(getString(R.string.search_to), wifiName));
                SharedPreferencesUtil.setWifiNameForAutoConnect(DeviceScanActivity.this.getApplicationContext(), wifiName);

                // Setting the name also stores the default password under it, so loadData fills
                // that row with the default password.
                LocalDevicePwdManager.getInstance().addPwd(wifiName,
                        DeviceScanActivity.this.getString(R.string.defult_pwd),
                        DeviceScanActivity.this.getApplicationContext());
            }
        });

        // Toggles only the inner settings layout; the surrounding auto-test scroll view stays
        // visible.
        Button btnHideOrShow = (Button) findViewById(R.id.btnHideOrShow);
        btnHideOrShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout layoutAutoTest = (LinearLayout) findViewById(R.id.layoutAutoTest);
                if (layoutAutoTest.getVisibility() == View.GONE) {
                    layoutAutoTest.setVisibility(View.VISIBLE);
                } else {
                    layoutAutoTest.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets connect state each time the activity becomes visible: it clears bConnecting, the
     * pending SSID and key, and any wait dialog. It then binds the service, attaches the adapter
     * and registers the Wi‑Fi receiver, which onStop and onPause undo.
     */
    protected void onStart() {
        super.onStart();
        bindMessageService();
        bConnecting = false;
        closeWaitDialog();
        connectingSSID = "";
        connectingKey = "";
        gvDeviceList.setAdapter(adapter);
        adapter.setOnConnectListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogWriteFile.wConnect(TAG, "点击了连接按钮");
                // With the go-to-system connect type no wait dialog is shown, because
                // connectWithWpa then only shows instructions for the system settings.
                if (SharedPreferencesUtil.getWifiConnectType(getApplicationContext()) != SharedPreferencesUtil.WIFI_CONNECT_TYPE_GO_SYSTEM) {
                    showWaitDialog();
                }
                // The row button carries the ScanResult as its plain tag and the DevInfo under
                // R.id.pwd_item; getView sets both just before calling this listener.
                ScanResult scanResult = (ScanResult) v.getTag();
                currentScanResult = scanResult;
                DevInfo devInfo = (DevInfo) v.getTag(R.id.pwd_item);
                //将连接参数保存起来，延时执行
                currentConnectSSID = scanResult.SSID.replace("\"", "");
                currentConnectPwd = devInfo.getPwd();
                // connectToWifi reads these fields 200 ms later from the handler, so a second
                // click within that time replaces the target.
                handler.sendEmptyMessageDelayed(MSG_CONNECT_CLICK, 200);
            }
        });


        scanResultReceiver = new ScanResultReceiver();
        // One filter covers scan results, supplicant state and network state; ScanResultReceiver
        // tells them apart by action.
        IntentFilter mWifiRev = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiRev.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mWifiRev.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // API 26 and later use the registerReceiver overload that takes a flags argument.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(scanResultReceiver, mWifiRev, 4);
        } else {
            registerReceiver(scanResultReceiver, mWifiRev);
        }

    }

    /**
     * Returns true when a join was started or the device is already joined; false makes the
     * MSG_CONNECT_CLICK handler close the wait dialog. An existing connection to the SSID is
     * accepted before the password is checked, so it goes straight to connected() whatever the
     * field holds.
     */
    private boolean connectToWifi(ScanResult scanResult, String password) {
        if (scanResult == null) {
            LogWriteFile.wConnect(TAG, "scanResult == null");
            return false;
        }

        if (isConneted(scanResult.SSID)) {
            LogWriteFile.wConnect(TAG, "已经连上了");
            isAutoGoPreview = true;
            connected();
            return true;
        }

        // The password must be 8 to 32 characters. For example, 7 characters shows
        // pwd_less_than_8, and 33 shows pwd_greater_than_32; no join is tried in either case.
        if (TextUtils.isEmpty(password)) {
            LogWriteFile.wConnect(TAG, "密码为空");
            ToastManager.displayToast(getApplicationContext(), R.string.pwd_is_not_empty);
            return false;
        } else if (password.length() < 8) {
            LogWriteFile.wConnect(TAG, "密码小于8位");
            ToastManager.displayToast(getApplicationContext(), R.string.pwd_less_than_8);
            return false;
        } else if (password.length() > 32) {
            LogWriteFile.wConnect(TAG, "密码大于32位");
            ToastManager.displayToast(getApplicationContext(), R.string.pwd_greater_than_32);
            return false;
        }

        // Set before branching, so the open path, the secured path, the receiver and the timeout
        // all refer to this SSID.
        connectingSSID = scanResult.SSID.replace("\"", "");

        // Capabilities mentioning neither WPA nor WEP mean an open network. Message 2 with arg1 2
        // and an empty key makes BlurHandler join through wac with no cipher. The false return
        // closes the wait dialog first, and the queued message then shows it again.
        if (!(scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("WEP"))) { //开放网络
            LogHelper.d(TAG, scanResult.SSID + " NO PASSWORD");
            LogHelper.e("123456", "没有密码");
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = 2;
            msg.obj = "";
            handler.sendMessage(msg);
            return false;
        } else {
            LogHelper.d("123456", "开始连接...");
            // Before a secured join, the shared device IP goes back to its default; guessDeviceIP
            // replaces it only after the join is confirmed.
            GlobalData.CAMERA_DEVICE.setIP(GlobalData.CAMERA_DEVICE.getDefaultIP());
            this.connectingKey = password;
            connectWithWpa();
            return true;
        }
    }

    /**
     * Either shows instructions for joining through system settings, or joins with WifiUtils using
     * connectingSSID, connectingKey and currentScanResult with a 15 s timeout. The SDK 28 connect
     * type sets the library's reconnect argument to true.
     */
    private void connectWithWpa() {
        boolean useSetting = SharedPreferencesUtil.getWifiConnectType(getApplicationContext()) == SharedPreferencesUtil.WIFI_CONNECT_TYPE_GO_SYSTEM;
        if (useSetting) {
            // The settings hint shows the default password string, not the one typed in the row.
            String pwd = getString(R.string.defult_pwd);
            closeWaitDialog();
            showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), "", connectingSSID, pwd), getString(R.string.cancel), getString(R.string.i_know));
        } else {
            LogWriteFile.wConnect(TAG, "connectWithWpa 开始连接... " + this.connectingSSID);
            LogWriteFile.wConnect(TAG, "15秒后超时");
            boolean isReconnect = SharedPreferencesUtil.getWifiConnectType(getApplicationContext()) == SharedPreferencesUtil.WIFI_CONNECT_TYPE_AUTO_SDK_28;
            WifiUtils.withContext(this).connectWith(connectingSSID, connectingKey, currentScanResult, false, isReconnect)
                    .setTimeout(15000)
                    .onConnectionResult(new ConnectionSuccessListener() {
                        @Override
                        public void success() {
                            LogWriteFile.wConnect(TAG, "connectWithWpa 连接结束,连接成功");
                            isAutoGoPreview = true;
                            // If connected() declines, for example because the IP is still 0,
                            // connectWithWpa runs again after 2 s. Each success() sets
                            // isAutoGoPreview again before checking.
                            boolean isBreak = connected();
                            if (!isBreak) {
                                handler.sendEmptyMessageDelayed(MSG_CONNECT, 2000);
                            }
                        }

                        @Override
                        public void failed(@NonNull ConnectionErrorCode errorCode) {
                            LogWriteFile.wConnect(TAG, "connectWithWpa 连接结束,连接失败 " + errorCode.toString());
                            // A timeout can still leave the phone on the target network, so
                            // isConneted is checked before the timeout is treated as a failure.
                            if (errorCode == ConnectionErrorCode.TIMEOUT_OCCURRED) {
                                if (isConneted(connectingSSID.replace("\"", ""))) {
                                    isAutoGoPreview = true;
                                    connected();
                                    LogWriteFile.wConnect(TAG, "连接成功，是我们的设备");
                                    return;
                                } else {
                                    LogWriteFile.wConnect(TAG, "超时");
                                }
                            }

                            bConnecting = false;
                            closeWaitDialog();

                            String pwd = getString(R.string.defult_pwd);
                            // Not-found only shows a toast. Timeout and scan errors clear
                            // currentScanResult and offer the settings dialog with a reason. A
                            // wrong password shows a toast, and any other code offers the dialog
                            // with the code appended; in auto-test mode these last two stay
                            // silent.
                            if (errorCode == ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING) {
                                ToastManager.displayToast(getApplicationContext(), getString(R.string.not_found_nearby));
                                return;
                            } else if (errorCode == ConnectionErrorCode.TIMEOUT_OCCURRED) {
                                currentScanResult = null;
                                showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), getString(R.string.connect_timeout), connectingSSID, pwd), getString(R.string.cancel), getString(R.string.i_know));
                            } else if (errorCode == ConnectionErrorCode.COULD_NOT_SCAN) {
                                currentScanResult = null;
                                showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), getString(R.string.connections_are_too_frequent), connectingSSID, pwd), getString(R.string.cancel), getString(R.string.i_know));
                            } else {
                                if (!Confecting.isAutoTestToggle) {
                                    String info = getString(R.string.connect_failed);
                                    if (errorCode == ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED) {
                                        LogWriteFile.wConnect(TAG, "连接失败，密码错误! WIFI:" + connectingSSID);
                                        info = getString(R.string.password_error_tips);
                                        ToastManager.displayToast(getApplicationContext(), info);
                                    } else {
                                        info += " " + errorCode;
                                        showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), info, connectingSSID, pwd), getString(R.string.cancel), getString(R.string.i_know));
                                    }
                                }
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Allows handshake threads again and calls connected() for the case where isAutoGoPreview was
     * set while away, for example by onActivityResult. It then restarts the scan chain and creates
     * wac once, passing it this handler on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.d(TAG, "onResume");
        LogWriteFile.write(TAG, "进入设备扫描界面", "logUrl.txt");
        HandShakeManager.getInstance(this).setExitThread(false);
        connected();
        isConnecting = false;
        DashCamApp.isKillExit = false;
        showPermissionUi();
        // Removing before sending leaves exactly one MSG_SCAN_WIFI chain, because each handled
        // message schedules the next.
        handler.removeMessages(MSG_SCAN_WIFI);
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
        if (wac == null) {
            wac = new WifiAutoConnectManager(wifiManager, netConnMgr, DeviceScanActivity.this.getApplicationContext());
        }
        wac.setHandler(handler);
    }

    /**
     * Shows the no-camera hint only when every permission is granted. With one missing, only a log
     * line is written and the text keeps its layout value.
     */
    private void showPermissionUi() {
        TextView textView = (TextView) findViewById(R.id.tvPermissionTips);
        String[] permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = DeviceManagerActivity.needPermissions33;
        } else {
            permission = DeviceManagerActivity.needPermissions;
        }
        if (!EasyPermissions.hasPermissions(getApplicationContext(), permission)) {
            LogWriteFile.write(TAG, "没有权限", "logConnect.txt");
        } else {
            textView.setText(getString(R.string.no_camera_tips));
            LogHelper.d(TAG, "有权限");
        }
    }

    /**
     * Called after a failed handshake to drop and remove the network named in
     * GlobalData.CAMERA_DEVICE.SSID. Both WifiUtils results only go to the log, so a failure
     * changes no app state.
     */
    private void disconnect() {
        if (TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.SSID)) {
            return;
        }

        WifiUtils.withContext(this).disconnect(new DisconnectionSuccessListener() {
            @Override
            public void success() {
                LogHelper.d(TAG, "断开网络成功 " + GlobalData.CAMERA_DEVICE.SSID);
            }

            @Override
            public void failed(@NonNull DisconnectionErrorCode errorCode) {
                LogHelper.d(TAG, "断开网络失败 " + GlobalData.CAMERA_DEVICE.SSID + " errorCode " + errorCode);
            }
        });

        // remove gets the SSID with double quotes stripped, while disconnect takes no name.
        WifiUtils.withContext(this).remove(Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID), new RemoveSuccessListener() {
            @Override
            public void success() {
                LogHelper.d(TAG, "删除网络成功 " + GlobalData.CAMERA_DEVICE.SSID);
            }

            @Override
            public void failed(@NonNull RemoveErrorCode errorCode) {
                LogHelper.d(TAG, "删除网络失败 " + GlobalData.CAMERA_DEVICE.SSID + " errorCode " + errorCode);
            }
        });
    }

    /**
     * With isRefefh true, asks the system for a new scan and stops the swipe spinner. startScan
     * may return false, which auto-test mode reports in a toast. If fine location is granted, it
     * then reads the current results and reloads the adapter. The debug flag only toasts the
     * current SSID and returns.
     */
    private void resrefhWifi(boolean isRefefh) {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (GlobalData.DEBGU_SDK_33) {
            ToastManager.displayToastShort(getApplicationContext(), "当前WIFI " + wm.getConnectionInfo().getSSID());
            return;
        }

        if (isRefefh) {
            boolean isOK = wifiManager.startScan();
            LogHelper.d(TAG, "扫描 START SCANNING....4 扫描结果:" + isOK);
            if (Confecting.isAutoTestToggle) {
                Toast.makeText(getApplicationContext(), (isOK ? "刷新成功" : "刷新太频繁"), Toast.LENGTH_SHORT).show();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        wifiScanList = wm.getScanResults();
        adapter.loadData();
    }

    /**
     * Returns true only when the phone is on a network passing Utility.isCameraWifi, in state
     * CONNECTED or OBTAINING_IPADDR, with a nonzero IP. On success it stores the password, sets
     * the device name, derives the IPs in guessDeviceIP and posts MSG_HAND_SHAKE.
     */
    private boolean connected() {

        if (!isAutoGoPreview) {
            LogWriteFile.wConnect(TAG, " 不自动跳预览");
            return false;
        }
        // Cleared before any check, so a false return also uses up the flag. A retry must set it
        // again, as the success path of connectWithWpa does.
        isAutoGoPreview = false;

        WifiInfo currentInfo = wifiManager.getConnectionInfo();


        // Maps the supplicant state to a DetailedState; only CONNECTED and OBTAINING_IPADDR get
        // past the check below.
        DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());

        LogHelper.d(TAG, "currentInfo ssid :" + currentInfo.getSSID() + ", connectingSSID :" + connectingSSID);
        LogHelper.d(TAG, "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() =" + currentInfo.getIpAddress());


        if (currentInfo.getSSID() == null) {
            LogWriteFile.wConnect(TAG, "SSID为空 currentInfo.getSSID() == null");
            return false;
        }

        // The SSID from getConnectionInfo is tested with its quotes removed.
        if (!Utility.isCameraWifi(currentInfo.getSSID().replace("\"", ""))) {
            LogWriteFile.wConnect(TAG, "不是我们的设备");
            return false;
        }

        if (detailState != DetailedState.CONNECTED && detailState != DetailedState.OBTAINING_IPADDR) {
            return false;
        } else {
            // A connection still obtaining its address can report IP 0. That case returns false
            // and waits for a later call.
            if (currentInfo.getIpAddress() == 0) {
                LogWriteFile.wConnect(TAG, "IP地址错误 IpAddress() == 0");
                return false;
            }

            // Stores the row password under the clicked SSID before the handshake confirms a
            // device.
            LocalDevicePwdManager.getInstance().addPwd(currentConnectSSID, currentConnectPwd, getApplicationContext());
            LogHelper.d(TAG, "currentConnectSSID " + currentConnectSSID);

            LogHelper.d(TAG, "already connected to CameraDevice:" + currentInfo.getSSID());
            // dvName keeps the SSID as getConnectionInfo returns it, while guessDeviceIP stores
            // CAMERA_DEVICE.SSID with quotes removed.
            GlobalData.CAMERA_DEVICE.prefer.dvName = currentInfo.getSSID();
            guessDeviceIP();

            // Drops any queued message 10, which would also run connectSuccess, so the handshake
            // decides whether the preview opens.
            handler.removeMessages(10);
            isClickConnectBtn = true;
            handler.sendEmptyMessage(MSG_HAND_SHAKE);
            return true;
        }
    }


    /**
     * Stops handshake threads and unregisters the receiver. Unless a handshake is running, it
     * drops every pending message, including the scan chain that onResume restarts.
     */
    protected void onPause() {
        super.onPause();
        HandShakeManager.getInstance(this).setExitThread(true);
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }
        // Skipped during a handshake, so its wait dialog and queued messages survive the pause.
        if (!isHandShakeing) {
            handler.removeCallbacksAndMessages(null);
            closeWaitDialog();
        }
        bConnecting = false;
        // Dialog fragments are dismissed and forgotten so a new one is built later; while
        // finishing they are left alone.
        if (mWifi_passwdInput != null && !isFinishing()) {
            mWifi_passwdInput.dismiss();
            mWifi_passwdInput = null;
        }
        if (mGoSystemWififrag != null && !isFinishing()) {
            mGoSystemWififrag.dismiss();
            mGoSystemWififrag = null;
        }
        if (mLocationOpenTipsifrag != null && !isFinishing()) {
            mLocationOpenTipsifrag.dismiss();
            mLocationOpenTipsifrag = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.d(TAG, "2222 收到 requestCode " + requestCode + " resultCode " + resultCode);
        // Result code 3 from the launched screen arms isAutoGoPreview. The connected() call in the
        // following onResume can then go straight to the handshake.
        if (resultCode == 3) {
            isAutoGoPreview = true;
        }

    }

    @Override
    public void onRefresh() {
        LogHelper.d(TAG, "下拉刷新");
        resrefhWifi(true);

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogHelper.d(TAG, "权限被允许 " + requestCode);
        showPermissionUi();
        // Scans at once after a grant instead of waiting up to 20 s for the next MSG_SCAN_WIFI.
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        showPermissionUi();
    }

    /**
     * Holds data, the accepted ScanResults, and pwdList, one DevInfo per accepted SSID with name,
     * password and display flag. Rows read both lists by position, and the connect button passes
     * both to the listener set in onStart.
     */
    class DeviceAdapter extends BaseAdapter {

        public List<ScanResult> data = new ArrayList<>();
        public List<DevInfo> pwdList = new ArrayList<>();

        /**
         * Callers are ScanResultReceiver and resrefhWifi. Each new SSID that passes
         * Utility.isCameraWifi and addData gets a DevInfo with the saved password, or the default
         * one; then paixu sorts. loadData only adds, so a device gone out of range stays listed.
         */
        public synchronized void loadData() {
            if (wifiScanList == null) return;
            LogHelper.d(TAG, "6876789 loadData()...");
            for (ScanResult sr : wifiScanList) {
                String SSID = sr.SSID.replace("\"", "");
                if (Utility.isCameraWifi(SSID)) {
                    //wifi去重
                    if (!addData(sr)) {
                        continue;
                    }
                    DevInfo item = new DevInfo();
                    item.setName(SSID);
                    // Passwords come from LocalDevicePwdManager by SSID without quotes; an empty
                    // result falls back to the default password.
                    String pwd = LocalDevicePwdManager.getInstance().getPwd(getApplicationContext(), SSID);
                    if (TextUtils.isEmpty(pwd)) {
                        item.setPwd(getString(R.string.defult_pwd));
                    } else {
                        item.setPwd(pwd);
                    }
                    LogHelper.d(TAG, "100001  扫描到 " + SSID + " 信号 " + sr.level);
                    pwdList.add(item);
                    // Reconnect: when the pending SSID appears in this scan, MSG_CONNECT_AP makes
                    // connectAP join it.
                    if (!waitforToConnectSSID.equals("")) {//回连
                        if (waitforToConnectSSID.equals(SSID)) {
                            LogHelper.d(TAG, "do MSG_CONNECT_AP");
                            handler.sendEmptyMessage(MSG_CONNECT_AP);
                        }
                    }
                } else {//其他设备wifi不显示
                    LogHelper.d(TAG, "过滤设备 " + SSID);
                }
            }
            paixu();
            this.notifyDataSetChanged();
        }


        /**
         * Returns false for an SSID already in data; in test mode it first copies the new level so
         * sorting follows the signal. Outside test mode it also returns false for SSIDs in
         * LocalDevicePwdManager.getLocalDevice. Only a true return appends, and quotes are
         * stripped on both sides before comparing.
         */
        private boolean addData(ScanResult result) {
            for (ScanResult scanResult : data) {
                if (result.SSID.replace("\"", "").equals(scanResult.SSID.replace("\"", ""))) {
                    if (Confecting.isAutoTestToggle) {
                        scanResult.level = result.level;
                        LogHelper.d(TAG, "扫描 更新信号 SSID " + result.SSID + " 信号 " + (result.level + 120));
                    }
                    return false;
                }
            }

            List<DevInfo> list = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());

            for (DevInfo devInfo : list) {
                if (result.SSID.replace("\"", "").equals(devInfo.getName().replace("\"", ""))) {
                    if (!Confecting.isAutoTestToggle) {
                        return false;
                    }
                }
            }

            data.add(result);
            return true;
        }

        /**
         * Sorts data, then rebuilds pwdList in the same order by name. A DevInfo whose name
         * matches no entry in data is dropped.
         */
        public void paixu() {
            Collections.sort(data, new Comparator<ScanResult>() {

                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {

                    // Test mode puts devices not in the filter list first: lhs unfiltered (not1 =
                    // 1) and rhs filtered (not2 = 0) give 0 - 1 = -1. Ties, and normal mode, order
                    // by signal, strongest first: levels -40 and -70 give -70 - (-40) = -30, so
                    // -40 comes first.
                    if (Confecting.isAutoTestToggle) {//自动测试工具排序
                        int not1, not2;
                        not1 = !LocalDeviceFilterManager.getInstance().isContainDevice(lhs.SSID, getApplicationContext()) ? 1 : 0;
                        not2 = !LocalDeviceFilterManager.getInstance().isContainDevice(rhs.SSID, getApplicationContext()) ? 1 : 0;

                        if (not1 != not2) {
                            return not2 - not1;
                        }

                        return rhs.level - lhs.level;
                    } else {
                        return rhs.level - lhs.level;
                    }
                }

            });
            List<DevInfo> sorted = new ArrayList<>();
            for (ScanResult sr : data) {
                String name = sr.SSID.replace("\"", "");
                for (DevInfo info : pwdList) {
                    if (name.equals(info.getName())) {
                        sorted.add(info);
                        break;
                    }
                }
            }
            pwdList.clear();
            pwdList.addAll(sorted);
        }

        /**
         * Stays null until onStart sets it; until then the connect button only copies the
         * password.
         */
        private View.OnClickListener connectListener;

        public void setOnConnectListener(View.OnClickListener connectListener) {
            this.connectListener = connectListener;
        }

        /**
         * Empty follows data alone, matching getCount.
         */
        @Override
        public boolean isEmpty() {
            return data.size() == 0;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder, colours filtered devices grey, shows the password and
         * RSSI, and in test mode may start an automatic connect while drawing. Every listener
         * captures this row's position and acts on data and pwdList at that index.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), GlobalOem.oem.getLayoutId().device_item_select(), null);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.device_item_layout);
                holder.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
                holder.etPassWord = (EditText) convertView.findViewById(R.id.etPasswd);
                holder.btnConnect = (Button) convertView.findViewById(R.id.btnConnect);
                holder.ivClear = (ImageView) convertView.findViewById(R.id.ivClear);
                holder.ivPassd = (ImageView) convertView.findViewById(R.id.ivPasswd);

                holder.tvRssi = (TextView) convertView.findViewById(R.id.rssi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ScanResult item = data.get(position);
            // pwdList is filled only when addData accepts a result, so it parallels data index by
            // index. paixu reorders pwdList together with data, so the two lists stay aligned.
            final DevInfo devInfo = pwdList.get(position);

            final String ssid = item.SSID.replace("\"", "");

            // The filter lookup uses the raw SSID with its quotes, unlike the name shown in the
            // row.
            boolean isContain = LocalDeviceFilterManager.getInstance().isContainDevice(item.SSID, getApplicationContext());
            if (isContain) {
                holder.itemLayout.setBackgroundColor(0xFF666666);
                LogHelper.d(TAG, "改变过滤设备的背景颜色 " + item.SSID);
            } else {
                holder.itemLayout.setBackgroundResource(GlobalOem.oem.getDrawableId().title_bg());
            }


            holder.ivClear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Confecting.isAutoTestToggle) {
                        LogHelper.d(TAG, "过滤设备" + item.SSID);
                        LocalDeviceFilterManager.getInstance().addFilterDev(item.SSID, getApplicationContext());
                    } else {
                        // Outside test mode the clear button empties this row's password only in
                        // pwdList; nothing is written to LocalDevicePwdManager here.
                        pwdList.get(position).setPwd("");
                    }
                    DeviceAdapter.this.notifyDataSetChanged();
                }
            });

            holder.ivPassd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwdList.get(position).setPwdIsDisplay(!pwdList.get(position).isPwdIsDisplay());
                    DeviceAdapter.this.notifyDataSetChanged();
                }
            });

            holder.tvWifiName.setText(ssid);
            // The eye icon and the input type both follow the row's display flag, so a redraw
            // after the toggle switches them together.
            holder.ivPassd.setImageResource(pwdList.get(position).isPwdIsDisplay() ? R.drawable.icon_eyes_open : R.drawable.icon_eyes_close);
            holder.etPassWord.setInputType(pwdList.get(position).isPwdIsDisplay() ? InputType.TYPE_TEXT_VARIATION_PASSWORD : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

            // Shifts the dBm level to a positive scale: -55 becomes 65. The result is compared
            // with the stored threshold for the colour and the auto-connect.
            int rssi = item.level + 120;

            // The number shows in test mode or when the show-RSSI preference is on; it is red
            // below the threshold and green at or above it.
            if ((Confecting.isAutoTestToggle) || SharedPreferencesUtil.isShowRssi(GlobalData.mContext)) {//模式2显示信号
                if (rssi < SharedPreferencesUtil.getRssiValue(GlobalData.mContext)) {
                    holder.tvRssi.setTextColor(0xFFFF0000);
                } else {
                    holder.tvRssi.setTextColor(0xFF00FF00);
                }

                holder.tvRssi.setText(rssi + "");
            }

            if (Confecting.isAutoTestToggle) {

                // Auto-connect by signal: with threshold 60, a level of -55 (65) passes.
                // isConnecting is set first, so later rows and redraws post nothing more; the join
                // runs from the handler after getView returns.
                if (rssi >= SharedPreferencesUtil.getRssiValue(GlobalData.mContext) && SharedPreferencesUtil.isRssiAutoConnect(GlobalData.mContext) && !isConnecting) {
                    if (!isContain) {
                        isConnecting = true;
                        handler.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
                        currentScanResult = item;
                        currentConnectSSID = item.SSID.replace("\"", "");
                        currentConnectPwd = getString(R.string.defult_pwd);
                        handler.sendEmptyMessage(MSG_CONNECT_CLICK);
                    }
                }

                // Auto-connect by name works the same way for the SSID equal to the stored name.
                // If both rules match one row, isConnecting already blocks the second.
                if (SharedPreferencesUtil.isWifiNameAutoConnect(GlobalData.mContext) &&
                        SharedPreferencesUtil.getWifiNameForAutoConnect(GlobalData.mContext).equals(item.SSID.replace("\"", "")) && !isConnecting) {
                    if (!isContain) {
                        isConnecting = true;
                        handler.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
                        currentScanResult = item;
                        currentConnectSSID = item.SSID.replace("\"", "");
                        currentConnectPwd = getString(R.string.defult_pwd);
                        handler.sendEmptyMessage(MSG_CONNECT_CLICK);
                    }
                }
            }

            // The previous watcher is removed before setText. Otherwise filling a recycled view
            // would write this row's password into the DevInfo of the row it last showed.
            if (holder.etPassWord.getTag() instanceof TextWatcher) {
                holder.etPassWord.removeTextChangedListener((TextWatcher) holder.etPassWord.getTag());
            }
            LogHelper.d(TAG, "100001 ssid " + ssid + " i = " + position);

            // For these name prefixes, the first default password is replaced by the second
            // default. This happens only when the row's stored password is the first default.
            if ((ssid.startsWith("HZ-DVR") || ssid.startsWith("HZ_DVR"))
                    && getString(R.string.defult_pwd).equals(devInfo.getPwd())) {
                holder.etPassWord.setText(R.string.defult_pwd_2);
            } else {
                holder.etPassWord.setText(devInfo.getPwd());
            }

            // A new watcher per bind, kept in the EditText tag so the next bind can remove it.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing updates pwdList at this position, so the value survives redraws and
                    // reaches the connect listener.
                    pwdList.get(position).setPwd(editable.toString());
                }
            };
            holder.etPassWord.addTextChangedListener(watcher);
            holder.etPassWord.setTag(watcher);
            Editable editable = holder.etPassWord.getText();
            // Puts the cursor after the last character of the filled password.
            if (editable instanceof Spannable) {
                Selection.setSelection((Spannable) editable, editable.length());
            }
            holder.btnConnect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copies the field into pwdList before tagging, so the listener gets the
                    // password as shown.
                    pwdList.get(position).setPwd(holder.etPassWord.getText().toString());
                    if (connectListener != null) {
                        v.setTag(data.get(position));
                        v.setTag(R.id.pwd_item, pwdList.get(position));
                        connectListener.onClick(v);
                    }
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        RelativeLayout itemLayout;
        TextView tvWifiName;
        TextView tvRssi;
        EditText etPassWord;
        Button btnConnect;
        ImageView ivClear;
        ImageView ivPassd;
    }

    /**
     * Does nothing while wac.isAndroid10() is true. Otherwise network changes can confirm a
     * pending join, scan and network events reload the list, and supplicant errors end a join with
     * a wrong-password message.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wac.isAndroid10()) {
                return;
            }
            String action = intent.getAction();
            LogHelper.d(TAG, "345453 ScanResultReceiver action = " + action + ", bConnecting = " + bConnecting);
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {// 网络状态变化或扫描结果
                // Only network-state broadcasts carry this extra; scan broadcasts skip to the list
                // reload below.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (networkInfo != null) {
                    DetailedState detailState = networkInfo.getDetailedState();
                    LogHelper.d(TAG, "345453 start 网络改变 detailState = " + detailState.toString());

                    // Only these two states reach the success check; DISCONNECTED is handled
                    // below, and other states only log.
                    if (DetailedState.CONNECTED == detailState || DetailedState.OBTAINING_IPADDR == detailState) {//成功连接热点时启动
                        int ip = wm.getConnectionInfo().getIpAddress();
                        LogHelper.d(TAG, "345453 ipAddress = " + ip);

                        // Redraws rows so getView checks colours and auto-connect rules again.
                        adapter.notifyDataSetChanged();

                        WifiInfo currentInfo = wm.getConnectionInfo();

                        // The success path is blocked by a missing pending SSID, IP 0, or no wait
                        // dialog showing. A network failing isCameraWifi is only logged and does
                        // not block it.
                        boolean isFilter = false;

                        if (TextUtils.isEmpty(connectingSSID)) {
                            isFilter = true;
                            LogWriteFile.wConnect(TAG, "345453 connectingSSID 为空 " + connectingSSID);
                        }

                        if (ip == 0) {
                            LogWriteFile.wConnect(TAG, "345453 IP地址为 0 ");
                            isFilter = true;
                        }

                        if (!Utility.isCameraWifi(currentInfo.getSSID())) {
                            LogWriteFile.wConnect(TAG, "345453 当前连接的WIFI不是我们的设备 " + currentInfo.getSSID());
                        }

                        if (mProgressdlg == null || !mProgressdlg.isShowing()) {
                            isFilter = true;
                            LogWriteFile.wConnect(TAG, "345453 连接对话框未显示");
                        }


                        // Under mConnectLock, shared with the timeout branch, this cancels
                        // MSG_CONNECT_TIMEOUT, ends the attempt and stores the SSID and key
                        // through saveKey.
                        if (!isFilter) {
                            synchronized (mConnectLock) {
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                bConnecting = false;
                                LogHelper.d(TAG, "345453 startActivity PreviewActivity = " + detailState.toString());
                                saveKey();
                            }
                        } else {
                            LogHelper.d(TAG, "345453 end 过滤 \n");
                        }
                    } else if (DetailedState.DISCONNECTED == detailState) {
                        // If Wi‑Fi was switched off while a join was pending, it is switched back
                        // on.
                        if (!wm.isWifiEnabled()) {
                            LogHelper.d(TAG, "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                            if (bConnecting) {
                                wm.setWifiEnabled(true);
                            }
                        }
                    }

                    LogHelper.d(TAG, "detailState = " + detailState + ", connectingSSID = " + connectingSSID);
                }

                // Without fine location the list is not reloaded from this broadcast.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                //获取最新的扫描结果
                wifiScanList = wm.getScanResults();
                adapter.loadData();
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // -1 when the broadcast carries no error code.
                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                LogHelper.d(TAG, "errorCode = " + errorCode);
                // An authentication error ends the attempt only while one is pending; cleanKey
                // then removes the entry stored for connectingSSID.
                if (errorCode == WifiManager.ERROR_AUTHENTICATING && bConnecting) {
                    ToastManager.displayToast(DeviceScanActivity.this, R.string.password_error);
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    bConnecting = false;
                    closeWaitDialog();
                    cleanKey();
                }
            }
        }
    }

    /**
     * True only when the current SSID equals the argument ignoring quotes, the BSSID is present
     * and not 00:00:00:00:00:00, and the supplicant state is COMPLETED. A missing connection info,
     * SSID, BSSID or state gives false, as does an empty argument.
     */
    private boolean isConneted(String connectingSSID) {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo == null) {
            return false;
        } else {
            if (TextUtils.isEmpty(connectingSSID)) {
                return false;
            } else {
                if (TextUtils.isEmpty(currentInfo.getBSSID())) {
                    return false;
                }

                if (TextUtils.isEmpty(currentInfo.getSSID())) {
                    return false;
                }

                if (currentInfo.getSupplicantState() == null) {
                    return false;
                }

                if ((connectingSSID.replace("\"", "").equals(currentInfo.getSSID().replace("\"", ""))) &&
                        !(currentInfo.getBSSID().equals("00:00:00:00:00:00")) &&
                        currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }


    /**
     * Holds the activity through a WeakReference and returns at once if it has been collected.
     * Each case calls into the activity's fields and methods directly.
     */
    private static class BlurHandler extends Handler {

        private final WeakReference<DeviceScanActivity> mTarget;

        public BlurHandler(DeviceScanActivity field) {
            mTarget = new WeakReference<>(field);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceScanActivity parent = mTarget.get();
            if (null == parent) {
                return;
            }
            switch (msg.what) {
                case MSG_CONNECT_CLICK:
                    // Uses the target stored by the click or the auto-connect; a false return
                    // closes the wait dialog.
                    if (!parent.connectToWifi(parent.currentScanResult, parent.currentConnectPwd)) {
                        parent.closeWaitDialog();
                    }
                    break;
                case MSG_CONNECT_TIMEOUT:
                    // A join that did succeed goes to connected(). Otherwise, if bConnecting is
                    // still set, the attempt ends with the settings dialog; if the receiver
                    // already cleared it, nothing happens.
                    if (parent.isConneted(parent.connectingSSID)) {
                        parent.connected();
                        return;
                    }
                    synchronized (mConnectLock) {
                        if (!parent.bConnecting) {
                            return;
                        }
                        parent.bConnecting = false;
                        parent.closeWaitDialog();
                        String pwd = parent.getString(R.string.defult_pwd);
                        parent.showGoSystemSettingDialog(String.format(parent.getString(R.string.wifi_go_system_set_tips), parent.getString(R.string.connect_timeout), parent.connectingSSID, pwd), parent.getString(R.string.cancel), parent.getString(R.string.i_know));
                    }
                    break;
                case 11:
                    // Message 11 marks a join as pending and, unless wac.isAndroid10() is true,
                    // arms a 13 s timeout.
                    parent.bConnecting = true;
                    if (!parent.wac.isAndroid10()) {
                        this.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
                    }
                    break;
                case MSG_CONNECT:
                    parent.connectWithWpa();
                    break;
                case MSG_HAND_SHAKE:
                    parent.handShake();
                    break;
                case MSG_CONNECT_AP://回连网络
                    parent.connectAP();
                    break;
                case MSG_SCAN_WIFI: {
                    parent.resrefhWifi(true);
                    // Schedules the next scan in 20 s (1 * 20 * 1000 ms); the chain continues
                    // until onPause clears the queue.
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 1 * 20 * 1000);
                }
                break;
                case 10: {//连接成功
                    // Message 10 and MSG_GO_PREVIEW both end in connectSuccess.
                    parent.connectSuccess();
                }
                break;
                case MSG_SHOW_LOADING_DIALOG: {
                    parent.showWaitDialog();
                }
                break;
                case MSG_GO_PREVIEW: {
                    parent.connectSuccess();
                }
                break;
                // Message 2 uses arg1: 2 joins connectingSSID with the key in obj, 11 arms
                // isAutoGoPreview and opens Wi‑Fi settings after popping PreviewActivity, and 12
                // opens location settings.
                case 2:
                    parent.connectingKey = (String) msg.obj;
                    String password = (String) msg.obj;
                    if (msg.arg1 == 2) {
                        try {
                            //用连接热点的函数
                            LogHelper.d(TAG, "wifi connect ssid = " + parent.connectingSSID);
                            // An empty key selects WIFICIPHER_NOPASS and any other key selects
                            // WIFICIPHER_WPA. An exception only shows a toast and leaves
                            // bConnecting unchanged.
                            parent.wac.connect(parent.connectingSSID, password, "".equals(password) ? WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS : WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
                            parent.showWaitDialog();
                        } catch (Exception e) {
                            ToastManager.displayToast(parent, "wifi连接异常！");
                        }
                    } else if (msg.arg1 == 11) {
                        //回连网络
                        parent.isAutoGoPreview = true;
                        ActivityManager.getActivityManager().popActivity(PreviewActivity.class);
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        parent.startActivity(intent);
                        DashCamApp.isShowConnectDialog = true;
                    } else if (msg.arg1 == 12) {
                        parent.getOpenLoactaionServer();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by the receiver when a join is confirmed, to store the SSID and key in HiWifiManager.
     * cleanKey removes that entry after an authentication error.
     */
    private void saveKey() {
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }

    private void cleanKey() {
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.removeDeviceInfo(connectingSSID);
        }
    }

    /**
     * 获取到网络地址后猜测设备的IP地址
     */
    private void guessDeviceIP() {
        // getIpAddress这个方法获取的ip只是手机wifi下的ip
        WifiManager mWifiManager = (WifiManager) DeviceScanActivity.this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo currentInfo = mWifiManager.getConnectionInfo();

        String clientIP = Formatter.formatIpAddress(currentInfo.getIpAddress());

        // When Utils.isConvertPersianNumbersToArabic is true, the formatted address goes through
        // DevUtil.convertPersianNumbersToArabic before it is split.
        if (Utils.isConvertPersianNumbersToArabic(this)) {
            clientIP = DevUtil.convertPersianNumbersToArabic(clientIP);
        }

        String prefix = clientIP.substring(0, clientIP.lastIndexOf('.'));
        String ip = prefix + ".1";
        // 设备IP取同网段的.1
        GlobalData.CAMERA_DEVICE.ip = ip;
        GlobalData.CAMERA_DEVICE.clientIP = clientIP;
        LogHelper.d(TAG, "" + ip);
        GlobalData.CAMERA_DEVICE.SSID = Utility.removeDoubleQuote(currentInfo.getSSID());
    }

    /**
     * Builds the dialog only when none exists. closeWaitDialog sets the field to null, so each
     * show after a close builds a new one. Touch and back cannot cancel it; a back key-down goes
     * to onBackPressed and is consumed.
     */
    private void initWaitDialog() {
        if (mProgressdlg == null) {
            ProgressDialog.Builder b = new ProgressDialog.Builder(this);
            b.setTitle(getString(R.string.device_connect));
            b.setMessage(getString(R.string.please_wait));
            mProgressdlg = b.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int i, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_BACK:
                                LogHelper.d(TAG, "KeyEvent.KEYCODE_BACK4");
                                onBackPressed();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void showWaitDialog() {
        LogWriteFile.wConnect(TAG, "显示等待框");
        initWaitDialog();
        // Not shown after destroy or while finishing.
        if (!isDestroyed() && !isFinishing()) {
            mProgressdlg.show();
        }
    }

    private void closeWaitDialog() {
        LogWriteFile.wConnect(TAG, "关闭等待框");
        // While finishing, the dialog is left as is and the field keeps its reference.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }


    private long lastBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        backListener();
    }

    /**
     * Shared by the title back button, onBackPressed and the wait dialog's back key. Test mode
     * also clears tracked activities and sets DashCamApp.isKillExit. In every case handshakes stop
     * and DeviceManagerActivity opens with from set to 3 before this screen finishes.
     */
    private void backListener() {
        if (Confecting.isAutoTestToggle) {
            ActivityManager.getActivityManager().removeAll();
            DashCamApp.isKillExit = true;
        }
        HandShakeManager.getInstance(this).setExitThread(true);
        Intent intent = new Intent(this, DeviceManagerActivity.class);
        intent.putExtra("from", 3);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeWaitDialog();
    }

    /**
     * Shown only while this screen is in the foreground. The fragment gets this handler and is
     * kept in mGoSystemWififrag so onPause can dismiss it.
     */
    private void showGoSystemSettingDialog(String message, String positive, String negative) {
        if (!Utils.isForeground(this, this.getClass().getName())) {
            return;
        }
        LogHelper.d(TAG, "onSaveInstanceState showGoSystemSettingDialog");
        mGoSystemWififrag = GoSystemWififrag.newInstance(message, positive, negative);
        mGoSystemWififrag.setHandler(handler);
        mGoSystemWififrag.show(getFragmentManager(), null);
    }

    private void getOpenLoactaionServer() {
        // FLAG_ACTIVITY_NEW_TASK is set, and the fallback reuses the same intent with only its
        // action changed.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // 通常就是因为这个手机没有这个界面
            intent.setAction(Settings.ACTION_SETTINGS); // 跳转到手机设置界面，用户手动开启定位
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins waitforToConnectSSID with waitforToConnectKey, both quoted for HiWifiManager. The
     * disconnect and connect run on a new thread, while the 5 s timeout, bConnecting and the wait
     * dialog are set on the calling thread straight away.
     */
    protected void connectAP() {
        GlobalData.CAMERA_DEVICE.setIP(GlobalData.CAMERA_DEVICE.getDefaultIP());
        if (waitforToConnectSSID == null) {
            LogHelper.d(TAG, "connectAP waitforToConnectSSID is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID), Utility.doubleQuote(waitforToConnectKey));
            }
        }.start();

        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 5000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Sends the OEM list package name. On success it appends the OEM default list to the server's
     * app_desc, splits on commas and stores the result in GlobalData and preferences. For example,
     * app_desc A,B with default C gives [A, B, C]. If both are empty the text is a lone comma,
     * split returns no elements, and nothing is stored.
     */
    private void getWifiHeadList() {
        LogHelper.d(TAG, "getWifiHeadList 获取wifi头列表");
        if (!Utils.isNetworkAvalible(this)) {
            LogHelper.e(TAG, "getWifiHeadList not network");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("package", GlobalOem.oem.getWifiListPkg());
        HttpRxObserver observer = new HttpRxObserver() {
            @Override
            protected void onStart(Disposable disposable) {

            }

            @Override
            protected void onError(ApiException e) {
                LogHelper.e(TAG, "getWifiHeadList onError..." + e.getLocalizedMessage());
            }

            @Override
            protected void onSuccess(Object resultList) {
                LogHelper.d(TAG, "getWifiHeadList 请求成功...");
                LogHelper.d(TAG, "getWifiHeadList onSuccess response:" + resultList.toString());
                try {
                    // A response without app_desc throws JSONException, which is only printed, and
                    // the stored list stays as it was.
                    JSONObject jsonObject = new JSONObject(resultList.toString());
                    String data = jsonObject.getString("app_desc");
                    data += "," + GlobalOem.oem.getDefultWifiList();
                    String[] list = data.split(",");
                    if (list.length > 0) {
                        GlobalData.CAMERA_DEVICE.wifiHeadList = list;
                        SharedPreferencesUtil.setWifiHeadList(DeviceScanActivity.this.getApplicationContext(), data);
                        LogHelper.d(TAG, "从网络上获取支持的设备:");
                        for (String a : list) {
                            LogHelper.d(TAG, a);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Subscribes with ActivityEvent.PAUSE as the lifecycle event passed to HttpRxObservable.
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(map), this, ActivityEvent.PAUSE).subscribe(observer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the activity stack and then goes to the device manager, or exits in test
        // mode. The event is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManager.getActivityManager().removeAll();
            if (Confecting.isAutoTestToggle) {
                finish();
                DashCamApp.isKillExit = true;
            } else {
                HandShakeManager.getInstance(this).setExitThread(true);
                Intent intent = new Intent(this, DeviceManagerActivity.class);
                intent.putExtra("from", 3);
                startActivity(intent);
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Shows the wait dialog even when a handshake is already running, then returns early in that
     * case. The callback moves to the UI thread. A positive result stores the default password for
     * the reported SSID and posts MSG_GO_PREVIEW; any other result shows the no-camera dialog and
     * drops the network, but only while the wait dialog is up.
     */
    private void handShake() {
        HandShakeManager.getInstance(this).setExitThread(false);
        showWaitDialog();
        if (isHandShakeing) return;
        LogWriteFile.write(TAG, "开始握手", "logHandShake.txt");
        isHandShakeing = true;
        HandShakeManager.getInstance(this).handShake(new HandShakeManager.HandshakeCallback() {
            @Override
            public void onHandshakeCompleted(int resultCode, String ip, String ssid) {
                // If the activity is finishing the callback returns here, and isHandShakeing is
                // not reset on this path.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String string_positive = getString(R.string.ok);
                        String string_result_config = getString(R.string.dialog_tips);

                        String message = getString(R.string.connect_fail_no_camera_detected);
                        if (resultCode > 0) {
                            LocalDevicePwdManager.getInstance().addPwd(ssid, getString(R.string.defult_pwd), getApplicationContext());
                            isHandShakeing = false;
                            handShakeCount = 0;
                            handler.removeMessages(MSG_GO_PREVIEW);
                            handler.sendEmptyMessage(MSG_GO_PREVIEW);//跳预览
                        } else {
                            isHandShakeing = false;
                            handShakeCount = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the wait dialog was already closed, for example by a
                                    // pause, the failure shows nothing and the network is kept.
                                    if (mProgressdlg != null && mProgressdlg.isShowing()) {
                                        closeWaitDialog();
                                        showDialog(string_result_config, message, null, string_positive, 22, null, null);
                                        disconnect();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }, -1);
    }

    /**
     * Takes the SSID actually joined, which can differ from the clicked one. Outside test mode it
     * clears the slide cache and saves the password. In test mode it adds the SSID to the filter
     * list unless name auto-connect is on. Only outside test mode does this screen finish, so test
     * runs come back here.
     */
    private void connectSuccess() {
        closeWaitDialog();

        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            String tempSSID = Utility.removeDoubleQuote(wifiManager.getConnectionInfo().getSSID());
            if (!currentConnectSSID.equals(tempSSID)) {
                currentConnectSSID = tempSSID;
            }
        }

        if (!Confecting.isAutoTestToggle) {
            SharedPreferencesUtil.setSlidesCache(this.getApplicationContext(), "");

            LocalDevicePwdManager.getInstance().addPwd(currentConnectSSID, currentConnectPwd, getApplicationContext());
            LogHelper.d(TAG, "currentConnectSSID " + currentConnectSSID);
        } else {
            isAutoGoPreview = false;
            if (!SharedPreferencesUtil.isWifiNameAutoConnect(DeviceScanActivity.this)) {
                LocalDeviceFilterManager.getInstance().addFilterDev(currentConnectSSID, getApplicationContext());
            }
        }

        Intent intent;
        // A stored pre-model of 3 opens PreviewActivity even in test mode. Otherwise test mode
        // picks PreviewActivity only for the old-version auto-test model and TestActivity for any
        // other.
        if (SharedPreferencesUtil.getPreModel(getApplicationContext()) != 3) {
            if (!Confecting.isAutoTestToggle) {
                intent = new Intent(DeviceScanActivity.this, PreviewActivity.class);
            } else {
                //1直接进预览，其他进测试界面
                if (SharedPreferencesUtil.getAutoTestModel(this) == SharedPreferencesUtil.AUTO_TEST_MODEL_OLD_VERSION) {
                    intent = new Intent(DeviceScanActivity.this, PreviewActivity.class);
                } else {
                    intent = new Intent(DeviceScanActivity.this, TestActivity.class);
                }
            }
        } else {
            intent = new Intent(DeviceScanActivity.this, PreviewActivity.class);
        }

        LogWriteFile.wConnect(TAG, "跳预览");
        LogWriteFile.write(TAG, "连接成功,跳预览", "logHandShake.txt");
        // Request code 0. The result comes back in onActivityResult, where code 3 arms
        // isAutoGoPreview again.
        startActivityForResult(intent, 0);
        if (!Confecting.isAutoTestToggle) {
            finish();
        }
    }
}
