package com.taldeza.dv.activitys.test;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.view.DashboardView;

public class TestActivity extends CheckPermissionActivity {

    private int mCamId = 0;

    private IjkVideoView mVideoView;
    private ImageView imgFullScreen;
    private ImageView imgFullScreenLand;
    private android.view.View imgCameraToggle;
    private android.view.View imgCameraToggleLand;

    private final MsgHandler handler;

    private Handler mBackgroundHandler;

    private ImageView ivCommand;
    private ImageView ivBrowseFile;
    private ProgressBar mProgressBar;
    private TextView mTextEmrRecording;
    private TextView tvPrompt;
    private RelativeLayout layoutEmrRecording;
    private ImageView ivSettings;
    private ImageView imgGpsViewToggle;
    private DashboardView dashboardView;
    private RadioGroup radioGroupDecord;
    private RadioButton radioBtnSoft;
    private RadioButton radioBtnHard;


    private long startRecordTime;


    private boolean isSendStopRecording;
    private int currentOrientation;
    private long lastClickToggleCamera;

    /**
     * Wires all click, touch and check listeners; views such as ivBrowseFile, ivCommand,
     * ivSettings, imgFullScreen, imgFullScreenLand and layoutEmrRecording must already be bound,
     * because they are used without a null check.
     */
    private void setButtonListeners() {
        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("PreviewActivity", "ivBrowseFile Click");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logUrl.txt");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logAutoRecord.txt");
                if (isConnecting(true)) {
                    return;
                }

                // A visible progress bar showing the "waiting" text means another device command
                // is still in flight, so a second tap is ignored rather than queuing a parallel
                // stop or snap.
                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
                    return;
                }
                LogHelper.d("PreviewActivity", "ivBrowseFile Click 显示加载");
                showProgressBar(getString(R.string.waiting), 0);
                // The 10 s timeout is the upper bound for stopping recording and switching mode;
                // if the worker thread returns early on failure, this timeout is what clears the
                // spinner.
                timeOutHideProgressBar(10 * 1000);
                // Set before the worker starts so the flag is already true while the stop command
                // runs; it is reset to false only when the stop fails, and stays true once the
                // album opens.
                isSendStopRecording = true;

                LogWriteFile.write("PreviewActivity", "准备进入回放线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");

                // The stop command and the mode switch are blocking device calls, so they run on a
                // separate thread and must not run on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Common.WorkState workState = new Common.WorkState();
                        GlobalData.CAMERA_DEVICE.getWorkState(workState);
                        // An emergency recording reported by the device overrides the cached work
                        // state, so the following check sees it as recording.
                        if ("true".equals(workState.emrrecord)) {
                            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                        }
                        boolean isRecording = "STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState);
                        LogWriteFile.write("PreviewActivity", "停止录像，准备进入回放 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");
                        // Recording has to stop before the file browser opens; on a non-zero
                        // return code the album is not opened and the flag is rolled back.
                        Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                        if (ret.returnCode == 0) {
                            LogWriteFile.write("PreviewActivity", "停止录像成功，进入回放", "logAutoRecord.txt");
                            LogHelper.d("PreviewActivity", "暂停录像成功");
                            String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                            if (currentDevice.equals("HiDvr")) {
                                // For HiDvr devices of type 1, USB mode "0" is set before
                                // browsing; a -1 result aborts without opening the album.
                                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType() == 1) {
                                    Common.Result result = GlobalData.CAMERA_DEVICE.setUsbModel("0");
                                    if (result.returnCode == -1) {
                                        ToastManager.displayToast(getApplicationContext(), "暂停USB后拉摄像头失败");
                                        LogWriteFile.write("PreviewActivity", "进入回放线程结束10", "logAutoRecord.txt");
                                        return;
                                    } else {
                                        LogHelper.d("PreviewActivity", "暂停USB后拉摄像头成功");
                                    }
                                }
                            } else if (currentDevice.equals("novatek")) {
                                // Novatek devices have to switch to work mode "2" before their
                                // files can be listed; any non-zero result aborts.
                                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "2") != 0) {
                                    ToastManager.displayToast(getApplicationContext(), "error ");
                                    LogWriteFile.write("PreviewActivity", "进入回放线程结束11", "logAutoRecord.txt");
                                    return;
                                }
                            }
                            if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("fvDvr")) {
                                try {
                                    // fvDvr devices get a fixed 3 s pause after stopping before
                                    // the album starts; this blocks only the worker thread.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(TestActivity.this, AlbumActvity.class);
                            // filebrowserType 2 selects the browse mode the album opens in.
                            intent.putExtra("filebrowserType", 2);
                            startActivity(intent);
                        } else {
                            isSendStopRecording = false;
                            LogWriteFile.write("PreviewActivity", "停止录像失败，isSendStopRecording 赋值 false", "logAutoRecord.txt");
                        }
                        LogWriteFile.write("PreviewActivity", "进入回放线程结束12", "logAutoRecord.txt");
                    }
                }).start();
            }
        });

        ivCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogWriteFile.write("PreviewActivity", "点击了拍照按钮", "logUrl.txt");
                if (isConnecting(true)) {
                    return;
                }
                // For non-eMMC cameras a snapshot needs some usable card: a card that is missing
                // or in state 2 counts as unusable, and the snapshot is refused only when both the
                // SD and the eMMC card are unusable.
                if (!SharedPreferencesUtil.isEmmcCamera(getApplicationContext())) {
                    if ((GlobalData.CAMERA_DEVICE.sdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState())
                            && (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState())) {
                        ToastManager.displayToast(TestActivity.this, R.string.no_sd_card);
                        return;
                    }
                }

                if (GlobalData.CAMERA_DEVICE.sdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "11111 sdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", "11111 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }
                if (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null) {
                    LogHelper.d("PreviewActivity", "11111 emmcSdCardInfo == null");
                } else {
                    LogHelper.d("PreviewActivity", "11111 emmc getSdState()" + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }

                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
                    return;
                }

                showProgressBar(getString(R.string.waiting), 0);
                // Only a 1 s spinner is shown; the result comes back later as message 0 through
                // the handler, not by waiting here.
                timeOutHideProgressBar(1000);
                playVoice();

                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Common.Result result = GlobalData.CAMERA_DEVICE.snapCommand();
                        // arg1 carries a string resource id, either saved or unsaved, and what = 0
                        // routes it to the snapshot result branch of MsgHandler.
                        final Message message = handler.obtainMessage();
                        message.what = 0;
                        if (result.returnCode == 0) {
                            message.arg1 = R.string.saved;
                        } else {
                            message.arg1 = R.string.unsaved;
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        });
        View.OnClickListener fullscreenOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogWriteFile.write("PreviewActivity", "点击了全屏按钮" + currentOrientation, "logUrl.txt");
                // On tablets the fullscreen button leaves the activity instead of rotating, so the
                // orientation is never forced there.
                if (Utils.isPad(getApplicationContext())) {
                    exitActivity();
                } else {
                    // Any orientation other than portrait, including undefined, switches back to
                    // portrait.
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        };
        imgFullScreen.setOnClickListener(fullscreenOnClick);
        imgFullScreenLand.setOnClickListener(fullscreenOnClick);

        // The landscape toggle is looked up here and is used without a null check, while the
        // portrait toggle is optional.
        imgCameraToggleLand = findViewById(R.id.imgCameraToggleLand);

        if (imgGpsViewToggle != null) {
            imgGpsViewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dashboardView != null) {
                        // The stored preference is inverted first, then both the view and the
                        // stored value follow the new value, so they stay in step across launches.
                        boolean isShow = !SharedPreferencesUtil.isShowGpsView(getApplicationContext());
                        dashboardView.setVisibility(isShow ? android.view.View.VISIBLE : android.view.View.GONE);
                        SharedPreferencesUtil.setShowGpsView(getApplicationContext(), isShow);
                        if (isShow) {
                            imgGpsViewToggle.setImageResource(R.drawable.toggle_gpsview_on);
                        } else {
                            imgGpsViewToggle.setImageResource(R.drawable.toggle_gpsview_off);
                        }
                    }
                }
            });
        }

        android.view.View.OnClickListener cameraToggleOnClick = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                final long now = System.currentTimeMillis();
                if (now - lastClickToggleCamera < 1000) {
                    // 点击“切换摄像头”后的1s内，不再响应该事件
                    return;
                }
                lastClickToggleCamera = now;

                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(1000);
                // The camera index wraps at the RTSP list size, for example with 2 streams the
                // index goes 0 → 1 → 0. With an empty list it always resets to 0.
                mCamId++;
                int size = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size();
                if (mCamId >= size) {
                    mCamId = 0;
                }

                LogWriteFile.write("PreviewActivity", "切换摄像头 点击切换摄像头按钮 " + mCamId, "logUrl.txt");
                // previewToggleType 0 switches streams on the client by restarting the player on
                // another RTSP URL; type 1 asks the device to switch its single preview. Any other
                // value only changes mCamId.
                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType()) {
                    case 0:
                        updateCamText();
                        startIjkPlayer(false);
                        break;
                    case 1:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().togglePreview(null, mCamId) != 0) {
                                    // 切换失败就修改回id
                                    LogHelper.d("PreviewActivity", "切换摄像头 切换失败 ");
                                    // The index rolls back on failure so the label matches the
                                    // preview that is really shown, wrapping to the last stream
                                    // below 0.
                                    mCamId--;
                                    if (mCamId < 0) {
                                        mCamId = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size() - 1;
                                    }
                                }
                                // The camera label is updated on the UI thread whether or not the
                                // switch worked.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCamText();
                                    }
                                });
                            }
                        }).start();
                        break;
                }

            }
        };
        imgCameraToggleLand.setOnClickListener(cameraToggleOnClick);

        if (imgCameraToggle != null) {
            imgCameraToggle.setOnClickListener(cameraToggleOnClick);
        }

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSettingClick();
            }
        });

        // Consuming every touch keeps taps from reaching the views beneath the emergency recording
        // overlay.
        layoutEmrRecording.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        radioGroupDecord = findViewById(R.id.radioSexDecode);
        radioBtnSoft = findViewById(R.id.radioSoft);
        radioBtnHard = findViewById(R.id.radioHard);


        // Decode model 0 means hardware decoding and any other stored value means software,
        // matching the values written in the listener below.
        if (SharedPreferencesUtil.getDecodeModel(getApplicationContext()) == 0) {

            radioBtnHard.setChecked(true);
        } else {
            radioBtnSoft.setChecked(true);
        }

        radioGroupDecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioSoft) {//软解码

                    LogHelper.d("PreviewActivity", "切换软解");
                    LogWriteFile.wPreview("PreviewActivity", "切换软解");
                    //设置sp
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 1);
                } else if (checkedId == R.id.radioHard) {

                    LogHelper.d("PreviewActivity", "切换硬解");
                    LogWriteFile.wPreview("PreviewActivity", "切换硬解");
                    // The render view is toggled only when moving to hardware decoding, before the
                    // player restarts.
                    mVideoView.toggleRender();
                    //设置sp
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 0);
                }
                // Any change of decoder restarts the player so the new mode takes effect.
                startIjkPlayer(true);
            }
        });
    }

    /**
     * Opens device settings; it follows the same guard, spinner and stop-recording pattern as the
     * playback button.
     */
    private void btnSettingClick() {
        LogHelper.d("PreviewActivity", "ivSettings Click");
        LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮 ", "logUrl.txt");
        LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮", "logAutoRecord.txt");
        if (isConnecting(true)) {
            return;
        }

        if (mProgressBar.getVisibility() == View.VISIBLE
                && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
            return;
        }

        showProgressBar(getString(R.string.waiting), 0);
        timeOutHideProgressBar(10 * 1000);
        isSendStopRecording = true;
        LogWriteFile.write("PreviewActivity", "准备进入记录仪设置线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Common.WorkState workState = new Common.WorkState();
                GlobalData.CAMERA_DEVICE.getWorkState(workState);
                if ("true".equals(workState.emrrecord)) {
                    GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                }
                boolean isRecording = "STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState);
                LogWriteFile.write("PreviewActivity", "准备进入记录仪设置 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");

                // When recording started less than 1 s ago, the worker waits 1 s before sending
                // the stop.
                if (System.currentTimeMillis() - startRecordTime < 1000) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The device is told it is entering settings before recording is stopped.
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterSettingPage();
                Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                LogWriteFile.write("PreviewActivity", "停止录像，准备进入记录仪设置", "logAutoRecord.txt");
                if (ret.returnCode == 0) {
                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入记录仪设置界面", "logAutoRecord.txt");
                    RedBotSharedPreUtil.setShowRedBotInPreviewAct(getApplicationContext(), false);
                    // Message 5015 is sent to the handler before the settings screen starts.
                    handler.sendEmptyMessage(5015);
                    // With GOKE_AUTO_UPGRADE set, the about-device screen opens instead of device
                    // preferences.
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        startActivity(new Intent(TestActivity.this, AboutDeviceActivity.class));
                    } else {
                        startActivity(new Intent(TestActivity.this, DevicePreferActivity.class));
                    }
                } else {
                    LogWriteFile.write("PreviewActivity", "停止录像失败 isSendStopRecording 赋值 false", "logAutoRecord.txt");
                    isSendStopRecording = false;
                }
                LogWriteFile.write("PreviewActivity", "准备进入记录仪设置线程结束13", "logAutoRecord.txt");
            }
        }).start();
    }


    private void setCmdMsgEnable(final boolean enable) {
        ivCommand.setEnabled(enable);
        ivSettings.setEnabled(enable);
        ivBrowseFile.setEnabled(enable);
    }

    boolean isDisplayedEMC;

    private void promptSaved(final int rid) {
        // The emergency recording prompt is shown at most once per activity instance, since
        // isDisplayedEMC is never reset here.
        if (rid == R.string.emr_recording) {
            if (isDisplayedEMC) {
                return;
            }
            isDisplayedEMC = true;
        }
        // Removing any pending hide message first restarts the 2 s window, so a newer prompt is
        // not hidden early by an older timer.
        handler.removeMessages(2);
        tvPrompt.setText(rid);
        tvPrompt.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, 2 * 1000);
    }

    private void promptSdInfo(final int rid) {
        String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        // fvDvr devices never show SD prompts, and the snapshot button state is left unchanged.
        if (currentDevice.equals("fvDvr")) {
            return;
        }

        // rid -1 clears the prompt and re-enables snapshots; any other value is a string resource
        // id shown as a prompt, and snapshots are disabled.
        if (-1 == rid) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText(rid);
            ivCommand.setEnabled(false);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }

    private void promptSdInfoEmmc(final int rid) {
        int deviceType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getDeviceType();
        // eMMC prompts apply only to device types 2 and 4.
        if (deviceType != 2
                && deviceType != 4) {
            return;
        }

        if (-1 == rid) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText("EMMC:" + getString(rid));
            ivCommand.setEnabled(false);
        }
        tvPrompt.setVisibility(View.VISIBLE);
    }

    @Override
    public void startService() {
        Intent service = new Intent(getApplicationContext(), MessageService.class);
        getApplicationContext().startService(service);
    }
}
