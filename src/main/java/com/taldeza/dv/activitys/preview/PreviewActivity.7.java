package com.taldeza.dv.activitys.preview;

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
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;
import java.util.List;

public class PreviewActivity extends CheckPermissionActivity {
    private static final String TAG = "PreviewActivity";
    private final static int MSG_RTC_TIME = 90;
    private final MsgHandler handler;

    private FrameLayout video_view_layout;
    private FrameLayout video_view_layout_bottom;
    private FrameLayout video_view_layout_frag;
    private RelativeLayout layoutFragLand;
    private RelativeLayout layoutFragPort;
    private RelativeLayout layoutEmrRecording;
    private View spaceMain;
    private ImageView ivCommand;
    private ImageView imgGpsViewToggle;
    private boolean isRegister;
    private boolean connectingExit;
    private String mCamChnl;
    private DashboardView dashboardView;
    private MyMapView mapView;
    private DisplayMetrics mPortraitDM;
    private IjkVideoView mVideoView;
    private TextView tvPrompt;
    private ProgressBar mProgressBar;
    private int currentOrientation;

    private WifiManager manager;
    private View blackView;
    private Button btnGetRtcTime;

    boolean isDisplayedEMC;

    private void promptSaved(int resId) {
        // The emergency-recording prompt is shown only once per activity. Later calls with it are
        // ignored, while other prompts always show.
        if (resId == R.string.emr_recording) {
            if (isDisplayedEMC) {
                return;
            }
            isDisplayedEMC = true;
        }
        // Any pending hide message is cancelled first, so each new prompt gets the full one-second
        // display.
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
        // The fvDvr device never shows SD prompts here.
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
        // Only device types 2 and 4 have EMMC storage prompts; all others return with no change.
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
        // An all-zero BSSID is reported when there is no real association, so it is treated as not
        // connected.
        if (currentInfo.getBSSID().equals("00:00:00:00:00:00")) {
            LogHelper.e(TAG, "getBSSID().equals(\"00:00:00:00:00:00\")");
            LogWriteFile.wTest(TAG, "getBSSID().equals(\"00:00:00:00:00:00\")");
            return false;
        }
        // Anything short of a completed supplicant handshake counts as not connected.
        if (!currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            LogHelper.e(TAG, "not SupplicantState.COMPLETED");
            LogWriteFile.wTest(TAG, "not SupplicantState.COMPLETED");
            return false;
        }
        // The SSID reported by Android is wrapped in quotes, which are stripped before comparing
        // it to stored names.
        String currentSSID = currentInfo.getSSID().replace("\"", "");
        // Outside auto-test mode, the connection must match the first locally saved device by
        // name. In auto-test mode, any SSID that counts as camera WiFi is accepted.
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

    public int getStatusBarHeight() {
        int result = 0;
        // Returns 0 when the platform has no status_bar_height dimension.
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
        int[] size;
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol() != null) {
            size = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getProviewSize();
        } else {
            // Fallback size when no device protocol is present, in the same four-value layout the
            // protocol returns.
            size = new int[]{640, 480, 640, 480};
        }

        // With a null configuration, the current resources configuration is used.
        Configuration conf = configuration == null ? getResources().getConfiguration() : configuration;
        LogHelper.d(TAG, conf.toString());
        ViewGroup.LayoutParams lp = video_view_layout.getLayoutParams();
        ViewGroup.LayoutParams lp2 = video_view_layout_frag.getLayoutParams();
        ViewGroup.LayoutParams lp3 = video_view_layout_bottom.getLayoutParams();
        // In landscape the three video layers fill the parent and the map and spacer are hidden.
        // Portrait sizes all three layers to the same computed width and height.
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
            // The metrics are read only once and then reused, so later passes keep the first
            // measured screen size.
            if (null == mPortraitDM) {
                mPortraitDM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
            }
            int screenWidth = mPortraitDM.widthPixels;
            int screenHeight = mPortraitDM.heightPixels;
            // 屏幕尺寸仍是横屏时，宽高互换
            if (screenWidth > screenHeight) {
                int statusBarHeight = getStatusBarHeight();
                int newWidth = screenHeight + statusBarHeight;
                screenHeight = screenWidth;
                screenWidth = newWidth;
            }
            Log.e(TAG, "resizeSurfaceView: screenWidth" + screenWidth);
            Log.e(TAG, "resizeSurfaceView: screenHeight" + screenHeight);

            lp.width = screenWidth;
            // First estimate of the portrait height, using the protocol's preview size, where
            // size[0]/size[1] scales the width. With the default {640, 480, ...} and a 1080 px
            // wide screen this gives 1080 * 640 / 480 = 1440.
            lp.height = (int) (size[0] * screenWidth * 1.0f / size[1]);

            lp2.width = lp.width;
            lp2.height = lp.height;
            lp3.width = lp.width;
            lp3.height = lp.height;
            spaceMain.setVisibility(View.VISIBLE);

            // Elements 2 and 3 are the video width and height. A value of -1 means the size is
            // taken from the player instead.
            int videoWidth = size[2], videoHeight = size[3];
            if (videoHeight == -1) {
                videoHeight = mVideoView.getmVideoHeight();
            }
            if (videoWidth == -1) {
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
                    // The ADAS canvas size is persisted as well as applied to the overlay, so it
                    // survives beyond this view.
                    SharedPreferencesUtil.setAdasCanvasWidth(getApplicationContext(), mVideoWidth);
                    SharedPreferencesUtil.setAdasCanvasHeight(getApplicationContext(), mVideoHeight);
                }
            }

            // When a positive video size is known, it replaces the earlier estimate with the true
            // aspect ratio. For example, 1920x1080 video on a 1080 px wide screen gives a height
            // of 1080 * 1080 / 1920 = 607. A zero or unknown size keeps the estimate.
            if (videoWidth > 0 && videoHeight > 0) {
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

    private synchronized void initAndStartPlayer(String RtspURL) {
        // If back was pressed while connecting, the activity returns result 1 to the device
        // manager, clears the stack above it, and closes instead of starting playback.
        if (connectingExit) {
            LogWriteFile.e(TAG, "2222 点了返回键，退出");
            setResult(1, null);
            goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            return;
        }
        // An empty URL falls back to the RTSP URL of the current camera channel.
        if (TextUtils.isEmpty(RtspURL)) {
            LogWriteFile.e(TAG, "1578 RtspURL " + RtspURL);
            RtspURL = GlobalData.CAMERA_DEVICE.getVideoRtspURL(mCamChnl);
        }
        if (!isConnectDev()) {
            LogWriteFile.e(TAG, "!isConnectDev() return");
            return;
        }
        // No playback sync is allowed until registration has succeeded.
        if (!isRegister) {
            LogWriteFile.e(TAG, "1578 isRegister没有成功注册之前不允许同步");
            return;
        }
    }

    private void findLocalViews() {
        // The test controls are only looked up in auto-test mode. In other modes those fields stay
        // null.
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
        // The record icon fades between fully opaque and transparent every 500 ms, reversing and
        // repeating without end.
        imgAnimation = new AlphaAnimation(1f, 0.0f);
        imgAnimation.setDuration(500);
        imgAnimation.setRepeatCount(Animation.INFINITE);
        imgAnimation.setRepeatMode(Animation.REVERSE);
        mVideoImg.setAnimation(imgAnimation);
        RelativeLayout back = findViewById(R.id.title_back);
        // Layouts use either title_back or backLayout as the back button, so the second is tried
        // when the first is missing.
        if (null == back) {
            back = findViewById(R.id.backLayout);
        }
        redDot = findViewById(R.id.redDot);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.wTest(TAG, "预览页面按了左上角返回");
                // On non-car devices in landscape, the back button does nothing.
                if (Utils.isCarDevice() || (currentOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
                    exitActivity();
                }
            }
        });
        // The clock is shown only for HimDvr devices that are not EMMC cameras.
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")
                && !SharedPreferencesUtil.isEmmcCamera(this)) {
            TextClock tv_time = findViewById(R.id.tv_time);
            tv_time.setVisibility(View.VISIBLE);
        }
    }

    private boolean isGetRtcTime;
    private String lastRtcTime;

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

    private void getRtcTime() {
        LogHelper.d(TAG, "rtc getRtcTime()");
        // Acts as a simple busy guard. A request already in flight (flag false) makes further
        // calls return at once, until the worker thread sets the flag again.
        if (!isGetRtcTime) {
            LogHelper.d(TAG, "rtc isGetRtcTime = false");
            return;
        }
        // Once the device has answered "Not Supported", the RTC row is hidden and the pending
        // MSG_RTC_TIME poll is dropped. The request below is still sent once more.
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
                        // Version package names starting with "him" read a 20-character value
                        // after "Beep="; every other device reads 8 characters.
                        if (!GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("him")) {
                            end = start + 8;
                        } else {
                            end = start + 20;
                        }
                        // Keeps the substring only when the Beep value is fully inside the reply,
                        // with at least one character after it. Otherwise the whole reply body is
                        // shown unchanged. For example, with a 30-character reply and "Beep=" at
                        // index 0, start is 5. An 8-character value ends at 13 and is cut out,
                        // while a 20-character value would end at 25 and also fits.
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
                        // The time turns green only when it differs from the previous reading,
                        // meaning the clock is advancing. The first reading, and any reading equal
                        // to the last one, turns red.
                        if (null != lastRtcTime && !lastRtcTime.equals(finalResult2)) {
                            testRtcTime.setTextColor(Color.GREEN);
                        } else {
                            testRtcTime.setTextColor(Color.RED);
                        }
                        lastRtcTime = finalResult2;
                    }
                });
                // This flag is set from the worker thread and re-arms getRtcTime. It is set after
                // the UI update has been posted, not after it has run, so a new request can start
                // before the text is shown.
                isGetRtcTime = true;
            }
        }).start();
    }

    private Button sendTestCmd;
    private Button goDebugModel;
    private Button btnEmrBegin;
    private ImageView imgFullScreen;
    private ImageView imgFullScreenLand;
    private TextView currentCamera;
    private TextView mWifiSpeed;
    private SVDrawRectangleEeasytech mSVDraw;
    private ImageView mVideoImg;
    private Animation imgAnimation;
    private TextView mTextEmrRecording;
    private TextView mRec;
    private ImageView lockImg;
    private Cicle redDot;
    private TextView test1;
    private TextView test2;
    private TextView test3;
    private TextView testrtc;

    private LinearLayout rtcTimeLayout;
    private TextView testRtcTime;

}
