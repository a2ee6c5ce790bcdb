package com.taldeza.dv.activitys.preview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.view.DashboardView;

public class PreviewActivity extends CheckPermissionActivity {
    private TextView mTextEmrRecording;
    private ProgressBar mProgressBar;
    private boolean isEnterAlbum;

    private View imgCameraToggle, imgCameraToggleLand;

    private Button btnEmrBegin;

    private RadioGroup radioGroupDecord;

    private RadioButton radioBtnSoft;

    private RadioButton radioBtnHard;

    private boolean enterSetting;

    private boolean isPreeBackPlay, isPreeSetting;

    private final MsgHandler handler;

    private Handler mBackgroundHandler;
    private boolean isSendStopRecording;

    private long goActivityTime;
    private boolean isRegister;

    private ImageView imgGpsViewToggle;

    private DashboardView dashboardView;

    private RelativeLayout layoutEmrRecording;
    private ImageView ivBrowseFile;
    private ImageView ivCommand;
    private ImageView ivSettings;
    private ImageView imgFullScreen;
    private ImageView imgFullScreenLand;

    private boolean isPlayerError;

    private IjkVideoView mVideoView;

    private long lastClickToggleCamera;

    private long startRecordTime;

    private int mCamId = 0;//0主摄像头；1副摄像头

    private int currentOrientation;


    private void setButtonListeners() {

        if (btnEmrBegin!=null){
            //设置程序内紧急录像按钮
            if(GlobalOem.oem.getAppConfiguration().isNeedEmrBigin()){
                btnEmrBegin.setVisibility(View.VISIBLE);
            }else{
                btnEmrBegin.setVisibility(View.GONE);
            }

            btnEmrBegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressBar(getString(R.string.waiting),0);
                    // The spinner times out after 10 s, in case the HTTP call never returns.
                    timeOutHideProgressBar(10000);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Fixed device address for the emergency-recording command. Success
                            // requires HTTP 200 and a body containing "Success".
                            final String url = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=emrbegin";
                            HttpResult responseData = HttpProxy.doHttpGetForContent(url);
                            final String toastContent;
                            if(responseData.statusCode == 200 && responseData.content.contains("Success")){
                                toastContent = getString(R.string.operation_success);
                            }else{
                                toastContent = getString(R.string.operation_failed);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressBar();
                                    Toast toast = Toast.makeText(getApplicationContext(), toastContent, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    }).start();
                }
            });
        }


        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogHelper.d("PreviewActivity", "ivBrowseFile Click");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logUrl.txt");
                LogWriteFile.write("PreviewActivity", "点击了回放按钮", "logAutoRecord.txt");
                if (isConnecting(true)) {
                    return;
                }
                // If the waiting spinner is already showing, another action is in progress, so the
                // tap is ignored.
                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString()
                        .equals(getString(R.string.waiting))) {
                    return;
                }
                LogHelper.d("PreviewActivity", "ivBrowseFile Click 显示加载");
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(10000);
                isSendStopRecording = true;
                LogWriteFile.write("PreviewActivity", "准备进入回放线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");
                isPreeBackPlay = true;
                // Any pending message 70 is removed before sending a new one, so repeated taps
                // queue one step, not several. isPreeBackPlay tells the handler which screen to
                // open.
                handler.removeMessages(70);
                handler.sendEmptyMessage(70);
            }
        });


        ivCommand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogWriteFile.write("PreviewActivity", "点击了拍照按钮", "logUrl.txt");
                if (isConnecting(true)) {
                    return;
                }
                // A "no SD card" toast is shown only when the app is not com.taldeza.ddp, the device
                // is not HimDvrHz, it is not an eMMC camera, and each card slot is either missing
                // or reports state 2.
                if (!GlobalOem.oem.getAppPackageName().equals("com.taldeza.ddp")
                        && !GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvrHz")
                        && !(SharedPreferencesUtil.isEmmcCamera(getApplicationContext()))
                        && ((GlobalData.CAMERA_DEVICE.sdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState()) &&
                        (GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null || 2 == GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState()))) {
                    ToastManager.displayToast(PreviewActivity.this, R.string.no_sd_card);
                    return;
                }

                if(GlobalData.CAMERA_DEVICE.sdCardInfo == null){
                    LogHelper.d("PreviewActivity", "11111 sdCardInfo == null");
                }else{
                    LogHelper.d("PreviewActivity", "11111 getSdState() " + GlobalData.CAMERA_DEVICE.sdCardInfo.getSdState());
                }

                if(GlobalData.CAMERA_DEVICE.emmcSdCardInfo == null){
                    LogHelper.d("PreviewActivity", "11111 emmcSdCardInfo == null");
                }else{
                    LogHelper.d("PreviewActivity", "11111 emmc getSdState()" + GlobalData.CAMERA_DEVICE.emmcSdCardInfo.getSdState());
                }

                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString()
                        .equals(getString(R.string.waiting))) {
                    return;
                }
                showProgressBar(getString(R.string.waiting), 0);
                // The snapshot spinner hides after 1 s, while playback and settings use 10 s.
                timeOutHideProgressBar(1000);

                playVoice();
                // snapCommand runs on the background handler. The result is sent back as message
                // 0, with the toast string id in arg1.
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.Result result = GlobalData.CAMERA_DEVICE.snapCommand();
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        if (result.returnCode == 0) {
                            msg.arg1 = R.string.saved;
                        } else {
                            msg.arg1 = R.string.unsaved;
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        });


        View.OnClickListener fullScreenLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogWriteFile.write("PreviewActivity", "点击了全屏按钮" + currentOrientation, "logUrl.txt");
                // On car devices the fullscreen button closes the screen instead of rotating it.
                if (Utils.isCarDevice()) {
                    exitActivity();
                    return;
                }
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        imgFullScreen.setOnClickListener(fullScreenLister);
        imgFullScreenLand.setOnClickListener(fullScreenLister);

        imgCameraToggle = findViewById(R.id.imgCameraToggle);

        imgCameraToggleLand = findViewById(R.id.imgCameraToggleLand);

        if (imgGpsViewToggle != null)
            imgGpsViewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dashboardView == null) {
                        return;
                    }
                    // toHide is true when the view is currently hidden, so the new visible state
                    // is stored as the opposite of the old one.
                    boolean toHide = !SharedPreferencesUtil.isShowGpsView(getApplicationContext());

                    dashboardView.setVisibility(toHide ? View.VISIBLE : View.GONE);

                    SharedPreferencesUtil.setShowGpsView(getApplicationContext(), toHide);

                    imgGpsViewToggle.setImageResource(toHide ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
                }
            });

        View.OnClickListener toggleCameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long c = System.currentTimeMillis();
                // Taps within 1000 ms of the last accepted toggle are dropped.
                if (c - lastClickToggleCamera < 1000) return;
                lastClickToggleCamera = c;
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(1000);
                // mCamId wraps around the RTSP stream list. Example: with 2 streams, the sequence
                // is 0 -> 1 -> 0.
                mCamId++;
                if (mCamId >= GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size()) {
                    mCamId = 0;
                }
                LogWriteFile.write("PreviewActivity", "切换摄像头 点击切换摄像头按钮 " + mCamId, "logUrl.txt");


                // Type 0 switches locally by restarting the player on another stream. Type 1 asks
                // the device to switch first, on a worker thread.
                switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().previewToggleType()) {

                    case 0:
                        updateCamText();
                        startIjkPlayer(false);

                        break;
                    case 1:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().togglePreview(GlobalData.DEFAULTE_IP, mCamId);
                                if (ret != 0) {
                                    LogHelper.d("PreviewActivity", "切换摄像头 切换失败 ");
                                    // If the device refuses, mCamId steps back one, wrapping to
                                    // the last index below 0. Note that mCamId is written from
                                    // this worker thread without synchronization.
                                    mCamId--;
                                    if (mCamId < 0) {
                                        mCamId = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getRtsps().size() - 1;
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCamText();
                                        // Only HimDvrHz and HiDvr need the player restarted after
                                        // a device-side switch.
                                        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HimDvrHz") || GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr")) {
                                            startIjkPlayer(false);
                                        }
                                    }
                                });


                            }
                        }).start();
                        break;
                }
            }
        };


        imgCameraToggleLand.setOnClickListener(toggleCameraListener);

        if(imgCameraToggle != null)
            imgCameraToggle.setOnClickListener(toggleCameraListener);

        ivSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogHelper.d("PreviewActivity", "ivSettings Click");
                LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮 ", "logUrl.txt");
                LogWriteFile.write("PreviewActivity", "点击了记录仪设置按钮", "logAutoRecord.txt");
                if (isConnecting(true)) {
                    return;
                }
                if (mProgressBar.getVisibility() == View.VISIBLE
                        && mTextEmrRecording.getText().toString()
                        .equals(getString(R.string.waiting))) {
                    return;
                }
                showProgressBar(getString(R.string.waiting), 0);
                timeOutHideProgressBar(10000);
                isSendStopRecording = true;
                LogWriteFile.write("PreviewActivity", "准备进入记录仪设置线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");
                isPreeSetting = true;
                // Same single-message pattern as the playback button. Here isPreeSetting selects
                // the settings path.
                handler.removeMessages(70);
                handler.sendEmptyMessage(70);
            }
        });

        // Consumes every touch so that controls under the emergency-recording overlay cannot be
        // pressed.
        layoutEmrRecording.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        radioGroupDecord = (RadioGroup) findViewById(R.id.radioSexDecode);
        radioBtnSoft = (RadioButton) findViewById(R.id.radioSoft);
        radioBtnHard = (RadioButton) findViewById(R.id.radioHard);

        // Decode model 0 means hardware decoding and 1 means software decoding.
        if (SharedPreferencesUtil.getDecodeModel(getApplicationContext()) == 0) {
            radioBtnHard.setChecked(true);
        } else {
            radioBtnSoft.setChecked(true);
        }

        radioGroupDecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioSoft) {
                    LogHelper.d("PreviewActivity", "切换软解");

                    LogWriteFile.wPreview("PreviewActivity", "切换软解");
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 1);
                } else if (i == R.id.radioHard) {
                    LogHelper.d("PreviewActivity", "切换硬解");
                    LogWriteFile.wPreview("PreviewActivity", "切换硬解");
                    // The render is toggled only when switching to hardware decoding. The player
                    // is then restarted for either choice.
                    mVideoView.toggleRender();
                    SharedPreferencesUtil.setDecodeModel(getApplicationContext(), 0);
                }
                startIjkPlayer(true);
            }
        });
    }


    /**
     * Called after recording has stopped. It puts the device into playback mode, then opens the
     * album browser with filebrowserType 2. It may block, so it belongs off the UI thread.
     */
    private void stopRecordPlayBack() {
        LogWriteFile.write("PreviewActivity", "停止录像成功，进入回放", "logAutoRecord.txt");
        LogHelper.d("PreviewActivity", "暂停录像成功");
        switch (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice()) {

            case "novatek":
                // For novatek devices, work mode "2" is set before the album opens. Any non-zero
                // return shows the code in a toast and does not open the album.
                int ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWorkMode(null, "2");
                if (0 != ret) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(getApplicationContext(),
                                    "关闭录像失败 ret " + ret);
                        }
                    });
                    LogWriteFile.write("PreviewActivity", "进入回放线程结束11", "logAutoRecord.txt");
                    return;
                }
                break;
            case "fvDvr":
                // fvDvr 设备进入回放前等待3秒
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

        }


        // isEnterAlbum is set only on the path that actually starts the album screen.
        isEnterAlbum = true;
        Intent intent = new Intent(this, AlbumActvity.class);
        intent.putExtra("filebrowserType", 2);
        startActivity(intent);


    }


    /**
     * Unregisters and re-registers this client with the camera after a player failure. Message 3
     * is then queued at 1 s and message 70 at 2 s, so the reconnect is handled before the
     * playback/settings step runs again.
     */
    private void playError() {
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().registerClient(null, null);
        isRegister = false;
        isPlayerError = false;
        LogWriteFile.wPreview("PreviewActivity", "播放器报错，执行反注册和注册，5秒后重新播放");
        // Only message 3 is cleared first, so a repeated error does not stack up duplicates of it.
        // Message 70 is not cleared here.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000);
        handler.sendEmptyMessageDelayed(70, 2000);
    }

    private void btnSettingClick() {

        long timeout = 7000;

        // Waits until at least 7000 ms have passed since goActivityTime before going on. Example:
        // if 2500 ms have passed, this sleeps 4500 ms. It runs on the calling thread, so it must
        // not be called from the UI thread.
        long costTime = System.currentTimeMillis() - goActivityTime;
        if (costTime < timeout) {
            long time = timeout - costTime;
            LogHelper.d("PreviewActivity", "设置项 小于7秒，等" + time + "毫秒,进回放");
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {

            }
        }

        LogHelper.d("PreviewActivity", "设置项 进回放...");


        Common.WorkState workState = new Common.WorkState();
        GlobalData.CAMERA_DEVICE.getWorkState(workState);
        // The device reports emergency recording as the string "true". When it does, the shared
        // workState is forced to the emergency state name.
        if ("true".equals(workState.emrrecord)) {
            GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
        }
        if ("STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState)) {
        }

        LogWriteFile.write("PreviewActivity", "准备进入记录仪设置 isSendStopRecording " + isSendStopRecording, "logAutoRecord.txt");

        // If recording started less than 1000 ms ago, this waits a full extra second before
        // sending the stop command.
        if (System.currentTimeMillis() - startRecordTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // enterSetting is set and the device is told about the settings page before recording is
        // stopped. The settings screen opens only if the stop returns 0.
        enterSetting = true;
        GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterSettingPage();
        Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
        LogWriteFile.write("PreviewActivity", "停止录像，准备进入记录仪设置", "logAutoRecord.txt");

        if (result.returnCode == 0) {
            LogWriteFile.write("PreviewActivity", "停止录像成功，进入记录仪设置界面", "logAutoRecord.txt");
            RedBotSharedPreUtil.setShowRedBotInPreviewAct(getApplicationContext(), false);
            handler.sendEmptyMessage(5015);
            if (GlobalData.GOKE_AUTO_UPGRADE) {
                startActivity(new Intent(this, AboutDeviceActivity.class));
            } else {
                startActivity(new Intent(this, DevicePreferActivity.class));
            }
        } else {
            // When the stop fails, the flag is cleared and no screen opens. isPreeSetting is still
            // reset below, so the user can press settings again.
            LogWriteFile.write("PreviewActivity", "停止录像失败 isSendStopRecording 赋值 false", "logAutoRecord.txt");
            isSendStopRecording = false;
        }
        LogWriteFile.write("PreviewActivity", "进入记录仪设置线程结束13", "logAutoRecord.txt");
        isPreeSetting = false;
    }

    private void setCmdMsgEnable(boolean b) {
        ivCommand.setEnabled(b);
        ivSettings.setEnabled(b);
        ivBrowseFile.setEnabled(b);
    }




}
