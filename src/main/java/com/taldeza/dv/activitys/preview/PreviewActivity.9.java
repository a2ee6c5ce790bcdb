package com.taldeza.dv.activitys.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.TestConst;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewActivity extends CheckPermissionActivity {

    private SoundPool mSoundPool; 
    Map<String, Integer> poolMap;

    private boolean isShowOverlay = false; //是否要显示控制栏
    private int currentOrientation;

    private TextView currentCamera;

    private View imgCameraToggle;
    private View imgCameraToggleLand;
    private TextView tvCameraToggle;
    //底部模块
    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutCommandBar;
    private ImageView ivBatteryCapacity;
    private ImageView ivWifiSignal;
    private ImageView ivSettings;
    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private TextView  sensorNumTxt;
    private TextView  sensorIdTxt;
    private ImageView imgFullScreenLand;
    private RelativeLayout layoutFragLand;
    private RelativeLayout layoutFragPort;
    private FrameLayout video_view_layout_bottom;
    private FrameLayout video_view_layout_frag;
    private TextView tvStorageAvailable;
    private ProgressBar pbStorgeUsageVolume;
    private RelativeLayout layoutSdInfo;
    private RelativeLayout layoutEmmcInfo;
    private Animation imgAnimation;
    private ImageView mVideoImg;
    private TextView mRec;
    private DisplayMetrics mPortraitDM;
    private ImageView lockImg;
    private TextView emmcTvStorageAvailable;
    private ProgressBar emmcPbStorgeUsageVolume;


    //顶部按钮
    private PopupWindow mWindow;

    private TextView mWifiSpeed;
    private long lastWifiSpeed;
    private DecimalFormat showFloatFormat;
    private int mCamId = 0;

    /**
     * Copies every byte between position and limit, and leaves the buffer's position at its limit.
     * If nothing remains, it returns an empty array.
     */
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
        // clear() sets the position to 0 and the limit to the capacity, so the buffer can be
        // refilled from the start.
        buffer.clear();
        // The returned array is newly allocated, so all its entries are zero; it holds none of the
        // bytes that were read.
        results = new byte[buffer.capacity()];
        return results;
    }

    /**
     * Binds the shared view fields to whichever fragment layout is passed in. It runs again for
     * each orientation, so the fields always point into the layout that is currently shown.
     */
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
        // In landscape the list runs vertically, and in portrait it runs horizontally.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            liManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The display metrics are captured only once, on the first landscape pass, and are
            // then kept even after later rotations.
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

    private void updateInfoBar() {
        // The camera toggle appears when the device reports more than one RTSP stream, or when the
        // test flag fakes a second camera.
        if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size()>1 || TestConst.IMITATE_DOUBLE_CAMERA) { //多摄使能并且多摄连接上
            LogWriteFile.write("PreviewActivity", "显示切换图标", "doubleCamera.txt");
            if(imgCameraToggle!=null) imgCameraToggle.setVisibility(View.VISIBLE);
            if(tvCameraToggle!=null) tvCameraToggle.setVisibility(View.VISIBLE);
            // imgCameraToggleLand is used without a null check here, so it must already be bound
            // before this runs.
            if(Utils.isPadOrLand(this.getApplicationContext())) {
                imgCameraToggleLand.setVisibility(View.VISIBLE);
            }else {
                imgCameraToggleLand.setVisibility(View.GONE);
            }
            sensorNumTxt.setText(getResources().getString(R.string.shuang_sensor));
            sensorIdTxt.setVisibility(View.VISIBLE);
            currentCamera.setVisibility(View.VISIBLE);
            LogHelper.d("PreviewActivity","mCamId "+mCamId);
            // This bounds check keeps a stale mCamId from indexing past the stream list, for
            // example after the device drops to a single stream.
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
        // A null workState leaves the recording and lock icons exactly as they were.
        if(GlobalData.CAMERA_DEVICE.workState!=null) {
            switch (GlobalData.CAMERA_DEVICE.workState) {
                // Emergency recording is the only state that shows the lock icon and prompts the
                // user.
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
                    // Clearing the animation stops the blinking before the recording icon is
                    // hidden.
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
            boolean charging = GlobalData.CAMERA_DEVICE.batteryInfo.bCharging;
            if (charging) {
                ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
                // This cast relies on animation_charging being an animation-list drawable.
                AnimationDrawable background = (AnimationDrawable) ivBatteryCapacity.getDrawable();
                background.start();
            }
            else{
                boolean externalPower = GlobalData.CAMERA_DEVICE.batteryInfo.bAC;
                if(externalPower){
                    // On external power without charging, the full-battery icon is shown
                    // regardless of the capacity value.
                    ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
                }
                else{
                    ivBatteryCapacity.setImageResource(R.drawable.level_battery);
                    // The level-list drawable picks its frame from the reported capacity value.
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

                // The bar's maximum is the total space and its progress is the used space (total
                // minus free).
                pbStorgeUsageVolume.setMax(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace());
                pbStorgeUsageVolume.setProgress(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace());
                // The external-storage suffix is added only for eMMC cameras, so that the two bars
                // can be told apart.
                String sdcardStr = SharedPreferencesUtil.isEmmcCamera(this)?getString(R.string.external_storage):"";
                // Sizes are divided by 1000 to display G. For example, total 32000 and free 8000
                // are shown as "24.0G/32.0G".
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
                // eMMC cameras word the missing card as missing external storage rather than a
                // missing SD card.
                if(SharedPreferencesUtil.isEmmcCamera(this)) {
                    tvStorageAvailable.setText(R.string.no_external_storage);
                } else {
                    tvStorageAvailable.setText(R.string.error_no_sd);
                }

            }
            // Prompt info is fetched only for the HimDvr protocol.
            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")) {
                getPromptInfo();
            }
        }
    }

    private void updateEmmcSdInfo() {
        int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
        // Only device types 2 and 4 have the built-in memory bar; every other type hides it.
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
                // Same arithmetic as the SD bar: used/total, each divided by 1000.
                emmcTvStorageAvailable.setText(String.format("%.1fG/%.1fG " + getString(R.string.memory_storage),
                        (GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdfreespace()) / 1000f,
                        GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdtotalspace() / 1000f));
            }
            // Called whether or not the eMMC data was valid.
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

    private void updateCommandBar() {
        ivBrowseFile.setVisibility(View.VISIBLE);
        // 1 is portrait, matching Configuration.ORIENTATION_PORTRAIT.
        if(currentOrientation == 1){
            ivCommand.setImageResource(GlobalOem.oem.getDrawableId().selector_capture());
        }else {
            ivCommand.setImageResource(GlobalOem.oem.getDrawableId().selector_capture_land());
        }
    }

    private void findIncludedViews() {
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            // The landscape full-screen button appears only for this package, and only when GPS
            // mode is off.
            if(GlobalOem.oem.getAppPackageName().equals("com.yuzheng.hicam")&&!SharedPreferencesUtil.isGpsModel(this)){
                imgFullScreenLand.setVisibility(View.VISIBLE);
            }
            else {
                imgFullScreenLand.setVisibility(View.GONE);
            }
            // The views are bound after the visibility switch, so the fields point into the layout
            // that is now visible.
            findViewsFromFrag(layoutFragLand);

        }else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            imgFullScreenLand.setVisibility(View.GONE);
            findViewsFromFrag(layoutFragPort);
        }
    }

    private void updateUIByModeAndWorkState() {
        // The info bar is refreshed first, because it also refreshes the SD and eMMC bars.
        updateInfoBar(); //顶部信息栏
        updateCommandBar(); //底部横屏命令栏
        updateSettingBar(); //底部竖屏设置栏
    }

    private void hidePopwinMenu(){
        if(mWindow!=null&&mWindow.isShowing()){
            mWindow.dismiss();
        }
    }

    private void initVoice() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().
                setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        // Up to three click sounds can overlap.
        mSoundPool = new SoundPool.Builder().
                //最多可以同时播放几个音频
        setMaxStreams(3).
                //设置音频的属性
        setAudioAttributes(audioAttributes)
                .build();
        poolMap = new HashMap<>();
        // load() runs asynchronously, and the returned sample id is stored before loading
        // completes.
        poolMap.put("camera_click",mSoundPool.load(this, R.raw.camera_click,1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                poolMap.size();
            }
        });
    }

    public void playVoice() {
        // The first call only builds the pool and plays nothing; sound starts with the next call.
        if(mSoundPool==null){
            initVoice();
        }
        else {
            LogHelper.d("PreviewActivity","mSoundPool 播放");
            // The priority is 0, there is no loop, and the sound plays at normal rate and full
            // volume.
            mSoundPool.play(poolMap.get("camera_click"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogWriteFile.wTest("PreviewActivity", "预览页面按了系统返回");

            // Car devices exit straight away on Back, whatever the orientation.
            if (Utils.isCarDevice()) {
                exitActivity();
                return true;
            }
            // In landscape (2), Back first rotates to portrait; only a Back press in portrait
            // leaves the screen.
            if(currentOrientation ==2){
                setRequestedOrientation(1);
            } else
            {
                exitActivity();
            }
            // Consuming the key keeps the default finish() from running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_UP) {
            // Taps in portrait are not consumed, and the overlay is not toggled.
            if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                return false;
            }
            // Each tap inverts the overlay, based on whether the info bar is currently visible.
            isShowOverlay = layoutInfoBar.getVisibility() != View.VISIBLE;
            showOrHideOverlay();
            // The bars are refreshed when the overlay is being hidden.
            if(!isShowOverlay){
                updateUIByModeAndWorkState();
            }
        }
        return true;
    }

    public void updateViewData() {
        long total_speed_kb;
        // Support is checked with this app's uid, but the value that is read is the device-wide
        // received total.
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid)
                == TrafficStats.UNSUPPORTED) {
            total_speed_kb = 0;
        } else {
            total_speed_kb = (TrafficStats.getTotalRxBytes()) / 1024;// 转为KB
        }

        // The speed is the KB received since the previous call, so the first call reports the
        // whole running total. It is a per-second figure only if the method is called once a
        // second.
        long wifi_speed = total_speed_kb - lastWifiSpeed;// 两次速率相减
        lastWifiSpeed = total_speed_kb;
        if(mWifiSpeed==null) {
            LogHelper.e("PreviewActivity", "mWifiSpeed == null");
            return;
        }
        // Adding 120 shifts the RSSI into a positive number; for example, -60 dBm shows as 60.
        int wifiSig = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi() + 120;
        mWifiSpeed.setText(showSpeed(wifi_speed)+" "+wifiSig);
    }

    private String showSpeed(double speedKB) {
        String ret;
        // Values of 1024 KB or more switch to MB; for example, 1536 becomes 1.5 in the format's
        // precision, plus "MB/s".
        if (speedKB >= 1024) {
            ret = showFloatFormat.format(speedKB / 1024) + "MB/s";
        } else {
            ret = showFloatFormat.format(speedKB) + "KB/s";
        }
        LogHelper.d("PreviewActivity", "mWifiSpeed " + ret);
        return ret;
    }

    /**
     * Disconnects from the current network and then forgets the saved network of the first stored
     * device. Neither result is acted on.
     */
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
        // With no stored device, only the disconnect happens.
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

    private Dialogfrag offlineDialog;
    private void showOfflineMapDialog(){
        // The dialog is built once and reused on later calls.
        if(offlineDialog == null){
            offlineDialog = Dialogfrag.newInstance(getString(R.string.dialog_tips), getString(com.prirolix.mapoper.R.string.offline_map_download_tips), null, getString(R.string.ok));
            offlineDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                }
            });
        }

        // Skipping show() while the activity is finishing avoids attaching a fragment to a dying
        // activity.
        if(!isFinishing()){
            offlineDialog.show(getFragmentManager(), null);
        }
    }
}
