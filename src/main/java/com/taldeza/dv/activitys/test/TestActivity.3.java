package com.taldeza.dv.activitys.test;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.ui.dialog.ProgressDialog;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.mapoper.view.DashboardView;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen shown while connected to the recorder; it reacts to recorder state messages by updating
 * the record, lock and SD indicators, and it repeats a sync chain through handler message 70 until
 * the sync succeeds.
 */
public class TestActivity extends CheckPermissionActivity  {

    private TextView mRec;
    private ImageView mVideoImg;
    private ImageView lockImg;
    private Animation imgAnimation;

    private DashboardView dashboardView;
    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutCommandBar;
    private ProgressDialog snapDialog;
    private int resId;
    boolean isDisplayedEMC = false;
    boolean audioToggle;

    private boolean isRegister;
    private TextView test2, test3;

    private String sdState;
    private boolean isShowOverlay;//悬浮工具条状态
    private boolean isRequesting;
    private int currentOrientation;//当前屏幕方向
    private FullScreenTask fullScreenTask;
    private String emmcSdState;

    private final MsgHandler handler;

    /**
     * 处理屏幕方向切换事件
     */
    private void processMsgConfigurationChanged(){
        findIncludedViews();
        setButtonListeners();
        isShowOverlay = true;
        showOrHideOverlay();
        updateUIByModeAndWorkState();
        hidePopwinMenu();
        setCmdMsgEnable(true);
        if (dashboardView != null) {
            dashboardView.refresh();
        }
    }

    /**
     * 隐藏或显示悬浮层
     */
    private void showOrHideOverlay(){
        // The flag records the action the next call will take, not the current visibility. When it
        // is true the bars are shown and the flag is cleared, so the next call hides them.
        if(!isShowOverlay){
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            isShowOverlay = true;
        }else{
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
            isShowOverlay = false;
            // The pending hide is removed before a new one is posted, so a repeated show never
            // leaves two hide tasks queued. The 5000 ms auto-hide only applies in landscape.
            handler.removeCallbacks(fullScreenTask);
            if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                handler.postDelayed(fullScreenTask, 5000);
            }
        }
    }

    /**
     * 获取截取括号中的内容
     */
    public static String extractContentInParentheses(String str) {
        // This matches the first "(" followed by one or more non-")" characters and then ")". For
        // "cam(v2)x(y)" it returns "v2". Empty parentheses "()" do not match, and in that case an
        // empty string is returned.
        String pattern = "\\(([^)]+)\\)"; // 正则表达式来匹配括号中的内容

        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(str);

        if (matcher.find()) {
            return matcher.group(1); // 返回第一个匹配的括号中的内容
        }

        return ""; // 如果没有找到匹配，则返回空字符串
    }


    /**
     * Returns true when the given epoch milliseconds lie within 10 s of the device clock, in
     * either direction. For example, a difference of 10999 ms becomes 10 s after integer division
     * and passes, while 11000 ms fails.
     */
    private boolean timeIsRight(long currentTimeMills) {
        final long now = new Date().getTime();
        long seconds = Math.abs(now - currentTimeMills);
        long offsetSeconds = seconds / 1000;
        // 设置与现在时间的误差
        final long timeOffSet = 10;
        LogHelper.d("TestManager", " 与现在时间相差 " + offsetSeconds + "秒");
        return offsetSeconds <= timeOffSet;
    }


    /**
     * 显示抓拍下载对话框
     */
    private void showSnapingDialog(){
        if(snapDialog == null){
            ProgressDialog.Builder builder = new ProgressDialog.Builder(this);
            builder.setTitle(R.string.snap_and_download);
            builder.setMessage("");
            snapDialog = builder.create();
            // TYPE_SYSTEM_ALERT lets the dialog be placed above other windows. The dialog cannot
            // be cancelled by touch or back, so it stays up until hideSnapingDialog is called.
            snapDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            snapDialog.setCanceledOnTouchOutside(false);
            snapDialog.setCancelable(false);
        }
        snapDialog.show();
    }

    /**
     * 隐藏抓拍下载对话框
     */
    private void hideSnapingDialog(){
        if(snapDialog != null){
            snapDialog.hide();
        }
        // The reference is cleared after hiding, so the next showSnapingDialog builds a new dialog
        // instead of reusing a hidden one.
        snapDialog = null;
    }

    /**
     * 处理同步状态回调
     */
    private void processMsgSyncState(SyncStateMessage msg) {

        // Note the crossed names: arg2 carries the device mode, for example "PLAYBACK", and arg1
        // carries the setting name, for example "AUDIO".
        String state = msg.arg2;
        String mode = msg.arg1;
        String result = msg.result;
        String eventid = msg.eventid;
        String payload = msg.payload;
        LogHelper.d("PreviewActivity", "waycansocket  SyncMsg mode = " + state + ", arg1 = " + mode + ", result = " + result + ", eventid = " + eventid + ", payload = " + payload);

        // The modes checked here and the power-off event do not allow live preview, so the screen
        // returns to the device manager. FLAG_ACTIVITY_CLEAR_TOP drops the activities stacked
        // above it.
        if("PLAYBACK".equals(state) || "STATEMNG_POWEROFF".equals(eventid) || "UVC".equals(state) || "USB_STORAGE".equals(state)){
            if("PLAYBACK".equals(state)){
                ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            }
            Intent intent = new Intent(this, DeviceManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        // A switch on a String throws NullPointerException if eventid is null, so every sync
        // message must carry an event id.
        switch(eventid){
            case "STATEMNG_TRIGGER":
                if("SUCCESS".equals(result)){
                    promptSaved(R.string.saved);
                } else{
                    promptSaved(R.string.unsaved);
                    LogWriteFile.write("PreviewActivity", "拍照异常", "logException.txt");
                }
                break;
            case "STATEMNG_START":
                if("SUCCESS".equals(result)){
                    GlobalData.CAMERA_DEVICE.workState = eventid;
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                }
                break;
            case "STATEMNG_SETTING":
                // Reading the audio setting from the device runs off the UI thread. Only the
                // resulting toast is posted back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        audioToggle = GlobalData.CAMERA_DEVICE.getAudioEncode();
                        GlobalData.CAMERA_DEVICE.prefer.audioCodec = audioToggle;
                        if (mode.equals("AUDIO")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    promptSaved(audioToggle ? R.string.open_audio : R.string.close_audio);
                                }
                            });
                        }
                    }
                }).start();
                break;
            case "STATEMNG_EMR_BEGIN":
                if("SUCCESS".equals(result)){
                    GlobalData.CAMERA_DEVICE.workState = eventid;
                    lockImg.setVisibility(View.VISIBLE);
                    promptSaved(R.string.emr_recording);
                    if (Confecting.isAutoTestToggle) {
                        test2.setText("Gsensor 检测成功");
                        test2.setTextColor(Color.GREEN);
                    }
                }
                break;
            case "STATEMNG_EMR_END":
                if("SUCCESS".equals(result)){
                    // When an emergency recording ends, the device is back in normal recording, so
                    // the work state is set to the start event rather than to this event.
                    GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                    lockImg.setVisibility(View.INVISIBLE);
                    isDisplayedEMC = false;
                }
                break;
            case "STATEMNG_STOP":
                if("SUCCESS".equals(result)){
                    GlobalData.CAMERA_DEVICE.workState = eventid;
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.GONE);
                    mRec.setVisibility(View.GONE);
                }
                break;
            case "STORAGEMNG_DEV_UNPLUGED":
                GlobalData.CAMERA_DEVICE.sdCardInfo = null;
                break;
        }

        // Every storage event goes on to refresh the SD prompt. The listed failure events also
        // drop the cached card info so that the info bar stops showing stale space figures.
        if(eventid.startsWith("STORAGE")){
            if(eventid.equals("STORAGEMNG_MOUNT_FAILED")
                    || eventid.equals("STORAGEMNG_DEV_ERROR")
                    || eventid.equals("STORAGEMNG_FS_EXCEPTION")
                    || eventid.equals("STORAGEMNG_FS_CHECK_FAILED")){
                GlobalData.CAMERA_DEVICE.sdCardInfo = null;
                updateInfoBar();
            }

            // A payload not listed here leaves resId at its previous value, so the last prompt is
            // shown again. A value of -1 means no prompt.
            switch (payload) {
                case "SDPROMPT_NEED_FORMAT":
                    resId = R.string.sd_prompt_need_format;
                    break;
                case "SDPROMPT_AVAILABLE":
                    resId = -1;
                    break;
                case "SDPROMPT_OUT":
                    LogHelper.d("PreviewActivity", "未插SD卡");
                    resId = R.string.sd_prompt_out;
                    GlobalData.CAMERA_DEVICE.workState = null;
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.INVISIBLE);
                    mRec.setVisibility(View.INVISIBLE);
                    if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
                        // A value of -1 marks the total and free space as unknown while no card is
                        // inserted.
                        GlobalData.CAMERA_DEVICE.sdCardInfo.setSdtotalspace(-1);
                        GlobalData.CAMERA_DEVICE.sdCardInfo.setSdfreespace(-1);
                        updateSdInfo();
                    }
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    resId = R.string.sd_prompt_error_plug;
                    break;
                case "SDPROMPT_SPEED_LOW":
                    resId = R.string.sd_prompt_speed_low;
                    break;
                case "SDPROMPT_PROTOCOL_ERROR":
                    resId = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_DAMAGED_CHANGE":
                    resId = R.string.sd_prompt_damaged_change;
                    break;
                case "SDPROMPT_BUTT":
                    resId = R.string.sd_prompt_butt;
                    break;
                case "SDPROMPT_PREPARING":
                    resId = R.string.sd_prompt_preparing;
                    break;
                case "SDPROMPT_FORMAT_FAILED":
                    LogHelper.d("PreviewActivity", " 格式化SD卡 R.string.sd_prompt_format_failed");
                    resId = R.string.sd_prompt_format_failed;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    resId = R.string.sd_prompt_format_ing;
                    break;
            }
            promptSdInfo(resId);
        }
    }

    /**
     * 重置全屏任务
     */
    private void resetFullScreenTask(){
        LogHelper.d("PreviewActivity", "reset FullScreenTask");
        // Any user interaction restarts the 5 s landscape auto-hide countdown and brings both bars
        // back into view.
        handler.removeCallbacks(fullScreenTask);
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            handler.postDelayed(fullScreenTask, 5000);
        }
        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    private void syncState(){
        /*
         * 检测相机连接状况
         * 1、马上可以判断出 是否是我们的记录仪
         */
        if(!isConnectDev()) {
            LogWriteFile.wPreview("PreviewActivity", "不是我们的记录仪");
            LogHelper.d("PreviewActivity", "73687565 不是我们的记录仪");
            // Message 70 re-triggers syncState. The earlier message is removed first so that only
            // one retry is ever pending.
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 1000);
            return;
        }

        LogWriteFile.write("PreviewActivity", "syncState 线程开始...", "logAutoRecord.txt");

        // The sync steps run in this order on a worker thread. Each step returns false once it has
        // already scheduled its own retry or once the screen is no longer resumed, and that ends
        // the chain. Message 1 is sent only after the device info has been read.
        new Thread(() -> {
            if (!syncRegister()) return;
            if (!syncTime()) return;
            // SD 卡信息的获取结果不影响后续同步
            getSDInfo();
            getSdinfoEmmc();
            if (!getDevInfo()) return;
            handler.sendEmptyMessage(1);

            if (!getWorkState()) return;
            if (!sendhear()) return;
            if (!getAudio()) return;
            if (!getSdinfoEmmc()) return;
            resetThread();
        }).start();
    }

    /**
     * 获取 SD 卡信息，失败时稍后重新同步
     */
    private boolean getSDInfo(){
        if(!isResume){
            return false;
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
            LogHelper.e("PreviewActivity", "73687565 sd卡信息不为空 " + sdState);
        }
        if(!TextUtils.isEmpty(sdState) && sdState.equals("SDPROMPT_FORMAT_ING")){
            LogHelper.d("PreviewActivity", "73687565 正在格式sd卡,开始获取 " + sdState);
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null){
            LogHelper.d("PreviewActivity", "73687565 sd卡 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
        }
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() == 2){
            LogHelper.d("PreviewActivity", "73687565 未插sd卡 " + sdState);
        }
        // A cached card is reused only when it is not being formatted and does not report state 2,
        // which the logs below treat as no card. In every other case the card info is fetched
        // again from the device.
        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null
                && (TextUtils.isEmpty(sdState) || !sdState.equals("SDPROMPT_FORMAT_ING"))
                && (GlobalData.CAMERA_DEVICE.sdCardInfo == null || GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSdInfo();
                }
            });
            LogHelper.d("PreviewActivity", "73687565 sd卡不需要获取 " + sdState);
        }else{
            LogHelper.d("PreviewActivity", "73687565 未获取到sd卡状态,开始获取 " + sdState);
            // A nonzero return from getSdCardInfo means the request failed. A retry is scheduled
            // after 2500 ms and isRequesting is cleared so a new request can start.
            if(GlobalData.CAMERA_DEVICE.getSdCardInfo() != 0){
                LogHelper.d("PreviewActivity", "73687565 获取sd卡状态失败");
                isRequesting = false;
                if(Confecting.isAutoTestToggle){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(test3 != null){
                                test3.setText("SD卡 检测失败");
                                test3.setTextColor(Color.RED);
                            }
                        }
                    });
                }
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束3", "logAutoRecord.txt");
                return false;
            }
            if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                LogHelper.e("PreviewActivity", "73687565 获取SD卡状态失败 sdCardInfo为null");
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束4", "logAutoRecord.txt");
                return false;
            }
            LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功 " + GlobalData.CAMERA_DEVICE.sdCardInfo);
            int sdState = GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState();
            if(sdState == 0){
                LogHelper.d("PreviewActivity", "73687565 获取SD卡信息成功");
            }else if(sdState == 2){
                LogHelper.e("PreviewActivity", "73687565 未检测到SD卡");
            }else if(sdState == 3){
                LogHelper.e("PreviewActivity", "73687565 SD卡满");
            }
            // Recording is started once fresh SD info has been obtained, whatever SD state was
            // reported.
            GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSdInfo();
                    if(Confecting.isAutoTestToggle && test3 != null){
                        if(GlobalData.CAMERA_DEVICE.sdCardInfo != null
                                && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2){
                            test3.setText("SD卡 检测成功");
                        }else{
                            test3.setText("SD卡 未检测到SD卡");
                        }
                        test3.setTextColor(Color.GREEN);
                    }
                }
            });
        }
        return true;
    }

    /**
     * 获取 emmc 设备的 SD 卡信息，失败时稍后重新同步
     */
    private boolean getSdinfoEmmc(){
        if(!isResume){
            return false;
        }
        if(SharedPreferencesUtil.isEmmcCamera(getApplicationContext())){
            // Without a cached emmc card, or while it is being formatted, a new SdInfo is filled
            // in by the protocol call.
            if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null
                    || !TextUtils.isEmpty(emmcSdState) && emmcSdState.equals("SDPROMPT_FORMAT_ING")){
                LogHelper.d("PreviewActivity", "73687565 emmc 未获取到sd卡状态,开始获取");
                GlobalData.CAMERA_DEVICE.emmcSdCardInfo = new SdInfo();
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().getEmmcSdState(null, GlobalData.CAMERA_DEVICE.emmcSdCardInfo);
                LogHelper.d("PreviewActivity", "73687565 emmc" + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.toString());
                // The field was just assigned a new SdInfo, so this null check only matters if
                // another thread clears it in the meantime.
                if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null){
                    LogHelper.e("PreviewActivity", "73687565 emmc 获取SD卡状态失败");
                    isRequesting = false;
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 2500);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束9", "logAutoRecord.txt");
                    return false;
                }
                LogHelper.d("PreviewActivity", "73687565 emmc 获取SD卡状态成功");
                int sdState = GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState();
                if(sdState == 0){
                    LogHelper.d("PreviewActivity", "73687565 emmc SD卡正常");
                }else if(sdState == 2){
                    LogWriteFile.e("PreviewActivity", "73687565 emmc 未检测到SD卡");
                }else if(sdState == 3){
                    LogWriteFile.e("PreviewActivity", "73687565 emmc SD卡满");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmmcSdInfo();
                    }
                });
            }
        }else{
            LogHelper.d("PreviewActivity", "73687565 不是 emmc 设备 "
                    + GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType());
        }
        return true;
    }


    /**
     * Registers once per session. A novatek device is also switched to work mode "1". If
     * registration still fails, a retry is scheduled after 1 s.
     */
    private boolean syncRegister(){
        if(!isResume){
            return false;
        }
        if(!isRegister){
            LogHelper.d("PreviewActivity", "47456 正在注册...");
            register();
            switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {
                case "novatek":
                    GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "1");
                    break;
            }
            if(!isRegister){
                LogHelper.d("PreviewActivity", "73687565 未注册，先不同步状态");
                LogWriteFile.wPreview("PreviewActivity", "未注册");
                isRequesting = false;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 1000);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束1", "logAutoRecord.txt");
                return false;
            }
        }
        return true;
    }


}
