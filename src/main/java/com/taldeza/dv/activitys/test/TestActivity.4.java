package com.taldeza.dv.activitys.test;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.tencent.bugly.crashreport.CrashReport;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;
import com.prirolix.base.utils.Utils;

/**
 * Test screen that walks a connected camera through time sync, device info, audio settings and
 * work state. Each step returns false when the chain should stop; in that case a retry is normally
 * queued as message 70.
 */
public class TestActivity extends CheckPermissionActivity
{
    private ImageView mVideoImg;
    private TextView mRec;

    private ImageView imgFullScreen;

    private Animation imgAnimation;

    private boolean isRequesting = false;
    boolean audioToggle;

    private String progressContent;
    private boolean isShowProgress = false;

    private long startRecordTime;

    private boolean isSendStopRecording; // 是否发送了停止录像
    private int mCamId;

    /**
     * 同步时间
     *
     * @return true 成功  false 失败
     */
    private boolean syncTime()
    {
        if (!isResume)
            return false;
        // Time is synced only while fewer than two failures have been counted. Success sets the
        // counter to 10, so the sync is never repeated after it has worked once.
        if (isSyncTime < 2)
        {
            LogWriteFile.wPreview("PreviewActivity", "73687565 开始同步时间");
            int result = GlobalData.CAMERA_DEVICE.setPhoneTime2Camera();
            if (result != 0)
            {
                isSyncTime++;
                LogHelper.d("PreviewActivity", "73687565 同步时间失败");
                if (isSyncTime == 0)
                {
                    LogWriteFile.wPreview("PreviewActivity", "73687565 同步时间成功 准备预览");
                    handler.sendEmptyMessage(3);
                }

                // Any pending message 70 is cleared before a new one is queued. This keeps a
                // single retry outstanding instead of stacking one for every failure.
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                isRequesting = false;
                LogWriteFile.write("PreviewActivity", "syncState 线程结束2", "logAutoRecord.txt");
                return false;
            } else
            {
                LogHelper.d("PreviewActivity", "73687565 同步时间成功");

                // Setting the counter to 10 puts it above the limit of 2, so later calls skip the
                // device request and return true.
                isSyncTime = 10;
                LogWriteFile.wPreview("PreviewActivity", "73687565 同步时间成功 准备预览");
                // Message 3 is sent only after a successful sync.
                handler.sendEmptyMessage(3);
            }
        }
        return true;
    }

    private boolean getCamid()
    {
        mCamId = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getLiveCamId(GlobalData.CAMERA_DEVICE.clientIP);
        LogHelper.d("PreviewActivity", "摄像头切换 获取到摄像头 " + mCamId);
        // A value of -1 means no live camera id was reported. The check is retried through message
        // 70 after 2500 ms.
        if (mCamId != -1)
        {
            LogHelper.d("PreviewActivity", "获得 mCamId " + mCamId);
            // The camera label is a view, so it is updated on the UI thread.
            runOnUiThread(this::updateCamText);
            return true;
        } else
        {
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 2500);
            return false;
        }
    }

    private final MsgHandler handler;

    /**
     * 获取设备信息
     */
    private boolean getDevInfo()
    {
        if (!isResume)
            return false;
        // Device attributes are fetched only once. The flag is set only on success, so a failure
        // lets the next retry fetch again.
        if (!deviceAttrLoaded)
        {
            LogHelper.d("PreviewActivity", "73687565 开始获取设备信息...");
            int result = GlobalData.CAMERA_DEVICE.getDeviceAttrDevice(GlobalData.CAMERA_DEVICE.deviceAttr);
            if (result != 0)
            {
                LogWriteFile.e("PreviewActivity", "获取设备信息失败");
                isRequesting = false;
                handler.removeMessages(70);
                handler.sendEmptyMessageDelayed(70, 2500);
                LogWriteFile.write("PreviewActivity", "syncState 线程结束5", "logAutoRecord.txt");
                return false;
            } else
            {
                deviceAttrLoaded = true;
                LogHelper.d("PreviewActivity", "73687565 获取设备信息成功 " + GlobalData.CAMERA_DEVICE.deviceAttr.toString());

                checkDevUpgrade();

                // Firmware package, version, SSID, IP and protocol name are saved locally. SSID
                // quotes are stripped before saving.
                SharedPreferencesUtil.setLocalDevPackageName(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                SharedPreferencesUtil.setLocalDevVersion(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName());
                LogHelper.d("PreviewActivity", "4554 保存固件版本 " + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName());
                SharedPreferencesUtil.setLocalDevVersionCode(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode());
                SharedPreferencesUtil.setLocalDevSSID(getApplicationContext(), Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID));
                SharedPreferencesUtil.setLocalDevIP(getApplicationContext(), GlobalData.CAMERA_DEVICE.ip);
                SharedPreferencesUtil.setLocalDevManufacturer(getApplicationContext(), GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice());

                // The crash report channel is set to the firmware package name.
                CrashReport.setAppChannel(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                LogHelper.d("PreviewActivity", "4554 packageName " + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                LogHelper.d("PreviewActivity", "4554 model " + GlobalData.CAMERA_DEVICE.deviceAttr.getModel());
                LogHelper.d("PreviewActivity", "协议 存ip " + GlobalData.CAMERA_DEVICE.ip);

                SharedPreferencesUtil.setLocalDevProduct(getApplicationContext(), GlobalData.CAMERA_DEVICE.deviceAttr.getProduct());

                // This method also runs off the UI thread, so every view change goes through
                // runOnUiThread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TextView deviceInfo = findViewById(R.id.testInfo);
                        deviceInfo.setText(" 固件版本:" + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName() + " APP版本:" + Utils.getVersionName(getApplicationContext()) + "\n 型号:" + GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName());
                        imgFullScreen.setVisibility(View.VISIBLE);
                    }
                });
                // 按设备协议加载能力集或远程配置
                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice())
                {
                    case "HiDvr":
                        GlobalData.CAMERA_DEVICE.loadRemoteCommonConfig();
                        if (GlobalData.CAMERA_DEVICE.commonConfig.camId != null)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String camId = GlobalData.CAMERA_DEVICE.commonConfig.camId;
                                    // Only "front" (0) and "back" (1) change mCamId. Any other
                                    // value keeps the current id but still refreshes the label.
                                    switch (camId)
                                    {
                                        case "front":
                                            mCamId = 0;
                                            break;
                                        case "back":
                                            mCamId = 1;
                                            break;
                                    }
                                    updateCamText();
                                }
                            });
                        }
                        break;
                    case "fvDvr":
                        GlobalData.CAMERA_DEVICE.loadRemoteCommonConfig();
                        break;
                    case "HimDvr":
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(null);
                        // The OSD checks need a package name. When it is empty, the time clock
                        // stays as it is.
                        if (!TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()))
                        {
                            int versionCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
                            LogHelper.d("PreviewActivity", " versionCode " + versionCode);
                            if (DevUtil.isHideAppTimeOSD(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName(), versionCode))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ((TextClock) findViewById(R.id.tv_time)).setVisibility(View.GONE);
                                    }
                                });
                            }
                            if (DevUtil.isShowRtcTime(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                    }
                                });
                            }
                        }
                        break;
                    case "eeasytechDvr":
                        GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCapabilityAll(null);
                        break;
                }
            }
        }
        return true;
    }

    private boolean sendhear()
    {
        // The heartbeat is started once for the life of this activity.
        if (!isSendHear)
        {
            HeartbeatManager.getInstance().setSendHeart(null);
            isSendHear = true;
        }
        return true;
    }

    private int isSyncTime;// 同步时间失败次数，成功后置为 10
    private boolean isSendHear;// 是否启动心跳連接
    private boolean remotePreferLoaded;
    private boolean deviceAttrLoaded;

    /**
     * 获取音频编码，同步设备配置
     */
    private boolean getAudio()
    {
        if (!isResume)
            return false;
        if (!remotePreferLoaded)
        {
            // The audio encode value is copied into the device preferences so both hold the same
            // setting.
            audioToggle = GlobalData.CAMERA_DEVICE.getAudioEncode();
            GlobalData.CAMERA_DEVICE.prefer.audioCodec = audioToggle;
            int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
            LogWriteFile.write("PreviewActivity", "syncStatus deviceType " + deviceType, "doubleCamera.txt");
            // Device type 1 is stored as a double camera. Types 2 and 4 are stored as eMMC
            // cameras.
            SharedPreferencesUtil.setDoubleCamera(getApplicationContext(), deviceType == 1);
            SharedPreferencesUtil.setEmmcCamera(getApplicationContext(), deviceType == 2 || deviceType == 4);
            LogHelper.d("PreviewActivity", "emmc deviceType " + deviceType);

            // The flag is set before the empty-name return, so preferences are read only once even
            // when no package name is known.
            remotePreferLoaded = true;
            if (TextUtils.isEmpty(GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName()))
                return true;
            // Only these two package prefixes, each with its exact version string, get
            // LOW_FPS_REC_TIME set. Any other firmware is left unchanged.
            if ((GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("himd.hy320.general.imx335") && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210909_v1.2"))
                    || (GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName().startsWith("hime.hy340d.general.imx335") && GlobalData.CAMERA_DEVICE.deviceAttr.getVersionName().equals("20210914_v1.1.2")))
            {
                LogHelper.d("PreviewActivity", "4554 setParameter ");
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().setParameter(GlobalData.CAMERA_DEVICE.ip, null, "LOW_FPS_REC_TIME", getString(R.string.mstart_low_fps_duration_close));
            }
        }
        return true;
    }

    /**
     * 获取录像状态
     */
    private boolean getWorkState()
    {
        // Returning false stops the chain without queuing a retry, because the activity is not
        // resumed.
        if (!isResume)
            return false;
        LogHelper.d("PreviewActivity", "73687565 开始获取录像状态...");
        Common.WorkState _Out_workState = new Common.WorkState();
        int result = GlobalData.CAMERA_DEVICE.getWorkState(_Out_workState);
        if (result != 0)
        {
            LogWriteFile.e("PreviewActivity", "73687565 " + " 获取工作模式失败");
            isRequesting = false;
            handler.removeMessages(70);
            handler.sendEmptyMessageDelayed(70, 2500);
            LogWriteFile.write("PreviewActivity", "syncState 线程结束6", "logAutoRecord.txt");
            return false;
        } else
        {
            LogHelper.d("PreviewActivity", " 工作状态 emrrecord " + _Out_workState.emrrecord + " running " + _Out_workState.running);
            // The flags arrive as strings and are compared with "true". Emergency recording wins
            // over normal running.
            if ("true".equals(_Out_workState.emrrecord))
            {
                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
            } else if ("true".equals(_Out_workState.running))
            {
                LogHelper.d("PreviewActivity", "73687565 正在录像");
                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_START";
                runOnUiThread(() ->
                {
                    // Recording time is measured from when the phone sees the running state, not
                    // from when the device started recording.
                    startRecordTime = System.currentTimeMillis();
                    mVideoImg.setAnimation(imgAnimation);
                    mVideoImg.setVisibility(View.VISIBLE);
                    mRec.setVisibility(View.VISIBLE);
                });

            } else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mVideoImg.clearAnimation();
                        mVideoImg.setVisibility(View.INVISIBLE);
                        mRec.setVisibility(View.INVISIBLE);
                    }
                });
                GlobalData.CAMERA_DEVICE.workState = "WORK_STATE_IDLE";
                // The chain stops and is retried after 5000 ms if any of these is true: a card
                // exists whose state is not 2, or the device type is 2 or 4. Only when no present
                // card reports a state other than 2 and the type is neither 2 nor 4 does it fall
                // through with idle state.
                if ((GlobalData.CAMERA_DEVICE.sdCardInfo != null && GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState() != 2)
                        || (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null && GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState() != 2)
                        || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 2 || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 4)
                {
                    if (!isSendStopRecording)
                    {
                        LogWriteFile.write("PreviewActivity", "正常进入预览开始录像  isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                        LogHelper.d("PreviewActivity", "73687565  未录像，开启录像");
                    } else
                    {
                        LogWriteFile.write("PreviewActivity", "正常进入预览不需要开始录像 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                        LogHelper.d("PreviewActivity", "73687565  未开启录像，isSendStopRecording " + isSendStopRecording);
                    }
                    // workState is cleared, so the retry reads the state again from scratch.
                    GlobalData.CAMERA_DEVICE.workState = null;
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 5000);
                    LogWriteFile.write("PreviewActivity", "syncState 线程结束7", "logAutoRecord.txt");
                    return false;
                }
                if (GlobalData.CAMERA_DEVICE.sdCardInfo != null)
                {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.sdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo != null)
                {
                    LogHelper.d("PreviewActivity", "73687565  CAMERA_DEVICE.emmcSdCardInfo.sdState " + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }
                LogHelper.d("PreviewActivity", "73687565 不需要开启录像");
            }
        }
        LogWriteFile.write("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
        return true;
    }

    /**
     * 重置线程，发送查询状态消息
     */
    private void resetThread()
    {
        if (!isResume)
            return;
        isRequesting = false;
        // Message 1 is sent at once. The periodic message 70 is pushed back to 5000 ms so it does
        // not race with it.
        handler.sendEmptyMessage(1);
        handler.removeMessages(70);
        handler.sendEmptyMessageDelayed(70, 5000);
        LogWriteFile.write("PreviewActivity", "syncState 线程结束15", "logAutoRecord.txt");
    }

    /**
     * Message 50 shows the progress bar after delayTime. Any earlier pending show is dropped, so
     * only the latest content appears.
     */
    private void showProgressBar(String content, long delayTime)
    {
        // The flag and text are recorded right away, even though the bar itself appears only after
        // the delay. isConnecting depends on them.
        isShowProgress = true;
        progressContent = content;
        Message msg = new Message();
        msg.what = 50;
        msg.obj = content;
        handler.removeMessages(50);
        handler.sendMessageDelayed(msg, delayTime);
    }

    private void timeOutHideProgressBar(long second)
    {
        // Message 40 hides the bar. Rescheduling it replaces any earlier timeout with this one.
        handler.removeMessages(40);
        handler.sendEmptyMessageDelayed(40, second);
    }

    private void hideProgressBar()
    {
        // A pending delayed show is cancelled before the hide is sent. Otherwise a late message 50
        // could reopen the bar after it was hidden.
        handler.removeMessages(40);
        handler.removeMessages(50);
        handler.sendEmptyMessage(40);
        LogHelper.d("PreviewActivity", "ivBrowseFile Click 加载完成");
    }

    private boolean isConnecting(boolean showMsg)
    {
        // isShowProgress is tested first, so progressContent is not read before any bar was
        // requested. Only the "connecting" text counts as connecting.
        if (isShowProgress && progressContent.equals(getString(R.string.connecting)))
        {
            LogHelper.d("PreviewActivity", "ivBrowseFile Click 正在加载...");
            // showMsg only controls the toast. The return value is the same either way.
            if (showMsg)
                ToastManager.displayToast(getApplicationContext(), getString(R.string.dev_connecting));
            return true;
        } else
        {
            return false;
        }
    }
}
