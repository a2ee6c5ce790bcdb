/*
 * Home screen of a Wi-Fi dash-camera app. It lists the saved cameras, connects the phone to the
 * camera's Wi-Fi network, then runs a handshake with the device and opens PreviewActivity when the
 * handshake succeeds. Most steps are queued as BlurHandler messages, often with delays, instead of
 * being called directly: connecting, handshaking, going to preview and loading banner slides. A
 * connect attempt goes from connectDevice or itemClickListener to connectWithWpa through
 * WifiUtils, then to connectedOp, which guesses the device IP and queues handShake. Shared flags
 * (bConnecting, isHandShakeing, isHandShake, isAutoGoPreview) decide whether a new attempt may
 * start and whether the next resume reconnects. connectDevice and the device card use only the
 * first stored entry.
 */
package com.taldeza.dv.activitys.devmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.appsettings.AppPreferActivity;
import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.devmanager.adapter.BannerImageAdapter;
import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.taldeza.dv.activitys.devmanager.dialog.LocationOpenTipsifrag;
import com.taldeza.dv.activitys.devmanager.dialog.TipsCloseWififrag;
import com.taldeza.dv.activitys.devmanager.dialog.Wifipasswdinputfrag;
import com.taldeza.dv.activitys.guide.GuideConnectActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.manager.appupgrade.AppUpgradeInfo;
import com.taldeza.dv.manager.appupgrade.AppUpgradeManager;
import com.taldeza.dv.manager.appupgrade.IAppUpgrade;
import com.taldeza.dv.manager.autodownloaddev.AutoDownloadDevManager;
import com.taldeza.dv.manager.autodownloadwifilist.AutoDownloadWifiListManager;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.taldeza.dv.manager.redbot.RedBotManager;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.file.FileListManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.ui.WifiAutoConnectManager;
import com.selnelor.cameralib.ui.WifiConnectIface;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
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
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.prirolix.base.R;
import com.prirolix.base.bean.DataBean;
import com.prirolix.base.oem.IDrawableId;
import com.prirolix.base.ui.Cicle;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.manager.MapManager;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handles item clicks for the device grid and page-change callbacks from the banner; the banner
 * callbacks keep the CircleIndicator in step with the shared imgs list.
 */
public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnPageChangeListener {

    private static final String TAG = "DeviceManagerActivity";

    public static final Object mConnectLock = new Object();

    /**
     * The small add-device button and its label exist only in some layouts, so every use of these
     * two fields checks for null first.
     */
    private ImageView addDevSmall;          //适配资源
    private TextView tvAddDevSmall;         //适配资源

    private ImageView addDevBig;

    private View imgSetting;

    private View imgPhoto;

    private GridView gvDeviceList;                 // 本地设备列表
    /**
     * Replaced as a whole by changeEmptyView, which reads LocalDevicePwdManager again; the adapter
     * is then given the new reference through setList.
     */
    private List<DevInfo> localDevList; // 从SharedPreferences 读取的数据
    private WifiManager wifiManager;              // WIFI 管理类
    private LinearLayout emptyView;               //没有设备布局
    private LinearLayout notEmptyView;            //有设备布局
    /**
     * True from the start of handShake until its callback runs. While it is set, a second
     * handShake call only shows the wait dialog again, and onPause keeps queued messages and the
     * dialog.
     */
    private boolean isHandShakeing = false;       // 是否正在与模组握手

    public final static int MSG_SCAN_WIFI = 5000;
    public final static int MSG_CONNECT_AP = 5002; // 连接热点
    public final static int MSG_FINISH_ACTIVITY = 5003;
    public final static int MSG_ITEM_CLICK = 5006;
    public final static int MSG_GET_UPGRADE_INFO = 5015; // 获取升级信息
    public static final int MSG_GO_PREVIEW = 5009; // 跳到直播页面
    public final static int MSG_CHECK_UPGRADE = 5020; // 是否需要更新
    public final static int MSG_LOAD_SLIDES = 5030; // 下载运营配置的 banner
    public final static int MSG_CONNECT = 5040; // 延迟连接 wifi
    public final static int MSG_HAND_SHAKE = 5050; // 握手

    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";

    /**
     * Static, so it outlives this instance. It is set whenever the phone is found already on the
     * camera network. When it is true, a WifiUtils success closes the wait dialog before
     * connectedOp runs.
     */
    public static boolean openWifiBeforeConnect = false;

    private int handShakeCount = 0;
    private View btnConnect;
    /* 扫描 Wifi 的列表 */
    private List<ScanResult> wifiScanList = new ArrayList<ScanResult>();
    private ConnectivityManager netConnMgr;

    private DeviceAdapter adapter;

    /**
     * 是否正在连接设备
     */
    private boolean bConnecting = false;

    /**
     * 正在连接的 wifi
     */
    private String connectingSSID = "";
    /**
     * Filled from LocalDevicePwdManager for connectingSSID just before WifiUtils connects. The
     * case-2 dialog callback also overwrites it with the message object, and onStart clears it.
     */
    private String connectingKey = "";
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is set, the handshake failure
     * path skips showDialog but still closes the wait dialog and disconnects.
     */
    private boolean isStateSaved = false;

    private ScanResult mScanResult;

    /**
     * One BlurHandler for the activity, created in onCreate. Every queued step, whether connect,
     * handshake, preview or slides, goes through it, so onPause can cancel them all at once.
     */
    BlurHandler handler;

    /**
     * Built lazily in onResume the first time it is needed, from the WifiManager and
     * ConnectivityManager obtained in onCreate.
     */
    private WifiConnectIface wac;
    /**
     * Scan entry whose SSID contains the first device's name; getScanResult finds it and WifiUtils
     * receives it. Several failure paths set it back to null, so the next attempt passes null
     * until onResume scans again.
     */
    private ScanResult currentScanResult;

    /**
     * Caches the child views of one grid cell, so getView looks them up only when a cell is first
     * inflated.
     */
    static class ViewHolder {
        TextView tvWifiName;
        TextView tvConnectState;

        ImageView ivCameraIcon;
        ImageView ivDeviceMore;
        ImageView ivConnectState;
        Banner banner;
    }

    /**
     * Backs gvDeviceList with the saved DevInfo list. setList only swaps the reference, so callers
     * follow it with notifyDataSetChanged, as every shown caller does.
     */
    class DeviceAdapter extends BaseAdapter {

        public List<DevInfo> data = new ArrayList<>();
        private View.OnClickListener devMoreListener;

        public DeviceAdapter(List<DevInfo> data) {
            this.data = data;
        }

        public void setList(List<DevInfo> data) {
            this.data = data;
        }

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
         * 设备更多监听器
         *
         * @param devMoreListener
         */
        public void setOnDevMoreOnClickListener(View.OnClickListener devMoreListener) {
            this.devMoreListener = devMoreListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogHelper.d("banner getView");
            ViewHolder holder = null;
            if (convertView == null) {
                // Tablets and landscape screens get the alternate cell layout. The choice is made
                // only at inflation, so a recycled view keeps the layout it was created with.
                convertView = View.inflate(getApplicationContext(), Utils.isPadOrLand(getApplicationContext()) ? R.layout.device_item_0821 : R.layout.device_item, null);
                holder = new ViewHolder();
                holder.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
                holder.ivCameraIcon = (ImageView) convertView.findViewById(R.id.ivCameraIcon);
                holder.tvConnectState = (TextView) convertView.findViewById(R.id.connectState);
                holder.ivDeviceMore = (ImageView) convertView.findViewById(R.id.device_more);
                holder.ivConnectState = (ImageView) convertView.findViewById(R.id.ivConnectState);
                holder.banner = convertView.findViewById(R.id.banner);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogHelper.d("banner initBanner()" + imgs.size());
            // The banner is rebuilt on every bind, and initBanner also reloads imgs from the
            // cached slide JSON each time.
            initBanner(holder.banner);

            // Saved names may carry the double quotes that Android puts around SSIDs, so the
            // quotes are stripped before display.
            String title = data.get(position).getName().replace("\"", "");
            holder.tvWifiName.setText(title);

            // Connection state is read live from WifiManager on each bind, so notifyDataSetChanged
            // alone is enough to refresh the connected label and icon.
            boolean connected = isConneted(data.get(position).getName());
            holder.tvConnectState.setTextColor(getResources().getColor(connected ? R.color.connected_text : R.color.unconnect_text));
            holder.tvConnectState.setText(connected ? R.string.connected : R.string.un_connect);
            holder.ivConnectState.setImageResource(connected ? R.drawable.camera_icon_connect : R.drawable.camera_icon_unconnect);
            // btnConnect is a Button only in some layouts. When it is one, its label follows the
            // state of whichever item was bound last.
            if (btnConnect instanceof Button) {
                ((Button) btnConnect).setText(connected ? GlobalOem.oem.getStringId().btn_connected() : GlobalOem.oem.getStringId().btn_un_connect());
            }

            // The DevInfo travels on the clicked view's tag. The activity's listener reads it back
            // with getTag to learn which device the popup menu should delete.
            holder.ivDeviceMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (devMoreListener != null) {
                        v.setTag(data.get(position));
                        devMoreListener.onClick(v);
                    }
                }
            });

            return convertView;

        }
    }

    /**
     * 是否已经进入预览界面
     */
    private boolean isGoPreview = false;

    /**
     * 是否自动进入直播界面
     */
    private boolean isAutoGoPreview = true;

    /**
     * 是否需要握手
     */
    private boolean isHandShake = true;

    /**
     * 重连次数上限
     */
    private static int RE_CONNECT_COUNT = 6;

    /**
     * 重连次数
     */
    private int reConnectCount = RE_CONNECT_COUNT;

    /**
     * 启动本界面的来源
     */
    public final static String EXTRA_FROM = "from";

    /**
     * 来自 PreviewActivity
     */
    public final static int FROM_PREVIEW_ACTIVITY = 1;

    /**
     * 来自 AlbumActvity
     */
    public final static int FROM_ALBUM_ACTIVITY = 2;

    /**
     * 来自 AppPreferActivity
     */
    public final static int FROM_APP_PREFER_ACTIVITY = 2;

    /**
     * 来自 ScanActivity
     */
    public final static int FROM_SCAN_ACTIVITY = 3;

    /**
     * 来自 GuideConnectActivity
     */
    public final static int FROM_GUIDE_CONNECT_ACTIVITY = 4;

    public final static int FROM_SPLASH_ACTIVITY = 5;


    /**
     * 等待连接的 wifi
     */
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";

    private String ssid = "";

    /**
     * -1 means the screen was opened without EXTRA_FROM, and only then do onCreate and onResume
     * queue an automatic handshake. onPause resets it to -1, so later resumes handshake as well.
     */
    private int from = -1;

    private boolean isExit = false;
    private MessageService messageService;

    /**
     * 是否已经绑定了服务
     */
    private boolean isBound = false;
    private boolean isNeedHandShake = true;

    /*
    权限列表
     */
    public static String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    /**
     * Used on API 33 and above, where NEARBY_WIFI_DEVICES is also needed for Wi-Fi operations. The
     * connect button and onResume each choose between the two arrays by SDK level.
     */
    public static String[] needPermissions33 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.NEARBY_WIFI_DEVICES,
    };

    /**
     * Stores the MessageService instance once it is bound. isBound tells onDestroy whether
     * unbindService must be called.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // 当服务成功连接时，获取 Binder 对象
            MessageService.SocketBinder binder = (MessageService.SocketBinder) service;
            messageService = binder.getService();   // 获取 MessageService 实例
            isBound = true;                         // 更新绑定状态


            LogHelper.d(TAG, "服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false; // 更新绑定状态
        }
    };

    /**
     * BIND_AUTO_CREATE creates MessageService if it is not running. The service instance arrives
     * later in onServiceConnected, not when this call returns.
     */
    private void bindService() {
        Intent intent = new Intent(this, MessageService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Static, and holds a weak reference, so delayed messages still in the queue do not keep a
     * destroyed activity alive. A message that arrives after the activity is collected is dropped
     * at the null check.
     */
    private static class BlurHandler extends Handler {
        private final WeakReference<DeviceManagerActivity> mTarget;

        public BlurHandler(DeviceManagerActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final DeviceManagerActivity dmActivity = mTarget.get();
            if (dmActivity == null) return;
            switch (msg.what) {
                case MSG_CONNECT_AP:
                    dmActivity.connectAP();
                    break;

                // Opens the preview for result with request code 0, so returning from it lands in
                // onActivityResult, which sets whether the next resume reconnects automatically.
                case MSG_GO_PREVIEW: {
                    dmActivity.closeWaitDialog();
                    dmActivity.isGoPreview = true;
                    Intent intent;
                    // A preview model of 3 opens the live screen, PreviewActivity, too.
                    if (SharedPreferencesUtil.getPreModel(dmActivity.getApplicationContext()) == 3) {
                        intent = new Intent(dmActivity, PreviewActivity.class);
                    } else {
                        intent = new Intent(dmActivity, PreviewActivity.class);
                    }
                    dmActivity.startActivityForResult(intent, 0);
                    break;
                }
                // Drops the camera Wi-Fi and its saved network entry before the activity finishes.
                case MSG_FINISH_ACTIVITY: {
                    dmActivity.disconnect();
                    LogHelper.d(TAG, "9345985 finish()3");
                    dmActivity.finish();

                    break;
                }
                case MSG_ITEM_CLICK: {
                    dmActivity.itemClickListener((DevInfo) msg.obj);
                    break;
                }

                // Posted back by the dialog fragments that were given this handler. obj becomes
                // connectingKey and arg1 selects the action: 11 opens system Wi-Fi settings unless
                // connected() succeeds, 12 opens location settings, and 2 or any other value does
                // nothing more.
                case 2: {
                    // 对话框按钮回调
                    dmActivity.connectingKey = (String) msg.obj;
                    if (msg.arg1 != 2) {
                        if (msg.arg1 == 11) {
                            // connected() can itself run connectedOp and queue the handshake when
                            // the phone already has an address on a network, so the settings
                            // screen opens only when it returns false.
                            if (!dmActivity.connected()) {
                                LogHelper.d(TAG, "1123132 未连接，跳系统设置");
                                ActivityManager.getActivityManager().popActivity(PreviewActivity.class);
                                dmActivity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                                DashCamApp.isShowConnectDialog = true;
                            } else {
                                LogHelper.d(TAG, "1123132 已连接");
                            }
                        } else if (msg.arg1 == 12) {
                            // 跳地理位置服务开关界面
                            dmActivity.getOpenLoactaionServer();
                        }
                    }
                    break;
                }
                // The red dot follows the stored flag. The settings button clears that flag and
                // posts this message so the dot hides at once.
                case MSG_GET_UPGRADE_INFO: {
                    // 获取升级信息
                    boolean defValue = RedBotSharedPreUtil.isShowRedBotInDevAct(dmActivity.getApplicationContext());
                    dmActivity.redDot.setVisibility(defValue ? View.VISIBLE : View.GONE);
                    break;
                }

                case MSG_LOAD_SLIDES: {
                    dmActivity.loadSlides();
                    break;
                }
                case MSG_CONNECT: {
                    dmActivity.connectWithWpa();
                    break;
                }
                case MSG_HAND_SHAKE: {
                    dmActivity.handShake();
                    break;
                }
            }
        }
    }

    private boolean isOnResume = false;
    private boolean isOnCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // clearFragmentsTag returns true here, so saved fragment state is dropped and dialog
        // fragments are not recreated on restore; onSaveInstanceState removes the same key when
        // saving.
        if (savedInstanceState != null && clearFragmentsTag()) {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        // Clears the handshake manager's exit flag before anything else runs; onPause sets it
        // again when the screen leaves.
        HandShakeManager.getInstance(this).setExitThread(false);
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "进入了设备管理界面 onCreate()");
        isOnCreate = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        from = getIntent().getIntExtra(EXTRA_FROM, -1);

        //保持屏幕高亮，不息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(GlobalOem.oem.getLayoutId().device_manager());
        MapManager.getInstance().privacyAgree(this);
        handler = new BlurHandler(this);

        //initialize GlobalData Object Static storage global data, It can be called anywhere
        //初始化 GlobalData 对象静态存储全局数据，它可以调用任何地方
        GlobalData.initFileDataPath(getApplicationContext());
        String devIP = SharedPreferencesUtil.getLocalDevIP(this);
        GlobalData.CAMERA_DEVICE.deviceAttr = new DeviceAttr();
        // The device protocol is restored from the stored value when one exists; otherwise it is
        // built from the stored SSID and device IP.
        if ((lastProtocol = SharedPreferencesUtil.getLocalDevProtocol(GlobalData.mContext)) == null) {
            GlobalData.CAMERA_DEVICE.initProtocol(SharedPreferencesUtil.getLocalDevSSID(this), devIP);
        } else {
            GlobalData.CAMERA_DEVICE.initProtocol(lastProtocol);
        }
        LogHelper.d(TAG, "afdafds 上一次协议 " + GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());

        // findViews must run before the red-dot and grid calls below, because they use the views
        // it assigns.
        findViews();
        Utils.getPingMuSize(getApplicationContext());
        // 隐藏当前客户端是否需要更新的红点提示
        redDot.setVisibility(View.GONE);

        // The red-dot state is applied one second later through MSG_GET_UPGRADE_INFO, after the
        // dot has been hidden just below.
        handler.sendEmptyMessageDelayed(MSG_GET_UPGRADE_INFO, 1000);

        // 比较版本
        checkUpgrade();

        gvDeviceList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        netConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiUtils.withContext(this);
        WifiUtils.enableLog(true);

        // localDevList is still null at this point. onResume fills it through changeEmptyView and
        // calls setList before attaching the adapter to the grid.
        adapter = new DeviceAdapter(localDevList);

        // initListener registers a listener on adapter, so it has to run after the adapter is
        // built.
        initListener();

        initWifiConnect();

        int type = SharedPreferencesUtil.getDeviceType(getApplicationContext());
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().setDeviceType(type);
        LogHelper.d(TAG, "afdafds 上一次 DeviceType " + type);

        LogHelper.d(TAG, " camnum CAMERA_DEVICE.camNum " + GlobalData.CAMERA_DEVICE.camNum);

        String versionName = Utils.getVersionName(this);
        // The upgrade check runs only for version names ending in _test. Its callbacks only update
        // the red-dot flags or store the new version info.
        if (versionName != null && versionName.endsWith("_test")) {
            AppUpgradeManager.getInstance().checkUpdate(this, new IAppUpgrade() {
                @Override
                public void onDownloadCompleted(String downloadPath) {

                }

                @Override
                public void onUpgradeSuccess(boolean isSuccess) {
                    AppUpgradeInfo info = AppUpgradeManager.getInstance().getAppUpgradeInfo();
                    RedBotManager.getInstence().saveAppLocalVerInfo(getApplicationContext(), info.getVersionCode(), info.getVersionName(), info.getAppPackage());
                }

                @Override
                public void onUpgradeNoVersion(boolean isNoVersion) {
                    RedBotSharedPreUtil.setShowRedBotInDevAct(getApplicationContext(), false);
                    RedBotSharedPreUtil.setShowRedBotInAboutClient(getApplicationContext(), false);
                    RedBotSharedPreUtil.setShowRedBotInCheckAppUpgrade(getApplicationContext(), false);
                }

                @Override
                public void onUpgrading(boolean isUpgrading) {
                }

                @Override
                public void onUpgradeFailed(boolean isFailed) {
                }
            });
        }

        // Stops any heartbeat left from an earlier session before a new connection is set up.
        HeartbeatManager.getInstance().release();

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        isHandShake = true;
        if (wifiInfo != null) {
            // Queues a handshake after 2 s only when no EXTRA_FROM was given. onResume removes it
            // and queues a 500 ms one instead when connected() returns false and the permissions
            // are granted.
            if (from == -1) {
                // 握手
                LogWriteFile.write(TAG, " 握手 onCreate ", "logHandShake.txt");
                handler.sendEmptyMessageDelayed(MSG_HAND_SHAKE, 2000);
            }
        } else {
            LogWriteFile.write(TAG, "WifiInfo is null，不握手 " + wifiInfo, "logHandShake.txt");
        }
    }

    /**
     * Sizes the banner to the screen width minus a 15 dp margin on each side. Its height changes
     * only when the screen is not in landscape.
     */
    private void resizeBannerView(Configuration configuration, Banner banner) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (configuration == null) {
            configuration = getResources().getConfiguration();
        }
        LogHelper.d(TAG, configuration.toString());
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        int bannerWidth = screenWidth - Utils.dip2px(getApplicationContext(), 15.0f) * 2;
        LogHelper.d(TAG, "banner 原始大小 bannerWidth " + bannerWidth);
        // 竖屏时按图片比例计算高度
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Keeps a 1005:1445 width-to-height ratio. For example, a 1080 px wide screen at
            // density 3 gives bannerWidth 1080 - 90 = 990, so the height is 990 × 1445 / 1005,
            // about 1423 px.
            params.height = (int) (bannerWidth * 1445 * 1.0f / 1005.0f);
        }
        LogHelper.d(TAG, "banner 计算后大小 params.height " + params.height);
        banner.setLayoutParams(params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved, which stops the handshake failure dialog until onResume
        // clears the flag.
        isStateSaved = true;
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }

    String lastProtocol;

    /**
     * Looks up the activity's views and builds the device menu popup from its own layout. The
     * popup is focusable and has a background, so a tap outside dismisses it.
     */
    private void findViews() {
        gvDeviceList = (GridView) findViewById(R.id.gvDeviceList);
        emptyView = (LinearLayout) findViewById(R.id.layout_dev_empty);
        notEmptyView = (LinearLayout) findViewById(R.id.layout_dev_not_empty);
        btnConnect = findViewById(R.id.btnConnect);
        imgPhoto = findViewById(R.id.localphone);
        imgSetting = findViewById(R.id.ibsetting);

        addDevSmall = (ImageView) findViewById(R.id.addDevSmall);
        tvAddDevSmall = (TextView) findViewById(R.id.tvAddDevSmall);
        addDevBig = (ImageView) findViewById(R.id.addDevBig);


        redDot = (Cicle) findViewById(R.id.redDot);
        View v = View.inflate(getApplicationContext(), R.layout.dev_item_menu_file, null);
        lineDelete = (LinearLayout) v.findViewById(R.id.ibdelete);
        preViewWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    private LinearLayout lineDelete;
    private PopupWindow preViewWindow;
    private Cicle redDot;
    /**
     * Name of the device whose menu was opened last; the delete item acts on this name.
     */
    private String delSSID;


    private void initListener() {
        gvDeviceList.setOnItemClickListener(this);

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write(TAG, "点击了本地相册按钮", "logUrl.txt");

                Intent intent = new Intent(DeviceManagerActivity.this, AlbumActvity.class);
                intent.putExtra("filebrowserType", 1);
                startActivityForResult(intent, 0);
            }
        });

        // Clears the red-dot flag and posts MSG_GET_UPGRADE_INFO, so the dot is hidden before the
        // settings screen opens.
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write(TAG, "点击了APP设置按钮", "logUrl.txt");
                RedBotSharedPreUtil.setShowRedBotInDevAct(getApplicationContext(), false);
                handler.sendEmptyMessage(MSG_GET_UPGRADE_INFO);
                Intent intent = new Intent(DeviceManagerActivity.this, AppPreferActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        if (addDevSmall != null) {
            addDevSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogWriteFile.write(TAG, "点击了小的添加设备按钮", "logUrl.txt");
                    goDeviceScanfActivity();
                }
            });
        }
        addDevBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write(TAG, "点击了大的添加设备按钮", "logUrl.txt");
                goDeviceScanfActivity();
            }
        });

        //删除本地pwd以实现删除本地设备
        lineDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write(TAG, "点击了删除设备按钮 " + delSSID, "logUrl.txt");
                // Deleting the stored password record removes the device from the local list. The
                // slide cache is cleared with it, and any open PreviewActivity is closed.
                LocalDevicePwdManager.getInstance().delLocalDevice(getApplicationContext(), delSSID);
                SharedPreferencesUtil.setSlidesCache(getApplicationContext(), "");
                ActivityManager.getActivityManager().popActivity(PreviewActivity.class);
                // The popup dismissal and the list refresh run on the UI thread. changeEmptyView
                // then switches to the empty layout if no device is left.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preViewWindow.dismiss();
                        localDevList = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());
                        adapter.setList(localDevList);
                        adapter.notifyDataSetChanged();
                        changeEmptyView();

                        // Both names are stripped of quotes before comparing, because WifiInfo
                        // reports SSIDs in quotes. The phone disconnects only when it is on the
                        // network of the device just deleted.
                        String connectedSSID = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                        String waitToDel = delSSID.replace("\"", "");
                        if (connectedSSID.equals(waitToDel)) {
                            disconnect();
                        }

                    }
                });

            }
        });

        // Fired by a grid cell's more button. The view tag holds the DevInfo that getView set;
        // without it, a toast is shown and no menu opens.
        adapter.setOnDevMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevInfo data = (DevInfo) v.getTag();
                if (data == null) {
                    ToastManager.displayToast(getApplicationContext(), "vh == null");
                    return;
                }
                delSSID = data.getName();
                showMenu(v);
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogWriteFile.write(TAG, "点击了连接按钮", "logUrl.txt");
                LogWriteFile.write(TAG, "点击了连接按钮", "logHandShake.txt");
                String[] neededPermissions = needPermissions;

                if (Build.VERSION.SDK_INT >= 33) {  //API 33 及以上，增加权限
                    neededPermissions = needPermissions33;
                }
                // Missing permissions only produce a short toast and an early return; this button
                // does not request them.
                boolean has = EasyPermissions.hasPermissions(getApplicationContext(), neededPermissions);
                if (!has) {
                    ToastManager.displayToastShort(
                            getApplicationContext(),
                            getString(R.string.missing_permission));
                    LogWriteFile.write(TAG, "没有权限，返回", "logConnect.txt");
                    return;
                }

                // With location services off, a tips dialog is shown instead. It receives the
                // handler so its buttons can post back to BlurHandler.
                if (!Utils.isLocServiceEnable(getApplicationContext())) {
                    mLocationOpenTipsifrag = LocationOpenTipsifrag.newInstance(connectingSSID);
                    mLocationOpenTipsifrag.setHandler(handler);
                    mLocationOpenTipsifrag.show(getFragmentManager(), null);
                    return;
                }

                LogWriteFile.write(TAG, "有权限", "logUrl.txt");

                // A factory restore that started less than 10 s ago blocks the attempt.
                // connectDevice repeats this check, along with the device-upgrade window.
                if (isRestoreing()) {
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.tips_restoreing));
                    LogWriteFile.write(TAG, "正在恢复工厂设置，返回", "logUrl.txt");
                    return;
                }

                connectDevice();

            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Permission grants from the EasyPermissions flow start a connect attempt straight away.
        connectDevice();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastManager.displayToast(DeviceManagerActivity.this, getString(R.string.missing_permission));

    }

    /**
     * Empty, so the back action does nothing here. Quitting is handled by the double press in
     * onKeyDown, and the wait dialog's back key also ends here.
     */
    @Override
    public void onBackPressed() {
    }

    private ProgressDialog mProgressdlg;

    /**
     * Records the connect time, loads the saved password for the stripped SSID and asks WifiUtils
     * to join the network with a 15 s timeout. Success hands over to connectedOp; each failure
     * code leads to a retry, a toast or a dialog that points to system settings.
     */
    private void connectWithWpa() {
        SharedPreferencesUtil.setLastConnectTime(DeviceManagerActivity.this, System.currentTimeMillis());
        connectingKey = LocalDevicePwdManager.getInstance().getPwd(DeviceManagerActivity.this, connectingSSID.replace("\"", ""));
        LogWriteFile.wConnect(TAG, "连接 WIFI:" + connectingSSID);

        int item = SharedPreferencesUtil.getWifiConnectType(getApplicationContext());
        boolean isWpa3 = false;
        // WPA3 mode is used only when the stored connect type equals
        // WIFI_CONNECT_TYPE_AUTO_SDK_28.
        if (item == SharedPreferencesUtil.WIFI_CONNECT_TYPE_AUTO_SDK_28) {
            isWpa3 = true;
        }
        WifiUtils.withContext(this).connectWith(connectingSSID, connectingKey, currentScanResult, false, isWpa3).setTimeout(15000).onConnectionResult(new ConnectionSuccessListener() {
            @Override
            public void success() {
                LogWriteFile.wConnect(TAG, "连接成功 success()");
                bConnecting = false;
                // When the flag is false, the wait dialog stays up into the handshake, which shows
                // it again if DashCamApp.isShowConnectDialog is set.
                if (openWifiBeforeConnect) {
                    closeWaitDialog();
                }
                connectedOp();
            }

            @Override
            public void failed(@NonNull ConnectionErrorCode errorCode) {
                // A timeout while WifiInfo already shows the target SSID as completed counts as
                // connected. isAutoGoPreview is re-armed so connected() can run connectedOp; only
                // when that fails is the dialog closed.
                if (errorCode == ConnectionErrorCode.TIMEOUT_OCCURRED) {
                    if (isConneted(connectingSSID.replace("\"", ""))) {
                        isAutoGoPreview = true;
                        if (connected()) {
                            LogWriteFile.wConnect(TAG, "连接成功，是我们的设备");
                        } else {
                            closeWaitDialog();
                        }
                        return;
                    }
                    LogWriteFile.wConnect(TAG, "超时");
                }

                // A failed scan is retried through MSG_CONNECT after 1 s. bConnecting stays true
                // and the wait dialog stays open while it retries.
                if (errorCode == ConnectionErrorCode.COULD_NOT_SCAN) {
                    handler.sendEmptyMessageDelayed(MSG_CONNECT, 1000);
                    return;
                }
                bConnecting = false;
                closeWaitDialog();
                // Default password text that is shown in the settings tips, so the user can type
                // it by hand.
                String pk = getString(R.string.defult_pwd);
                if (errorCode == ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING) {
                    String devPkg = SharedPreferencesUtil.getLocalDevPackageName(getApplicationContext());
                    LogHelper.d(TAG, "devPkg " + devPkg);
                    // A stored package name that starts with the first prefix or contains dual
                    // gets a settings dialog with a model-specific tip. Every other device gets a
                    // short not-found toast.
                    if (!TextUtils.isEmpty(devPkg) && (devPkg.startsWith("hime.") || devPkg.contains("dual"))) {
                        currentScanResult = null;
                        showGoSystemSettingDialog(getString(R.string.mst_8629q_wifi_tips), getString(R.string.ok), null);
                    } else {
                        ToastManager.displayToast(getApplicationContext(), getString(R.string.not_found_nearby));
                    }
                } else if (errorCode == ConnectionErrorCode.TIMEOUT_OCCURRED) {
                    currentScanResult = null;
                    showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), getString(R.string.connect_timeout), connectingSSID, pk), getString(R.string.cancel), getString(R.string.i_know));
                } else {
                    String errorTips = getString(R.string.connect_failed);
                    String resPwdErrorText = getString(R.string.password_error_tips);
                    // A wrong password only raises a toast. Other errors show the settings dialog
                    // with the error code added to the failure text.
                    if (errorCode == ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED) {
                        LogWriteFile.wConnect(TAG, "连接失败，密码错误! WIFI:" + connectingSSID);
                        ToastManager.displayToast(getApplicationContext(), resPwdErrorText);
                    } else {
                        String err = errorTips + " " + errorCode;
                        showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), err, connectingSSID, pk), getString(R.string.cancel), getString(R.string.i_know));

                    }
                }

            }
        }).start();
    }


    /**
     * Entry point for the connect button. It is refused during a device upgrade (within 45 s of
     * its start), a factory restore (within 10 s) or an attempt already in progress. Otherwise it
     * either goes straight to connectedOp or starts a Wi-Fi join.
     */
    private void connectDevice() {
        LogHelper.d(TAG, "点击了设备");
        if (isDevUpgradeing()) {// 设备正在升级中
            ToastManager.displayToast(getApplicationContext(), getString(R.string.dev_upgrade_tips_content));
            return;
        }

        if (isRestoreing()) {// 设备正在恢复出厂设置
            ToastManager.displayToast(getApplicationContext(), getString(R.string.tips_restoreing));
            return;
        }


        if (bConnecting) {
            LogWriteFile.wConnect(TAG, "93457954 过滤点击了设备");
            return;
        }
        // Set before any Wi-Fi work, so a second tap during this attempt is filtered out at the
        // check above.
        bConnecting = true;
        LogWriteFile.wConnect(TAG, "93457954 点击了设备1");


        LogHelper.d(TAG, "93457954  isOppoTime() end");

        // Only the first entry of the adapter list is used, whatever the grid shows.
        DevInfo data = adapter.data.get(0);
        if (isConneted(data.getName())) {
            // 已经连接了wifi
            LogWriteFile.write(TAG, "已经连接了设备", "logHandShake.txt");
            openWifiBeforeConnect = true;
            connectingSSID = data.getName();
            connectedOp();
            bConnecting = false;
        } else {
            // 没有连接 wifi
            itemClickListener(data);
        }
    }


    /**
     * Polls every 100 ms on the calling thread until the popup reports a nonzero width, then drops
     * the menu below the anchor, moved 60 dp to the left: -180 px at density 3.
     */
    private void showMenu(View view) {
        LogHelper.d(TAG, "oneflytech_fun showMenu()");
        while (preViewWindow.getWidth() == 0) {
            LogHelper.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int yoff = (int) (0 * dm.density);
        int xoff = (int) (-60 * dm.density);
        preViewWindow.showAsDropDown(view, xoff, yoff);
    }

    /**
     * 跳转到添加设备界面
     */
    private void goDeviceScanfActivity() {
        // The OEM configuration decides whether adding a device starts with the connection guide
        // or goes straight to DeviceScanActivity; both open for result with request code 0.
        if (!GlobalOem.oem.getAppConfiguration().isNeedConnectGuide()) {
            startActivityForResult(new Intent(DeviceManagerActivity.this, DeviceScanActivity.class), 0);
        } else {
            startActivityForResult(new Intent(DeviceManagerActivity.this, GuideConnectActivity.class), 0);
            LogHelper.d(TAG, "9345985 跳转");
        }
    }


    /**
     * Reloads localDevList from storage and switches between the empty and non-empty layouts; the
     * small add buttons show only when at least one device is saved.
     */
    private void changeEmptyView() {
        localDevList = LocalDevicePwdManager.getInstance().getLocalDevice(this);
        if (localDevList != null && localDevList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            notEmptyView.setVisibility(View.VISIBLE);
            if (addDevSmall != null) {
                addDevSmall.setVisibility(View.VISIBLE);
            }
            if (tvAddDevSmall != null) {
                tvAddDevSmall.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            notEmptyView.setVisibility(View.GONE);
            if (addDevSmall != null) {
                addDevSmall.setVisibility(View.GONE);
            }
            if (tvAddDevSmall != null) {
                tvAddDevSmall.setVisibility(View.GONE);
            }
        }
    }


    private long lastConnectTime = 0;
    private long connectDelay = 3000;

    /**
     * Returns true only inside a connect attempt when WifiInfo shows a network in CONNECTED or
     * OBTAINING_IPADDR state with a nonzero IP. On true it takes that network's SSID and runs
     * connectedOp, so calling it can start a handshake.
     */
    private boolean connected() {
        // A false isAutoGoPreview is used up here: the call returns false once and sets the flag
        // again. For example, after preview returns resultCode 0, the next onResume gets false
        // from here.
        if (!isAutoGoPreview) {
            isAutoGoPreview = true;
            return false;
        }

        // Outside a connect attempt it reports false without checking Wi-Fi; onResume clears
        // bConnecting just before calling it.
        if (!bConnecting) {
            LogWriteFile.wConnect(TAG, "connected bConnecting == false");
            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SupplicantState supplicantState = wifiInfo.getSupplicantState();
        NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(supplicantState);
        LogHelper.d(TAG, "currentInfo ssid :" + wifiInfo.getSSID() + ", connectingSSID :" + connectingSSID + " getBSSID() " + wifiInfo.getBSSID());
        LogHelper.d(TAG, "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() =" + wifiInfo.getIpAddress());
        if (wifiInfo.getSSID() == null) {
            LogWriteFile.wConnect(TAG, "currentInfo.getSSID() == null");
            return false;
        } else if (detailState != NetworkInfo.DetailedState.CONNECTED && detailState != NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            LogWriteFile.wConnect(TAG, "detailState != CONNECTED OBTAINING_IPADDR");
            return false;
        } else if (wifiInfo.getIpAddress() == 0) {
            LogWriteFile.wConnect(TAG, "IpAddress() == 0");
            return false;
        }

        if (isFinishing()) {
            return false;
        }

        // Any SSID with an address is accepted here, not only the camera name; the handshake
        // decides later whether a camera answers.
        connectingSSID = wifiInfo.getSSID().replace("\"", "");
        LogHelper.d(TAG, "currentInfo already connected to CameraDevice:" + wifiInfo.getSSID());
        openWifiBeforeConnect = true;
        connectedOp();
        return true;
    }

    /**
     * Stores the SSID as the device name, derives the device IP from the phone's address and
     * queues the handshake at once.
     */
    private void connectedOp() {
        GlobalData.CAMERA_DEVICE.prefer.dvName = connectingSSID;
        LogHelper.d(TAG, "isMStart " + connectingSSID);

        // 尝试获取 网关的 IP
        guessDeviceIP();
        if (GlobalData.CAMERA_DEVICE.ip.equals("0.0.0.1") || GlobalData.CAMERA_DEVICE.ip.equals("0.0.0.0")) {
            LogWriteFile.wConnect(TAG, "ip 为 0.0.0.0，重连");
            ToastManager.displayToast(getApplicationContext(), "ip 为 0.0.0.0，重连");
            disconnectHiCam();
            connectDevice();
            return;
        }

        LogWriteFile.write(TAG, "准备握手", "logHandShake.txt");
        // Lets the handshake show the wait dialog and, if it fails, the no-camera dialog; the
        // handshake callback clears this flag again.
        DashCamApp.isShowConnectDialog = true;
        isHandShake = true;
        handler.sendEmptyMessage(MSG_HAND_SHAKE);
    }

    @Override
    protected void onStart() {
        // Each start closes any wait dialog, which also clears bConnecting, and forgets the SSID
        // and key of the previous attempt.
        super.onStart();
        closeWaitDialog();
        connectingSSID = "";
        connectingKey = "";
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * Resets connect state, may queue an automatic handshake, reloads the device list and card,
     * scans for the device's network and schedules the update and slide messages.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LogHelper.d(TAG, "进入了设备管理界面 onResume()");
        isOnResume = true;
        isStateSaved = false;

        DashCamApp.isKillExit = false;

        int autoModuleTest = SharedPreferencesUtil.getAutoTestModel(getApplicationContext());
        if (autoModuleTest != SharedPreferencesUtil.AUTO_TEST_MODEL_CLOSE) {
            // 自动测试模式下直接退出该界面
            LogHelper.d(TAG, "9345985 finish()1");
            finish();
        }

        // Any attempt left over from before the pause is dropped, so connected() below returns
        // false unless a new one starts.
        bConnecting = false;
        LogWriteFile.wConnect(TAG, "bConnecting = false; onResume");

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // With bConnecting just cleared, connected() returns false here, so a handshake is queued
        // whenever permissions are granted, WifiInfo exists and no EXTRA_FROM was given.
        if (!connected()) {
            String[] neededPermissions = needPermissions;
            if (Build.VERSION.SDK_INT >= 33) {  //API 33 及以上，增加权限
                neededPermissions = needPermissions33;
            }
            boolean has = EasyPermissions.hasPermissions(this, neededPermissions);
            if (!has) {
                LogWriteFile.write(TAG, " 没有权限，不握手 ", "logHandShake.txt");
                handler.removeMessages(MSG_HAND_SHAKE);

            } else {
                LogWriteFile.write(TAG, " 有权限 ", "logHandShake.txt");
                if (wifiInfo != null) {
                    if (from == -1) {
                        // 握手
                        LogWriteFile.write(TAG, " 握手 onResume " + (isOnCreate ? "不显示" : "显示"), "logHandShake.txt");
                        handler.removeMessages(MSG_HAND_SHAKE);
                        handler.sendEmptyMessageDelayed(MSG_HAND_SHAKE, 500);
                        isOnCreate = false;
                    } else {
                        LogWriteFile.write(TAG, "，不握手 from " + from, "logHandShake.txt");
                    }
                } else {
                    LogWriteFile.write(TAG, "，不握手 " + wifiInfo, "logHandShake.txt");
                }
            }
        }

        // True when the current SSID looks like a camera network; it selects which auto-download
        // manager runs below.
        boolean isConnect = false;
        if (wifiInfo != null)
            isConnect = Utility.isCameraWifi(wifiInfo.getSSID());

        // Must run before localDevList is read, because it reloads the list from storage.
        changeEmptyView();
        if (localDevList != null && localDevList.size() > 0) {
            setDeviceItemLayout(localDevList.get(0));
            GlobalData.CAMERA_DEVICE.addLocalDevWifi(localDevList.get(0).getName());

            String[] neededPermissions2 = needPermissions;
            if (Build.VERSION.SDK_INT >= 33) {  //API 33 及以上，增加权限
                neededPermissions2 = needPermissions33;
            }

            boolean has = EasyPermissions.hasPermissions(this, neededPermissions2);
            if (!has) {
                LogWriteFile.write(TAG, "没有定位权限", "logConnect.txt");
            } else {
                // The stored scan results are read only when all the needed permissions are
                // granted.
                getScanResult();
            }

            // With saved devices, device files are auto-downloaded only while the phone is not on
            // camera Wi-Fi.
            if (!isConnect)
                AutoDownloadDevManager.getInstance().autoDownload(this);
        } else if (isConnect) {
            if (GlobalOem.oem.getAppPackageName().equals("com.taldeza.dv.dazlian") || GlobalOem.oem.getAppPackageName().equals("com.xingchepaipai.hicam") || GlobalOem.oem.getAppPackageName().equals("com.changhong.hicam")) {
                AutoDownloadWifiListManager.getInstance().autoDownload(this);
            }
        }


        // The adapter is attached again on every resume so the grid shows the list just reloaded.
        adapter.setList(localDevList);
        gvDeviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        handler.sendEmptyMessageDelayed(MSG_CHECK_UPGRADE, 3000);
        SharedPreferencesUtil.getSlidesCache(getApplicationContext());
        String pk = SharedPreferencesUtil.getLocalProduct(getApplicationContext());

        LogHelper.d("loadSlides 1 " + pk);
        // Slides load after 3 s only when a device is shown and the stored product is not general.
        if (emptyView.getVisibility() == View.GONE && !pk.equals("general")) {
            handler.sendEmptyMessageDelayed(MSG_LOAD_SLIDES, 3000);
        }

        if (wac == null) {
            wac = new WifiAutoConnectManager(wifiManager, netConnMgr, getApplicationContext());
        }

    }

    /**
     * 查找与本地设备同名的 wifi 扫描结果
     */
    private void getScanResult() {
        // System-settings connect mode never uses a scan result. Otherwise each stored result is
        // checked; with device CAM01, both CAM01 and CAM01_5G match, and the last match wins. The
        // caller ensures localDevList has an entry.
        int connectType = SharedPreferencesUtil.getWifiConnectType(getApplicationContext());
        if (connectType == SharedPreferencesUtil.WIFI_CONNECT_TYPE_GO_SYSTEM) {
            return;
        }

        LogHelper.d(TAG, "开始搜索...");
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();

        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.contains(localDevList.get(0).getName())) {
                currentScanResult = scanResult;
                LogHelper.d(TAG, "搜索匹配到 " + scanResult.SSID);
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.d(TAG, "2222 收到 requestCode " + requestCode + " resultCode " + resultCode);
        // Result 0 (also the canceled code) and result 5 stop the next resume from auto-connecting
        // through connected(); result 3 allows it again. Other codes change nothing.
        if (resultCode == 0) {
            isAutoGoPreview = false;
            isGoPreview = false;
        }
        else if (resultCode == 5) {
            isAutoGoPreview = false;
            isGoPreview = false;
            isNeedHandShake = true;
        }
        else if (resultCode == 3) {
            isAutoGoPreview = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.d(TAG, "退出了设备管理界面 onPause()");
        // Every pause marks the handshake as needed again and resets from to -1, so the next
        // resume may handshake automatically.
        isOnResume = false;
        isNeedHandShake = true;
        isHandShake = true;
        from = -1;

        LogWriteFile.write(TAG, "退出界面，标记握手 ", "logHandShake.txt");
        handler.removeMessages(MSG_HAND_SHAKE);
        // Tells the handshake manager to stop; handShake clears this again before it starts a new
        // round.
        HandShakeManager.getInstance(this).setExitThread(true);
        // While a handshake is running, queued messages and the wait dialog are kept so its result
        // can still be shown.
        if (!isHandShakeing) {
            //移出所有消息
            handler.removeCallbacksAndMessages(null);

            closeWaitDialog();
        }
        // Dialog fragments are dismissed only when the activity is not finishing, and each
        // reference is cleared so a new one is made next time.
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
        if (mTipsCloseWififrag != null && !isFinishing()) {
            mTipsCloseWififrag.dismiss();
            mTipsCloseWififrag = null;
        }
    }

    /**
     * 是否正在升级中
     *
     * @return
     */
    private boolean isDevUpgradeing() {
        // Start time in seconds; true for 45 s after it. For example, start 1000 and now 1030
        // gives 30, which is busy. A start later than now counts as not upgrading.
        int time = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        if (time > nowTime) {
            return false;
        }

        int ret = nowTime - time;
        return ret < 45;
    }

    /**
     * 是否正在恢复出厂设置
     *
     * @return
     */
    private boolean isRestoreing() {
        // Same check as the upgrade window, but 10 s long: start 1000 and now 1012 gives 12, so
        // not restoring.
        int time = SharedPreferencesUtil.getRestoreStartTime(this);
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        if (time > nowTime) {
            return false;
        }

        int ret = nowTime - time;
        return ret < 10;
    }


    /**
     * True only when the quote-stripped SSID matches, the BSSID is neither empty nor all zeros,
     * and the supplicant state is COMPLETED. It does not look at whether an IP address has been
     * assigned.
     */
    public boolean isConneted(String SSID) {

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            LogWriteFile.wSpeech(TAG, "currentInfo == null");
            return false;
        }

        if (TextUtils.isEmpty(SSID)) {
            LogWriteFile.wSpeech(TAG, "ssid == null");
            return false;
        }
        if (TextUtils.isEmpty(wifiInfo.getBSSID())) {
            LogWriteFile.wSpeech(TAG, "currentInfo.getBSSID() == null");
            return false;
        }

        if (TextUtils.isEmpty(wifiInfo.getSSID())) {
            LogWriteFile.wSpeech(TAG, "currentInfo.getSSID() == null");
            return false;
        }

        if (wifiInfo.getSupplicantState() == null) {
            LogWriteFile.wSpeech(TAG, "currentInfo.getSupplicantState() == null");
            return false;
        }

        if (SSID.replace("\"", "").equals(wifiInfo.getSSID().replace("\"", ""))
                && !wifiInfo.getBSSID().equals("00:00:00:00:00:00")
                && wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            return true;
        }

        return false;
    }


    /**
     * Starts a connect to the chosen device. In system-settings mode it only shows instructions
     * and ends the attempt. Otherwise it runs connectedOp if already joined, or shows the wait
     * dialog and queues MSG_CONNECT.
     */
    private void itemClickListener(DevInfo data) {

        connectingSSID = data.getName().replace("\"", "");

        // In system-settings mode the tip text is built from an optional open-Wi-Fi hint, the SSID
        // and the default password. The handshake manager is told to exit because no handshake
        // follows.
        if (SharedPreferencesUtil.getWifiConnectType(getApplicationContext()) == SharedPreferencesUtil.WIFI_CONNECT_TYPE_GO_SYSTEM) {
            String pk = getString(R.string.defult_pwd);
            String tipStart = "";
            if (Utility.isShowOpenWifiTips(getApplicationContext())) {
                tipStart = getString(R.string.connect_wifi_tips);
            }
            showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), tipStart, connectingSSID, pk), getString(R.string.cancel), getString(R.string.i_know));
            bConnecting = false;

            HandShakeManager.getInstance(this).setExitThread(true);
            return;
        }

        LogHelper.d(TAG, "93457954  itemClickListener() " + data.getName());
        // The device IP is reset to the default before joining; connectedOp later replaces it with
        // the guessed one.
        GlobalData.CAMERA_DEVICE.setIP(GlobalData.DEFAULTE_IP);
        if (isConneted(connectingSSID)) {
            // 已经连接了wifi
            openWifiBeforeConnect = true;
            connectedOp();
        } else {
            bConnecting = true;
            showWaitDialog(GlobalOem.oem.getStringId().dialog_connect_title(),
                    GlobalOem.oem.getStringId().dialog_connect_content());
            // The short delay lets the wait dialog appear before WifiUtils starts.
            handler.sendEmptyMessageDelayed(MSG_CONNECT, 200);
        }

    }


    /**
     * Grid taps are ignored; a connect starts only from btnConnect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The persistable variant only logs; it does not set isStateSaved.
        LogHelper.d(TAG, "onSaveInstanceState");
    }


    private LocationOpenTipsifrag mLocationOpenTipsifrag;
    private TipsCloseWififrag mTipsCloseWififrag;
    private GoSystemWififrag mGoSystemWififrag;
    private Wifipasswdinputfrag mWifi_passwdInput;




    /**
     * Derives the device address from the phone's own Wi-Fi address and stores both, with the
     * unquoted SSID, on GlobalData.CAMERA_DEVICE.
     */
    private void guessDeviceIP() {
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();


        String clientIp = Formatter.formatIpAddress(wifiinfo.getIpAddress());
        String gatewayIP = getGatewayIP(clientIp);
        // gatewayIP is converted and then only logged; it is not used for the device address.
        if (Utils.isConvertPersianNumbersToArabic(this)) {
            gatewayIP = DevUtil.convertPersianNumbersToArabic(gatewayIP);
        }

        // 设备 IP 取客户端 IP 所在网段的 .1
        String devIP = clientIp.substring(0, clientIp.lastIndexOf(46)) + ".1";
        GlobalData.CAMERA_DEVICE.ip = devIP;
        GlobalData.CAMERA_DEVICE.clientIP = clientIp;
        LogHelper.d(TAG, "取得IP：" + devIP + " gatewayIP " + gatewayIP);
        GlobalData.CAMERA_DEVICE.SSID = Utility.removeDoubleQuote(wifiinfo.getSSID());
    }

    /**
     * InetAddress parses a dotted literal without a DNS lookup, so this returns the same address
     * in text form. It returns null if the name cannot be resolved.
     */
    public String getGatewayIP(String current_ip) {
        try {
            return InetAddress.getByName(current_ip).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the int low byte first: 0x1701A8C0 gives 192.168.1.23.
     */
    public String getLocalIP() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    private void initWifiConnect() {
    }


    /**
     * Resets the device IP to its default. With a null waitforToConnectSSID it also ends the
     * attempt and closes the wait dialog.
     */
    protected void connectAP() {
        GlobalData.CAMERA_DEVICE.setIP(GlobalData.CAMERA_DEVICE.getDefaultIP());
        if (waitforToConnectSSID == null) {
            LogHelper.d(TAG, "connectAP waitforToConnectSSID is null");
            bConnecting = false;
            LogWriteFile.wConnect(TAG, "bConnecting = false connectAP() waitforToConnectSSID == null");
            closeWaitDialog();
            return;
        }
    }

    /**
     * Disconnects only when the current SSID is recognised as a camera network, so a home network
     * is left alone.
     */
    private void disconnectHiCam() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            String ssid = info.getSSID();
            if (Utility.isCameraWifi(ssid)) {
                disconnect();
            }
        }

    }

    private void syncState() {
    }

    /**
     * Runs one handshake round through HandShakeManager unless isHandShake is off or a round is
     * already running. Success saves the device and opens the preview; failure shows a no-camera
     * dialog and drops the Wi-Fi.
     */
    private void handShake() {
        if (isHandShake == false) {
            LogWriteFile.write(TAG, "不握手", "logHandShake.txt");
            return;
        }


        if (isHandShakeing == true) {
            // A second call during a round only shows the wait dialog again and does not start
            // another handshake.
            if (DashCamApp.isShowConnectDialog) {
                showWaitDialog(GlobalOem.oem.getStringId().dialog_connect_title(),
                        GlobalOem.oem.getStringId().dialog_connect_content());
            }
            return;
        }
        HandShakeManager.getInstance(this).setExitThread(false);
        if (DashCamApp.isShowConnectDialog) {
            showWaitDialog(GlobalOem.oem.getStringId().dialog_connect_title(),
                    GlobalOem.oem.getStringId().dialog_connect_content());
        }
        LogWriteFile.write(TAG, "开始握手", "logHandShake.txt");
        isHandShakeing = true;

        HandShakeManager.getInstance(this).handShake(new HandShakeManager.HandshakeCallback() {
            @Override
            public void onHandshakeCompleted(final int errorCode, String IP, String mSSID) {
                // Results that arrive while the activity is finishing are ignored entirely.
                if (isFinishing()) {
                    return;
                }
                // Read before the UI runnable is posted, because the flag is cleared at the end of
                // this callback, before the runnable runs.
                final boolean showConnectDialog = DashCamApp.isShowConnectDialog;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = getString(R.string.dialog_tips);
                        // Any positive code means success; the log records it as the protocol.
                        if (errorCode > 0) {// 连接成功
                            LogWriteFile.write(TAG, "连接成功 ssid " + mSSID + " 协议 " + errorCode + " ip " + IP, "logHandShake.txt");

                            // 连接成功，记录密码
                            if (localDevList.size() > 0) {
                                //做新设备的录入到LocalDevPwd
                                if (!LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext()).get(0).getName().equals(mSSID))
                                    LocalDevicePwdManager.getInstance().addPwd(mSSID, DeviceManagerActivity.this.getString(R.string.defult_pwd), DeviceManagerActivity.this.getApplicationContext());
                            } else {
                                // With no saved device, the SSID that answered is stored with the
                                // default password. With one saved, it is added only when its name
                                // differs from the first saved entry.
                                LocalDevicePwdManager.getInstance().addPwd(mSSID, DeviceManagerActivity.this.getString(R.string.defult_pwd), DeviceManagerActivity.this.getApplicationContext());
                            }


                            isHandShakeing = false;
                            handShakeCount = 0;

                            // 更新配置的 Wifi 列表
                            changeEmptyView();
                            setDeviceItemLayout(localDevList.get(0));
                            adapter.setList(localDevList);
                            gvDeviceList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // Removing first leaves exactly one pending preview request, however
                            // many rounds complete.
                            handler.removeMessages(MSG_GO_PREVIEW);
                            handler.sendEmptyMessage(MSG_GO_PREVIEW);
                        } else { // 连接失败


                            LogWriteFile.write(TAG, "logUrl.txt 连接失败 ssid " + mSSID + " error " + errorCode + " ip " + IP, "logHandShake.txt");
                            isHandShakeing = false;
                            handShakeCount = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure dialog and disconnect happen only while the wait
                                    // dialog is showing, so a round whose dialog was already
                                    // closed ends silently.
                                    if (mProgressdlg != null && mProgressdlg.isShowing()) {
                                        closeWaitDialog();
                                        if (!isStateSaved && showConnectDialog) {
                                            // 提示未检测到摄像头设备
                                            showDialog(title, getString(R.string.connect_fail_no_camera_detected), null, getString(R.string.ok), 22, null, null);
                                        }
                                        disconnect();
                                    }
                                }
                            });
                        }
                    }
                });

                // Cleared after each round, so later automatic handshakes run without the wait
                // dialog until connectedOp or the settings path sets it again.
                DashCamApp.isShowConnectDialog = false;
            }
        }, -1);

    }

    /**
     * Returns true here; a subclass can override it to keep saved fragment state.
     */
    protected boolean clearFragmentsTag() {
        return true;
    }


    /**
     * Asks WifiUtils to disconnect, then removes the saved network of the first device; both
     * results are only logged.
     */
    private void disconnect() {
        // 移除
        WifiUtils.withContext(DeviceManagerActivity.this).disconnect(new DisconnectionSuccessListener() {
            @Override
            public void success() {
                LogHelper.d("wifiUtils", "断开连接成功");
            }

            @Override
            public void failed(@NonNull DisconnectionErrorCode errorCode) {
                LogHelper.d("wifiUtils", "断开连接失败 " + errorCode);
            }
        });

        if (localDevList != null && localDevList.size() > 0) {

            WifiUtils.withContext(DeviceManagerActivity.this).remove(localDevList.get(0).getName(), new RemoveSuccessListener() {
                @Override
                public void success() {
                    LogHelper.d("wifiUtils", "删除WIFI信息成功");
                }

                @Override
                public void failed(@NonNull RemoveErrorCode errorCode) {
                    LogHelper.d("wifiUtils", "删除WIFI信息失败 " + errorCode);
                }
            });
        }
    }

    /**
     * Fetches banner slides for the stored product. Only the listed OEM package names load them,
     * and a network connection is required. While the phone is on camera Wi-Fi it disconnects and
     * tries again after 2 s.
     */
    private synchronized void loadSlides() {
        LogHelper.d("loadSlides 准备下载幻灯片");
        if (!GlobalOem.oem.getAppPackageName().contains("com.lorvivan.hicam")
                && !GlobalOem.oem.getAppPackageName().contains("com.xingchepaipai.hicam")
                && !GlobalOem.oem.getAppPackageName().contains("com.taldeza.dv")) {
            return;
        }
        if (Utils.isNetworkAvalible(this) == false) {
            ToastManager.displayToast(this.getApplicationContext(), getString(R.string.not_networrk));
            LogHelper.e(TAG, "loadSlides not error");
            return;
        }

        if (Utility.isCameraWifi(wifiManager.getConnectionInfo().getSSID())) {
            wifiManager.disconnect();
            LogHelper.e(TAG, "loadSlides dev connected ");
            handler.sendEmptyMessageDelayed(MSG_LOAD_SLIDES, 2000);
            return;
        }

        String pk = SharedPreferencesUtil.getLocalProduct(getApplicationContext());
        if (TextUtils.isEmpty(pk)) {
            pk = "general";
            LogHelper.d("loadSlides product 为空,暂时默认一个 general");
        }
        // Outside Chinese locales the language code is appended: product general with locale en is
        // requested as general_en.
        if (!Utils.isZh(getApplicationContext())) {
            pk = pk + "_" + getResources().getConfiguration().locale.getLanguage().substring(0, 2);
        }

        LogHelper.d("7654123 loadSlides 开始下载幻灯片..." + pk);

        HashMap<String, Object> map = new HashMap<>();
        map.put("device", pk);

        HttpRxObserver observer = new HttpRxObserver() {
            @Override
            protected void onStart(Disposable d) {

            }

            @Override
            protected void onError(ApiException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // A failed request is retried every 3 s only while no slides are cached;
                        // with a cache, the old banner stays.
                        if (TextUtils.isEmpty(SharedPreferencesUtil.getSlidesCache(getApplicationContext()))) {
                            handler.sendEmptyMessageDelayed(MSG_LOAD_SLIDES, 3000);
                        }
                        LogHelper.e(TAG, "loadSlides ApiException e " + e.toString().toLowerCase());
                    }
                });
            }

            @Override
            protected void onSuccess(Object result) {
                LogHelper.d(TAG, "loadSlides banner onSuccess response:" + result.toString());
                Log.d("", "onSuccess response:" + result.toString());
                String lastSlides = SharedPreferencesUtil.getSlidesCache(getApplicationContext());
                // An unchanged response skips parsing and redraw.
                if (!TextUtils.isEmpty(lastSlides) && lastSlides.equals(result.toString())) {
                    LogHelper.d(TAG, "7654123 与上次一样，不需要刷新");
                    return;
                }
                responseToList(result);
                // The response is cached and the banner redrawn only when slides were parsed and a
                // device is shown.
                if (imgs.size() > 0 && localDevList.size() > 0) {
                    SharedPreferencesUtil.setSlidesCache(getApplicationContext(), result.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.d("banner bannerAdapter.updateData(imgs)" + imgs.size());
                            if (bannerAdapter != null) {
                                bannerAdapter.notifyDataSetChanged();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                }
            }
        };


        // 请求与界面生命周期绑定，界面暂停时取消
        HttpRxObservable.getObservable(ApiUtils.getApi()
                .getSlides(map), DeviceManagerActivity.this, ActivityEvent.PAUSE)
                .subscribe(observer);

    }

    List<DataBean> imgs = new ArrayList<>();

    /**
     * Rebuilds the shared imgs list from JSON of the form {"slides":[{"url","title","type"},...]}.
     * Entries parsed before a JSON error are kept. The OEM's built-in pages are used when nothing
     * was parsed, including for an empty string.
     */
    private void responseToList(Object result) {
        imgs.clear();
        if (result != null && !result.equals("")) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result.toString());

                JSONArray jsonArray = jsonObject.getJSONArray("slides");
                //获取JSONArray中的值
                for (int i = 0; i < jsonArray.length(); i++) {
                    //json数组中的值是也是一个json对象
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    String url = jsonobject.getString("url");
                    String title = jsonobject.getString("title");
                    int type = jsonobject.getInt("type");

                    DataBean dataBean = new DataBean(url, title, type);
                    imgs.add(dataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogHelper.e(TAG, " 解析幻灯片失败 " + result);
            }
        }

        if (imgs.size() <= 0) {
            imgs.addAll(GlobalOem.oem.getBannerPage(this));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The page count comes from imgs, the same list that the banner adapter shows.
     */
    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.onPageChanged(imgs.size(), position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    BannerImageAdapter bannerAdapter;
    CircleIndicator indicator;

    /**
     * Reloads imgs from the cached slides and attaches a fresh adapter and indicator to the given
     * banner. Page changes come back to this activity through onPageSelected.
     */
    private void initBanner(Banner banner) {
        LogHelper.d(TAG, "7654123 initBanner()");

        String slidesCache = SharedPreferencesUtil.getSlidesCache(getApplicationContext());
        responseToList(slidesCache);
        LogHelper.d(TAG, "7654123 上一次加载的图片 " + slidesCache);
        if (indicator != null) {
            indicator.onPageChanged(imgs.size(), 0);
        }

        //-----------------设置适配器-------------------
        bannerAdapter = new BannerImageAdapter(imgs, this);
        banner.setAdapter(bannerAdapter);
        //-----------------设置指示器-------------------
        banner.setIndicator(new CircleIndicator(this));


        //-----------------设置点击事件------------------
        banner.setOnBannerListener((data, position) -> {
        });

        banner.addOnPageChangeListener(this);
    }

    /**
     * Binds the single device card that sits in the activity layout, not in the grid. It returns
     * quietly when the layout has no card or no device is given.
     */
    private void setDeviceItemLayout(DevInfo data) {
        if (data == null) {
            return;
        }
        TextView tvWifiName = (TextView) findViewById(R.id.tvWifiName);
        if (tvWifiName == null) return;
        SharedPreferencesUtil.getLocalDevPackageName(getApplicationContext());

        TextView openWifiTips = (TextView) findViewById(R.id.openWifiTips);
        if (Utility.isShowOpenWifiTips(getApplicationContext())) {
            openWifiTips.setVisibility(View.VISIBLE);
        } else {
            openWifiTips.setVisibility(View.GONE);
        }
        ImageView ivCameraIcon = (ImageView) findViewById(R.id.ivCameraIcon);
        TextView connectState = (TextView) findViewById(R.id.connectState);
        ImageView ivDeviceMore = (ImageView) findViewById(R.id.device_more);
        ImageView ivConnectState = (ImageView) findViewById(R.id.ivConnectState);

        // The found indicator is kept in a field so onPageSelected and initBanner can update it.
        indicator = findViewById(R.id.indicator);
        if (indicator != null) {
            indicator.getIndicatorConfig().setNormalColor(R.color.gray_text);
            indicator.getIndicatorConfig().setSelectedColor(R.color.main_color);
        }
        initBanner(findViewById(R.id.banner));

        String title = data.getName().replace("\"", "");
        tvWifiName.setText(title);

        boolean connected = isConneted(data.getName());
        connectState.setText(connected ? R.string.connected : R.string.un_connect);

        IDrawableId drawableId = GlobalOem.oem.getDrawableId();
        ivConnectState.setImageResource(connected ? drawableId.camera_icon_connect() : drawableId.camera_icon_unconnect());
        if (btnConnect instanceof Button) {
            ((Button) btnConnect).setText(connected ? GlobalOem.oem.getStringId().btn_connected() : GlobalOem.oem.getStringId().btn_un_connect());
        }

        // The card's more button opens the same delete menu as the grid cells, targeting this
        // device.
        ivDeviceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delSSID = data.getName();
                showMenu(v);

            }
        });

    }

    /**
     * Ends the connect attempt and closes the wait dialog before handing over to connectedOp.
     */
    private void connectedProcess() {
        LogHelper.d(TAG, "连接成功 准备跳转");
        LogHelper.d(TAG, "93457954 连接成功 ");
        bConnecting = false;
        LogWriteFile.wConnect(TAG, "bConnecting = false 准备跳转");
        closeWaitDialog();
        connectedOp();
    }

    /**
     * The dialog is built once and shown again on later calls. Its title and message stay fixed
     * until closeWaitDialog clears it. It cannot be canceled, and its back key goes to the empty
     * onBackPressed.
     */
    private void showWaitDialog(int title, int msg) {
        if (mProgressdlg == null) {
            ProgressDialog.Builder builder = new ProgressDialog.Builder(this);
            builder.setTitle(getString(title));
            builder.setMessage(getString(msg));
            mProgressdlg = builder.create();

            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        LogHelper.d(TAG, "KeyEvent.KEYCODE_BACK" + 4);
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * Also ends any connect attempt, so every path that closes the dialog clears bConnecting, even
     * while the activity is finishing.
     */
    private void closeWaitDialog() {
        bConnecting = false;
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    private long lastBackPressedTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // A second back press within 2 s quits. For example, presses at 10.0 s and 11.5 s
            // quit; presses at 10.0 s and 12.5 s only show the toast again.
            if (currentTime - lastBackPressedTime < 2000) {
                //退出
                backListener();
            } else {
                ToastManager.displayToastShort(this, getString(R.string.press_again_quit));
                lastBackPressedTime = currentTime;
            }
            return true; // 拦截原始的返回按键事件
        }
        return super.onKeyDown(keyCode, event);
    }

    //按两次返回键退出程序
    private void backListener() {

        // Below API 30 the download cache is cleared first. Then camera Wi-Fi is dropped unless
        // the OEM connects to it by default, all activities are closed, and the foreground service
        // is told to exit and stopped.
        if (Build.VERSION.SDK_INT < 30) {
            // 清除掉 Download 目录的文件
            FileListManager.clearDownloadCache();
        }
        if (!GlobalOem.oem.getAppConfiguration().isDefultAutoConnectWifi()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && Utility.isCameraWifi(wifiInfo.getSSID())) {
                disconnect();
            }
        }
        DashCamApp.isKillExit = true;
        // Sets the kill flag before closing every tracked activity; onResume clears it if the app
        // comes back.
        ActivityManager.getActivityManager().removeAll();
        LogHelper.d(TAG, "退出前台服务");
        sendBroadcast(new Intent("action.exit.service"));
        stopService(new Intent(DeviceManagerActivity.this, MessageService.class));
        SharedPreferencesUtil.setLastExitAppTime(getApplicationContext(), System.currentTimeMillis());
        LogHelper.d(TAG, "9345985 finish()2");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.d(TAG, "退出了设备管理界面 onDestroy()");
        // Unbinds only when this activity bound MessageService.
        if (isBound) {
            unbindService(serviceConnection);  // 解绑服务
            isBound = false;                   // 更新绑定状态
        }
        closeWaitDialog();
    }

    // 显示页面提示去连接设备
    private void showGoSystemSettingDialog(String text, String CENCEL, String ok) {
        // The dialog is shown only while this activity is in the foreground and resumed; otherwise
        // the tip is skipped without notice.
        if (Utils.isForeground(DeviceManagerActivity.this, this.getClass().getName()) && isOnResume == true) {
            LogHelper.d(TAG, "onSaveInstanceState showGoSystemSettingDialog");
            mGoSystemWififrag = GoSystemWififrag.newInstance(text,
                    CENCEL, ok);
            mGoSystemWififrag.setHandler(handler);
            mGoSystemWififrag.show(getFragmentManager(), null);
        }

    }

    /**
     * 跳转到定位服务设置界面
     */
    private void getOpenLoactaionServer() {
        // Opens location settings in a new task and falls back to general settings when no
        // activity handles that screen.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //  跳转到系统设置界面
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                startActivity(intent);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void checkUpgrade() {
    }
}
