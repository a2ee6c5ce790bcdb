package com.taldeza.dv.activitys.test;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.test.adapter.DividerItemDecoration;
import com.taldeza.dv.activitys.test.adapter.TestAdapter;
import com.taldeza.dv.activitys.test.bean.TestItem;
import com.taldeza.dv.activitys.test.device.EeasytechDvrImp;
import com.taldeza.dv.activitys.test.device.HiDvrImp;
import com.taldeza.dv.activitys.test.iface.IItemClick;
import com.taldeza.dv.activitys.test.iface.IResult;
import com.taldeza.dv.activitys.test.iface.ITest;
import com.taldeza.dv.activitys.test.manager.TestManager;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;
import java.util.List;

public class TestActivity extends CheckPermissionActivity {
    private ITestItem iTestItem;
    private TextView test1, test2, test3, testrtc;
    private RecyclerView testRecyclerView;
    private TestAdapter testAdapter;
    private String TestVidoPath = null;

    /**
     * Returns true only when the phone is fully associated with a network whose name is recognised
     * as a camera network; every failing check is logged to both the console log and the test log
     * file.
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
        // An all-zero BSSID is reported when there is no real association, so a non-empty BSSID
        // alone does not prove a connection.
        if (currentInfo.getBSSID().equals("00:00:00:00:00:00")) {
            LogHelper.e("PreviewActivity", "getBSSID().equals(\"00:00:00:00:00:00\")");
            LogWriteFile.wTest("PreviewActivity", "getBSSID().equals(\"00:00:00:00:00:00\")");
            return false;
        }
        // Only a fully completed supplicant handshake counts as connected; associating or
        // authenticating states are rejected.
        if (!currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            LogHelper.e("PreviewActivity", "not SupplicantState.COMPLETED");
            LogWriteFile.wTest("PreviewActivity", "not SupplicantState.COMPLETED");
            return false;
        }

        // The reported SSID is wrapped in double quotes, which must be stripped before matching it
        // against camera network names.
        if (!Utility.isCameraWifi(currentInfo.getSSID().replace("\"", ""))) {
            LogHelper.e("PreviewActivity", "not CameraWifi " + currentInfo.getSSID());
            LogWriteFile.wTest("PreviewActivity", "not CameraWifi " + currentInfo.getSSID());
            return false;
        }

        // 正常 Wifi
        LogHelper.d("PreviewActivity", "check wifi success !");
        return true;
    }

    private DisplayMetrics mPortraitDM;
    private int currentOrientation;

    private void resizeSurfaceView(Configuration newConfig) {

        int[] mVideoData = null;
        // Without a device protocol there is no preview size, so a 640x480 layout is assumed for
        // both the aspect slots and the video slots.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol() == null) {
            mVideoData = new int[]{640, 480, 640, 480};
        } else {
            mVideoData = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getProviewSize();
        }
        // A null configuration means the caller wants a resize for the current state, as opposed
        // to a configuration change callback.
        if (newConfig == null)
            newConfig = this.getResources().getConfiguration();
        LogHelper.d("PreviewActivity", newConfig.toString());

        ViewGroup.LayoutParams layoutParams = video_view_layout.getLayoutParams();
        ViewGroup.LayoutParams pLayoutParams = video_view_layout_frag.getLayoutParams();
        ViewGroup.LayoutParams bLayoutParams = video_view_layout_bottom.getLayoutParams();

        // Landscape lets the video fill the parent and returns early; the two overlay layouts get
        // their existing params back unchanged, keeping whatever portrait size they last had.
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
            return;
        } else {
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;

            // Portrait metrics are captured once and reused, so a later call made while the window
            // is landscape still sizes the view from portrait width and height.
            if (mPortraitDM == null) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int screenWidth = mPortraitDM.widthPixels;
            int screenHeight = mPortraitDM.heightPixels;

            Log.e("PreviewActivity", "resizeSurfaceView: screenWidth" + screenWidth);
            Log.e("PreviewActivity", "resizeSurfaceView: screenHeight" + screenHeight);

            layoutParams.width = screenWidth;

            // Placeholder height from the configured preview size, taken as height = width * [0] /
            // [1]; with the 640x480 default a 1080 px wide screen gives 1080 * 640 / 480 = 1440
            // px, replaced below once real video dimensions are known.
            layoutParams.height = (int) (screenWidth * mVideoData[0] * 1.0f / mVideoData[1]);
            pLayoutParams.width = layoutParams.width;
            pLayoutParams.height = layoutParams.height;
            bLayoutParams.width = layoutParams.width;
            bLayoutParams.height = layoutParams.height;
            int videoHeight = mVideoData[3];
            int videoWidth = mVideoData[2];
            // A value of -1 in the protocol size means the stream size is not fixed, so the size
            // reported by the running player is used instead; if the player has not decoded a
            // frame yet, the check below keeps the placeholder height.
            if (videoHeight == -1)
                videoHeight = mVideoView.getmVideoHeight();
            if (videoWidth == -1)
                videoWidth = mVideoView.getmVideoWidth();
            LogHelper.d("viewsize", "从播放器获取视频大小，videoHeight " + videoHeight + " videoWidth " + videoWidth);
            //固定预览宽度，按视频宽高比计算预览窗口的高度
            if (videoWidth > 0 && videoHeight > 0) {
                // Width stays fixed to the screen and height follows the video aspect ratio; for a
                // 1280x720 stream on a 1080 px screen this gives 1080 * 720 / 1280 = 607 px. The
                // float factor keeps the division from truncating before the multiply.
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

    /**
     * Synchronized so overlapping start requests run the checks one at a time. Checks run in
     * order: a pending exit finishes the screen first, an empty URL falls back to the device RTSP
     * URL for the current channel, then the Wi-Fi and registration checks must both pass.
     */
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

    private FrameLayout video_view_layout;
    private FrameLayout video_view_layout_frag;
    private FrameLayout video_view_layout_bottom;

    private void findLocalViews() {
        // Test controls are looked up and wired only when the auto-test toggle is on; when it is
        // off those fields stay null.
        if (Confecting.isAutoTestToggle) {
            test1 = findViewById(R.id.test1);
            test2 = findViewById(R.id.test2);
            test3 = findViewById(R.id.test3);
            testrtc = findViewById(R.id.testrtc);
            sendTestCmd = findViewById(R.id.sendTestCmd);
            goDebugModel = findViewById(R.id.goDebugModel);

            String currentdevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
            // A switch on a String throws if the current device name is null, so the protocol must
            // report a device name here.
            switch (currentdevice) {
                case "HiDvr":
                    test2.setVisibility(View.VISIBLE);
                    break;
                case "fvDvr":
                    testrtc.setVisibility(View.VISIBLE);
                    sendTestCmd.setVisibility(View.VISIBLE);
                    break;
            }

            // The RTC test button is wired for these three device types, but testRtc only has a
            // branch for two of them, so a press on the third updates the label and sends nothing.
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

                // The settings icon opens the debug preferences and closes this screen, while the
                // debug button above keeps this screen on the back stack.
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
        // The recording icon blinks by fading from opaque to transparent over 500 ms and
        // reversing, repeating indefinitely.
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
                // The top-left back action is ignored while landscape, so it only leaves the
                // screen from portrait.
                if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    exitActivity();
                }
            }
        });

        TextView currentSSID = findViewById(R.id.title_content);
        currentSSID.setText(GlobalData.CAMERA_DEVICE.SSID);

        // The clock overlay is shown only for this device type when it is not an eMMC camera.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
            if (!SharedPreferencesUtil.isEmmcCamera(this)) {
                TextClock time = findViewById(R.id.tv_time);
                time.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Test mode is started before the implementation is picked, and the refresh callback is
     * registered before start is called so the first refresh is not missed.
     */
    private void initTestView() {

        //启动测试
        TestManager.getInstence(this).starTestModel();

        //区分测试的设备类型
        if (SharedPreferencesUtil.getAutoTestModel(this) != 3) {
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
                // The manager is fetched with a null context here, which relies on the instance
                // already created with this activity above.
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
                // Type 0 carries a new item list for the adapter; type 1 asks to play the current
                // item's recorded file from the device. Both come from a background thread, so UI
                // work is posted to the main thread.
                if (type == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testAdapter.setData(itemList);
                        }
                    });
                } else if (type == 1) {
                    TestVidoPath = "http://192.168.0.1/" + TestManager.getInstence(null).getCurrentItem().getDialogContext();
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
                // Playback is stopped and the stored test path cleared before formatting so the
                // player is not reading a file the format removes.
                stopIjkPlayer();
                TestVidoPath = null;
                TestManager.getInstence(null).formatTf(new IResult() {
                    @Override
                    public void result(boolean isSuccess, final int cmd, String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Result code 3 means another test item is still running and
                                // formatting was not done.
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

    private String lastRtcTime;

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

    private LinearLayout rtcTimeLayout;
    private TextView testRtcTime;
    private Button btnGetRtcTime;
    /**
     * Guards against sending overlapping RTC time requests.
     */
    private boolean isGetRtcTime = false;//防止时间取多了

    private void getRtcTime() {
        LogHelper.d("PreviewActivity", "rtc getRtcTime()");
        // The flag blocks a second request while one is still in flight; it is cleared here and
        // set again only by the worker thread after its result has been posted.
        if (isGetRtcTime == false) {
            LogHelper.d("PreviewActivity", "rtc isGetRtcTime = false");
            return;
        }
        // Once the device has answered that RTC is unsupported, the time row is hidden and pending
        // message 90 is dropped so polling stops.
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

    private void getRtcTimeMstar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = null;
                result = HttpProxy.doHttpGetForContent("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Beep");
                String data = "";
                // The worker thread reads statusCode without a null check, so HttpProxy must
                // always return a result object.
                if (result.statusCode == 200) {
                    LogHelper.d("PreviewActivity", "rtc成功 " + result.content);
                    data = result.content;
                    String targetString = "Beep=";
                    if (data.contains(targetString)) {
                        // The time value follows the "Beep=" key; the slice length depends on
                        // whether the firmware package name starts with "him" (20 characters) or
                        // not (8).
                        int startIndex = data.indexOf(targetString) + targetString.length();
                        int endIndex = 0;
                        if (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("him")) {
                            endIndex = startIndex + 20;
                        } else {
                            endIndex = startIndex + 8;
                        }
                        // If the slice would run to or past the last character, the whole response
                        // body is shown instead of a partial value.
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

                        // Green means the time changed since the previous read, so the clock is
                        // running; red means it matched or is the first reading.
                        if (lastRtcTime != null && !lastRtcTime.equals(finalResult)) {
                            testRtcTime.setTextColor(Color.GREEN);
                        } else {
                            testRtcTime.setTextColor(Color.RED);
                        }
                        lastRtcTime = finalResult;
                    }
                });
                // Set from the worker thread, so the next request may start before the UI update
                // above has run.
                isGetRtcTime = true;

            }
        }).start();
    }

    private View blackView;        //蒙层视图

    //全屏预览界面视图初始化
    private ImageView imgFullScreen;
    private ImageView imgFullScreenLand;
    private ImageView imgGpsViewToggle; //地图gap显示切换
    private DashboardView dashboardView; //显示时速仪表盘
    private MyMapView mapView;
    private TextView currentCamera;

    //只在视频播放的时候显示的图标
    private ImageView mVideoImg;
    private ImageView lockImg;

    private TextView mRec;
    private Animation imgAnimation;
    private RelativeLayout layoutFragLand;
    private RelativeLayout layoutFragPort;
    private RelativeLayout layoutEmrRecording;
    private ProgressBar mProgressBar;
    private TextView mTextEmrRecording;

    private Cicle redDot;
    private TextView mWifiSpeed;
    private TextView tvPrompt;
    private Button sendTestCmd;
    private Button goDebugModel;

    private final MsgHandler handler;

    private boolean isRegister;

    private String mCamChnl;

    private WifiManager manager;
    private boolean connectingExit;
    private IjkVideoView mVideoView;

}
