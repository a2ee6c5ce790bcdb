package com.taldeza.dv.activitys.test;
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
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.device.DevUtil;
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
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends CheckPermissionActivity {

    private RelativeLayout layoutFragPort;
    private RelativeLayout layoutFragLand;
    private FrameLayout video_view_layout_frag;
    private FrameLayout video_view_layout_bottom;
    private RelativeLayout layoutSdInfo;
    private ProgressBar pbStorgeUsageVolume;
    private TextView tvStorageAvailable;
    private ProgressBar emmcPbStorgeUsageVolume;
    private TextView emmcTvStorageAvailable;
    private RelativeLayout layoutEmmcInfo;


    private ImageView ivBatteryCapacity;
    private ImageView ivWifiSignal;
    private ImageView ivSettings;



    private View imgCameraToggle;
    private View imgCameraToggleLand;
    private ImageView imgFullScreenLand;
    private TextView tvCameraToggle;
    private ImageView ivBrowseFile;
    private TextView currentCamera;

    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutCommandBar;

    private int currentOrientation;

    private DisplayMetrics mPortraitDM;
    private Animation imgAnimation;
    private ImageView mVideoImg;
    private SoundPool mSoundPool;
    Map<String, Integer> poolMap;
    private TextView mWifiSpeed;

    private boolean isShowOverlay;
    private long lastWifiSpeed;
    private int mCamId;
    private DecimalFormat showFloatFormat;

    /**
     * 初始化控件
     *
     */
    private void findViewsFromFrag(RelativeLayout layout) {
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
        // In landscape, the display metrics are captured once and kept for later calls. The layout
        // manager is only configured here and is not attached to any view.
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

        // Hidden until updateInfoBar finds more than one camera.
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
            LogWriteFile.write("PreviewActivity","显示切换图标","doubleCamera.txt");


            if (imgCameraToggle != null) {
                imgCameraToggle.setVisibility(View.VISIBLE);
            }
            if (tvCameraToggle != null) {
                tvCameraToggle.setVisibility(View.VISIBLE);
            }
            // imgCameraToggleLand is never looked up in findViewsFromFrag, so it must be bound
            // elsewhere before this runs.
            if (Utils.isPadOrLand(getApplicationContext())) {
                imgCameraToggleLand.setVisibility(View.VISIBLE);
            } else {
                imgCameraToggleLand.setVisibility(View.GONE);
            }

            sensorNumTxt.setText(getResources().getString(R.string.shuang_sensor));
            sensorIdTxt.setVisibility(View.VISIBLE);
            currentCamera.setVisibility(View.VISIBLE);
            // Bounds check, because with a simulated second camera mCamId can point past the real
            // RTSP list.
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
        // A null work state leaves the recording and lock indicators as they were.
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
                // The level-list drawable chooses its picture from the capacity value.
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
        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().isShowSdInfo() == false) {
            tvStorageAvailable.setVisibility(View.INVISIBLE);
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            if (null != layoutSdInfo) {
                layoutSdInfo.setVisibility(View.INVISIBLE);
            }
        } else {
            tvStorageAvailable.setVisibility(View.VISIBLE);
            // The progress bar uses raw space units, and the text divides by 1000 to show G. For
            // example, total 32000 and free 8000 show "24.0G/32.0G".
            if (DevUtil.checkSD()) {
                pbStorgeUsageVolume.setVisibility(View.VISIBLE);
                pbStorgeUsageVolume.setMax(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace());
                pbStorgeUsageVolume.setProgress(GlobalData.CAMERA_DEVICE.sdCardInfo.getSdtotalspace() - GlobalData.CAMERA_DEVICE.sdCardInfo.getSdfreespace());

                // The label gets an "external storage" suffix only on eMMC cameras, which tells
                // the SD card apart from the built-in memory.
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
            // Extra prompt info is fetched only for the "HimDvr" device.
            if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvr")){
                getPromptInfo();
            }
        }
    }
    /**
     * 刷新emmc存储卡数据
     */
    private void updateEmmcSdInfo() {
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
            // The usage is shown only when the state is 0 or 1, the total is positive and free
            // space is not negative. This keeps setMax from getting 0 and keeps the used figure
            // within the total.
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
            // Runs whether or not eMMC info is available.
            getEmmcPromptInfo();
        }
    }

    private ImageView ivCommand;
    private ImageView lockImg;
    private TextView mRec;
    private TextView sensorNumTxt;
    private TextView sensorIdTxt;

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
        ivBrowseFile.setVisibility(View.VISIBLE);
        // The capture icon follows currentOrientation, not the live configuration, so that field
        // must be kept in step.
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
        // Both frame layouts are hidden in either orientation. Only the view lookups depend on
        // which one matches the current orientation.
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
        // The info bar is refreshed first, and it also refreshes both storage sections.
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

    private PopupWindow mWindow;

    /**
     * 初始化声音
     */
    private void initVoice() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        // Up to three sounds can play at the same time, using the music stream.
        mSoundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(audioAttributes).build();
        poolMap = new HashMap<String, Integer>();
        poolMap.put("camera_click", mSoundPool.load(this, R.raw.camera_click, 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The count is only read and never used. Success is not tracked, so playVoice can
                // play before loading finishes.
                int loadedSuccessfully = poolMap.size();
            }
        });
    }

    /**
     * The first call only creates the pool and starts loading, so no sound plays on that call.
     * Later calls play "camera_click" at full volume on both channels, once, at normal rate.
     */
    public void playVoice() {
        if (mSoundPool == null) {
            initVoice();
        }else {
            LogHelper.d("PreviewActivity", "mSoundPool 播放");
            mSoundPool.play(poolMap.get("camera_click"), 1.0f, 1.0f, 0, 0, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogWriteFile.wTest("PreviewActivity","预览页面按了系统返回");
            if (Utils.isPad(getApplicationContext())) {
                exitActivity();
                return true;
            }
            // On a phone in landscape, Back first returns to portrait and a second Back exits. A
            // pad always exits at once.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tapping in landscape toggles the overlay. The UI is refreshed only when the overlay is
        // being hidden. In portrait, ACTION_UP returns false so the event is not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP: {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    return false;
                }
                // Decides the new overlay state from the info bar's current visibility: visible
                // means hide, anything else means show.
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


    public void updateViewData() {
        // Rx delta in KB since the previous call. Speed stays 0 when the per-uid counter is
        // unsupported, yet the check reads the per-uid count while the value read is the
        // device-wide total. The first call's delta is the whole total, because lastWifiSpeed
        // starts at 0.
        long speed = 0;
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
        } else {
            speed = TrafficStats.getTotalRxBytes() / 1024;
        }
        // Delta since the last call. It reads as KB per second only if this runs once a second.
        // Example: totals of 5120 then 7168 KB give 2048, which shows as "2.00MB/s" only if
        // showFloatFormat prints two decimals.
        long ps = speed - lastWifiSpeed;
        lastWifiSpeed = speed;
        if (mWifiSpeed == null) {
            LogHelper.e("PreviewActivity", "mWifiSpeed == null");
            return;
        }
        // 信号强度RSSI
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Shifts the RSSI by 120 so typical dBm values show as positive numbers. For example, -65
        // dBm shows as 55.
        int level = wm.getConnectionInfo().getRssi() + 120;
        mWifiSpeed.setText(showSpeed(ps) + " " + level);
    }

    private String showSpeed(double KBPS) {
        String resuit = "";
        // Switches to MB/s from 1024 KB upward, so 1536 becomes 1.5 MB/s before formatting.
        // showFloatFormat must be set before the first call, because this method never creates it.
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
        // The result of the disconnect is ignored, and the remove call below does not wait for it.
        WifiUtils.withContext(this).disconnect(new DisconnectionSuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void failed(DisconnectionErrorCode errorCode) {
            }
        });
        List<DevInfo> devList = LocalDevicePwdManager.getInstance().getLocalDevice(getApplicationContext());
        // Only the first saved device's network is removed. Nothing is removed when the list is
        // null or empty.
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

}
