package com.taldeza.dv.activitys.preview;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;

/**
 * 预览
 *
 */
public class PreviewActivity extends CheckPermissionActivity {


    //是否正在请求录像状态
    private boolean isRequesting = false;

    private long goActivityTime = 0;
    private boolean enterSetting = false;


    private final MsgHandler handler;

    //是否已加载过设备相关配置
    private boolean remotePreferLoaded;


    private Animation imgAnimation;

    private TextView mRec;
    private ImageView mVideoImg;

    private IjkVideoView mVideoView;

    //是否通知线程去关闭  停止录像
    private boolean isSendStopRecording = false;


    //是否发送心跳包
    private boolean isSendHear = false;

    private long startRecordTime = 0;

    private TextView testrtc;


    //是否显示进度条
    private boolean isShowProgress = false;

    //当前进度条内容
    private String progressContent;

    //是否在回放
    private boolean isPreeBackPlay;


    private boolean sendhear() {
        if (!isSendHear) {
            HeartbeatManager.getInstance().setSendHeart(null);
            isSendHear = true;
        }
        return true;
    }


    //获取sdk的录像状态
    private boolean getWorkState() {

        // Bails out while the activity is not resumed, so no device query or UI update runs in the
        // background; callers treat false as "state not applied".
        if (!isResume) {
            return false;
        }


        LogHelper.d("PreviewActivity", "73687565 开始获取录像状态...");
        final Common.WorkState workState = new Common.WorkState();
        // A non-zero result is a failed query: the requesting flag is cleared and message 70 is
        // re-queued after 4000 ms so the sync retries instead of stopping.
        int result = GlobalData.CAMERA_DEVICE.getWorkState(workState);
        if (result != 0) {
            LogWriteFile.e("PreviewActivity", "73687565  获取工作模式失败");
            isRequesting = false;
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 4000);
            LogWriteFile.write("PreviewActivity", "syncState 线程结束6", "logAutoRecord.txt");
            return false;

        }

        LogHelper.d("PreviewActivity", " 工作状态 emrrecord " + workState.emrrecord + " running " + workState.running);


        // An emergency recording takes priority over the running flag; the EMR state is kept only
        // when the OEM configuration asks for EMR tips, otherwise it is reported as a plain start.
        if ("true".equals(workState.emrrecord)) {
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
            if (!GlobalOem.oem.getAppConfiguration().isNeedEmrTips()) {

                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";

            }


        } else if ("true".equals(workState.running)) {

            LogHelper.d("PreviewActivity", "73687565 正在录像");
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
            // The views and the start time are touched on the UI thread because this method can be
            // called off it.
            runOnUiThread(() -> {
                startRecordTime = System.currentTimeMillis();
                mVideoImg.setAnimation(imgAnimation);
                mVideoImg.setVisibility(View.VISIBLE);
                mRec.setVisibility(View.VISIBLE);
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoImg.clearAnimation();
                    mVideoImg.setVisibility(View.INVISIBLE);
                    mRec.setVisibility(View.INVISIBLE);

                }
            });
            GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";


            //根据卡状态和设备类型，决定是否开启录像
            if (GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2 || GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() != 2 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 2 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 4 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvrHz")) {
                // A stop sent for playback must not be undone here, so recording is only restarted
                // when no stop has been requested.
                if (isSendStopRecording) {

                    LogWriteFile.write("PreviewActivity", "正常进入预览不需要开始录像 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");

                    LogHelper.d("PreviewActivity", "73687565  未开启录像，isSendStopRecording " + isSendStopRecording);

                } else {

                    LogWriteFile.write("PreviewActivity", "正常进入预览开始录像  isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
                    LogHelper.d("PreviewActivity", "73687565  未录像，开启录像");
                }
                // The work state is cleared and another sync is queued after 2500 ms so the new
                // recording state is read back rather than assumed.
                GlobalData.CAMERA_DEVICE.workState = null;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束7", "logAutoRecord.txt");
                return false;
            } else {

                if (GlobalData.CAMERA_DEVICE.sdCardInfo != null) {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.sdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null) {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.emmcSdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }
                LogHelper.d("PreviewActivity", "73687565 不需要开启录像");

            }


        }

        LogWriteFile.write("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");

        return true;
    }


    private boolean getAudio() {
        if (!isResume) {
            return false;
        }
        // Device-derived preferences are written only once per load; type 1 marks a double camera,
        // types 2 and 4 an eMMC camera.
        if (!remotePreferLoaded) { // 是否首次加载
            int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();

            LogWriteFile.write("PreviewActivity", "syncStatus deviceType " + deviceType, "doubleCamera.txt");

            SharedPreferencesUtil.setDoubleCamera(getApplicationContext(), deviceType == 1);
            SharedPreferencesUtil.setEmmcCamera(getApplicationContext(), deviceType == 2 || deviceType == 4);
            LogHelper.d("PreviewActivity", "emmc deviceType " + deviceType);

            remotePreferLoaded = true;
            // With no version package name there is nothing to match, so the version-specific
            // steps below are skipped while the loaded flag stays set.
            if (TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName())) {
                return true;
            }


            getGsrParking();

            // Only these two package and version pairs get the low frame-rate recording time set;
            // the two-part check matches both prefix and exact version.
            if (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("himd.hy320.general.imx335")
                    && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210909_v1.2") ||
                    (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("hime.hy340d.general.imx335")
                            && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210914_v1.1.2"))) {
                LogHelper.d("PreviewActivity", "4554 setParameter ");
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, null, "LOW_FPS_REC_TIME", getString(R.string.mstart_low_fps_duration_close));
            }
        }
        return true;
    }


    /**
     * Runs only for a "HiDvr" device, the "com.taldeza.ddp" app and one exact firmware package;
     * every other combination returns without a request.
     */
    private void getGsrParking() {
        if (GlobalData.CAMERA_DEVICE.deviceAttr == null) {
            return;
        }
        if (!GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
            return;
        }
        if (!GlobalOem.oem.getAppPackageName().equals("com.taldeza.ddp")) {
            return;
        }
        if (!GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().equals("G3518.Q516.BYD.GC2053.F")) {
            return;
        }
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=%s", GlobalData.CAMERA_DEVICE.ip, "/cgi-bin/hisnet", "GSR_PARKING");
        String GSR_PARKING = HttpProxy.doForStringByKey(url, "value");
        LogHelper.d("PreviewActivity", "获取停车监控 " + GSR_PARKING);
        // A null reply or a value already "LOW" or "OFF" leaves the setting alone, so the set
        // request is sent only when parking monitoring is at some other level.
        if (GSR_PARKING == null) {
            return;
        }
        if (GSR_PARKING.equals("LOW") || GSR_PARKING.equals("OFF")) {
            return;
        }
        url = String.format("http://%s%s/setcommparam.cgi?&-type=%s&-value=%s", GlobalData.CAMERA_DEVICE.ip, "/cgi-bin/hisnet", "GSR_PARKING", "LOW");

        if (HttpProxy.doForSuccess(url) == 0) {
            LogHelper.d("PreviewActivity", "设置停车监控成功");
        } else {
            LogHelper.d("PreviewActivity", "设置停车监控失败");
        }

    }

    // 重置定时拉起同步状态线程
    private void resetThread() {

        // Without the resume check, a paused activity would keep re-arming message 70 and the sync
        // would never stop.
        if (!isResume) {
            return;
        }
        isRequesting = false;
        handler.sendEmptyMessage(1);

        handler.removeMessages(70);
        // Any pending sync is dropped before queueing the next one, so at most one message 70 is
        // waiting.
        handler.sendEmptyMessageDelayed(70, 5000);


        if (Confecting.isAutoTestToggle) {
            if (SharedPreferencesUtil.isTestPassAutoExit(getApplicationContext())) {
                // The automatic exit via message 55 is scheduled only when RTC testing is absent
                // or passed, recording is shown and video is playing.
                if (testrtc.getVisibility() == View.GONE ||
                        testrtc.getText().toString().equals("RTC 测试通过")) { // 安全退出的标准：1.没有无RTC测试项，或者RTC测试通过
                    if (mRec.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {// 2.录像中， 3.视频播放中
                        handler.sendEmptyMessageDelayed(55, 3000);
                    }
                }
                LogHelper.d("PreviewActivity", "73687565 " + " mRec.getVisibility() " + mRec.getVisibility()
                        + " mVideoView.isPlaying() " + mVideoView.isPlaying() + " testrtc.getText().toString() " + testrtc.getText().toString());
            }
        }
        LogWriteFile.write("PreviewActivity", "syncState 线程结束15", "logAutoRecord.txt");

    }


    private void showProgressBar(String content, long timeOut) {

        // The content is remembered so isConnecting can tell which progress text is shown; message
        // 50 replaces any earlier one and fires after timeOut ms.
        isShowProgress = true;
        progressContent = content;
        Message message = new Message();
        message.what = 50;
        message.obj = content;
        handler.removeMessages(50);
        handler.sendMessageDelayed(message, timeOut);
    }

    private void timeOutHideProgressBar(long timeOut) {
        handler.removeMessages(40);
        handler.sendEmptyMessageDelayed(40, timeOut);

    }


    private void hideProgressBar() {
        // Pending show and hide messages are dropped first so a delayed show cannot reappear after
        // this immediate hide.
        handler.removeMessages(40);
        handler.removeMessages(50);
        handler.sendEmptyMessage(40);
        LogHelper.d("PreviewActivity", "ivBrowseFile Click 加载完成");
    }


    private boolean isConnecting(boolean isToast) {
        // Only the connecting text counts; other progress texts return false. progressContent is
        // read only once isShowProgress is set.
        if (isShowProgress && progressContent.equals(getString(R.string.connecting))) {
            LogHelper.d("PreviewActivity", "ivBrowseFile Click 正在加载...");
            if (isToast) {
                ToastManager.displayToast(getApplicationContext(), getString(R.string.dev_connecting));
            }
            return true;
        }
        return false;
    }


    private void btnBackPlay() {
        // Entering playback within 2000 ms of the last page change waits 1000 ms first; this sleep
        // blocks the calling thread.
        if (System.currentTimeMillis() - goActivityTime < 2000) {
            LogHelper.d("PreviewActivity", "xzcvvzxc 小于2秒，等1秒,进回放");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
        Common.WorkState workState = new Common.WorkState();
        GlobalData.CAMERA_DEVICE.getWorkState(workState);
        if ("true".equals(workState.emrrecord)) {
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
        }
        // The EMR flag is computed before the stop command, since stopping changes the device
        // state that the check relies on.
        boolean isEmr = "STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState);

        // The flag is set before the playback page is entered so the return path knows a reset is
        // needed.
        enterSetting = true; // 标记准备进入回放重置
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPlaybackPage();
        LogWriteFile.write("PreviewActivity", "停止录像，准备进入回放 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
        Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");

        // A failed stop is retried once after 1000 ms; if the retry also fails,
        // isSendStopRecording is cleared so the next sync may restart recording, and the logged
        // code is the first attempt's.
        if (result.returnCode == 0) {
            stopRecordPlayBack();
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // 停止失败时重试一次
            if (GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop").returnCode == 0) {
                stopRecordPlayBack();
            } else {
                isSendStopRecording = false;
                LogWriteFile.write("PreviewActivity", "停止录像失败，isSendStopRecording 赋值 false " + result.returnCode, "logAutoRecord.txt");
            }
        }
        // The playback-in-progress flag is cleared on every path, whether or not the stop
        // succeeded.
        isPreeBackPlay = false;
    }

}
