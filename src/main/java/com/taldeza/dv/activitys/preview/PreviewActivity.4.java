package com.taldeza.dv.activitys.preview;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.tencent.bugly.crashreport.CrashReport;
import com.prirolix.base.R;

public class PreviewActivity extends CheckPermissionActivity {
    private boolean isPreeBackPlay;
    private boolean isPreeSetting;
    private final MsgHandler handler;
    private boolean isRequesting;
    private boolean isRegister;
    private boolean isPlayerError;

    private int mCamId;
    private int registerFailConut;
    private int isSyncTime;
    private ImageView imgFullScreen;

    private boolean deviceAttrLoaded;
    private LinearLayout rtcTimeLayout;
    private TextView testrtc;
    private Button sendTestCmd;
    private TextView currentCamera;
    private TextView test3;//自动测试sd卡状态

    /**
     * Checked in a fixed order: a pending playback tap wins over a pending settings tap, which
     * wins over a decode error. Returns true when one of these was handled, so the caller can stop
     * its state sync.
     */
    private boolean interruptThread(){
        if (isPreeBackPlay) {
            btnBackPlay();
            return true;
        } else if(isPreeSetting){
            btnSettingClick();
            return true;
        } else if(isPlayerError){ //解码失败
            playError();
            return true;
        }
        return false;
    }

    private String sdState;
    private String emmcSdState;



    /**
     * Novatek devices report four camera ids (0 front, 1 back, 2 and 3 for the two mixed layouts).
     * Other devices only distinguish 1 (back) from everything else, which shows as front.
     */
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

        // These checks only write logs. The decision is made by the combined condition below.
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
        // Cached info is reused only when it exists, no format is in progress and the state is not
        // 2, which the logs call "no card inserted". A formatting or missing card forces a fresh
        // query, so the display follows the card once it is done or inserted.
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
            // A non-zero return means the query failed. The sync is retried through message 70
            // after 1500 + 1000 = 2500 ms.
            if (GlobalData.CAMERA_DEVICE.getSdCardInfo() != 0) {
                LogHelper.d("PreviewActivity","73687565 获取sd卡状态失败");
                // Clearing this lets the next message 70 start a new request.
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
                // The query can report success and still leave the info unset. This is treated
                // like a failure and retried after the same 2500 ms.
                if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                    LogHelper.e("PreviewActivity", "73687565 获取SD卡状态失败 sdCardInfo为null");
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 1500 + 1000);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束4", "logAutoRecord.txt");
                    return false;
                }
                LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功 "+GlobalData.CAMERA_DEVICE.sdCardInfo);
                // States other than 0, 2 and 3 are only displayed, not logged separately.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSdInfo();
                        if(Confecting.isAutoTestToggle){
                            if(test3 !=  null){
                                // In auto-test mode the label is drawn in green whenever a reply
                                // arrived, even when it says no card was detected. Only a failed
                                // query shows red.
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
        if(!isResume){
            return false;
        }
        if (SharedPreferencesUtil.isEmmcCamera(getApplicationContext())) {
            if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null||
                    (!TextUtils.isEmpty(emmcSdState) && emmcSdState.equals("SDPROMPT_FORMAT_ING"))) {
                LogHelper.d("PreviewActivity", "73687565 emmc 未获取到sd卡状态,开始获取");
                // A fresh SdInfo is handed to the protocol, which fills it in place.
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
            // Novatek devices are switched to work mode "1" after every registration attempt,
            // whether or not it succeeded.
            switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()){
                case "novatek":
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null,"1");
                    break;
                default:
                    break;
            }

            if (!isRegister) {
                LogWriteFile.wPreview("PreviewActivity", "注册失败");
                isRequesting = false;

                // Up to three failures are retried, one second apart. After that the counter
                // resets, result code 5 is set and the device manager is brought back with
                // CLEAR_TOP before this screen finishes.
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
            // The counter is cleared on success, so only consecutive failures lead to leaving the
            // preview.
            registerFailConut = 0;
            LogHelper.d("PreviewActivity", "47456 注册成功");
        }
        return true;
    }

    /** 同步时间 */
    private boolean syncTime(){
        if(!isResume) {
            return false;
        }
        // For eeasytechDvr, message 3 (start preview) is always sent after one second, independent
        // of the time result below.
        if(GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr")){//无论同步时间结果,都要切回预览
            handler.sendEmptyMessageDelayed(3,1000);
        }
        if ( 2 > isSyncTime) {
            LogWriteFile.wPreview("PreviewActivity", "73687565 开始同步时间");
            // A non-zero return means the phone time was not applied. The attempt is counted and
            // the sync is retried after 2500 ms.
            if (GlobalData.CAMERA_DEVICE.setPhoneTime2Camera()!=0) {
                isSyncTime++;
                LogHelper.d("PreviewActivity", "73687565 同步时间失败");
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
            // Setting this to 10 moves it past the limit of 2, so a successful sync is never
            // repeated while this screen stays alive.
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
            // The upgrade check runs only on the first successful load, because the flag is set
            // right after it.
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
            // Crash reports are tagged with the firmware package name as the app channel.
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


                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                case "HimDvr":
                    // The HimDvr checks below need a package name. Without it none of the extra
                    // views are changed.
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
                                        handler.removeMessages(90);
                                        // Message 90 polls the RTC time: every 3 s on HimDvr here,
                                        // every 1 s on HiDvr.
                                        handler.sendEmptyMessageDelayed(90,3000);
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
                                handler.removeMessages(90);
                                handler.sendEmptyMessageDelayed(90,1000);
                            }
                        });
                    }
                    // The camera id in the common config is applied on the UI thread. Values other
                    // than "back" or "front" leave mCamId as it is, but the label is still
                    // refreshed.
                    if(GlobalData.CAMERA_DEVICE.commonConfig.camId !=null){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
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
}
