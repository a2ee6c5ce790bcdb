/*
 * Uploads a locally stored firmware file to a connected camera over its Wi-Fi by HTTP POST and
 * reports the outcome on screen. onCreate wires the button and starts the first attempt at once.
 * uploadOnClick checks the network and then runs upload on a worker thread. upload validates the
 * saved download record and the file, copies the firmware to an "otafirmware"-named sibling and
 * posts it. Every result is written into the shared msg field and then signalled to BlurHandler,
 * which updates the views on the main thread. An IOException within 55 seconds of starting is
 * rechecked 30 seconds later, and if the phone has left the camera Wi-Fi by then, the upload
 * counts as successful.
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldeza.dv.activitys.base.ActivityManager;
import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.file.FileOper;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class FirmwareUpgradeEeasytechActivity extends AppCompatActivity{
    /**
     * These are message codes for BlurHandler. Before sending MSG_CHANGE_UI, the sender sets msg,
     * and the handler displays it.
     */
    public final static int MSG_CHANGE_UI = 10;
    public final static int MSG_UPLOAD_SUCCESS = 20;
    public final static int MSG_TIME_OUT_IS_UPGRADE_SUCCESS = 30;

    public static final int UI_TYPE_START = 1;
    public static final int UI_TYPE_UPGRADING = 2;
    private String TAG = "DevOtaHttp";
    private TextView msgTv;
    private Button upload;
    private ProgressBar progressBar;
    private WifiManager wifiManager;
    /**
     * Set at the start of each upload() call. Both success paths use it to report elapsed seconds.
     */
    private long uploadTime = -1;
    private String localDevPath = null;
    /**
     * Written by the worker thread or by the handler just before a message is sent. The handler
     * reads it only when the message is handled, so it shows the latest text.
     */
    private String msg = null;
    private BlurHandler handler = null;
    private int currnetUiType = 0;
    private String downloadPath = null;
    private GoSystemWififrag mGoSystemWififrag;//跳转到系统WiFi设置的提示框
    /**
     * A window of 55,000 ms, measured from startTime. An IOException thrown inside this window
     * gets a delayed recheck instead of an immediate error.
     */
    private long TIME_OUT = 55*1000;
    private long startTime = -1;
    /**
     * True only when success was inferred from the phone leaving the camera Wi-Fi. It appends "!"
     * to the dialog text.
     */
    private boolean isTimeOutSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogWriteFile.write(TAG, "进入了亿智固件升级界面", "logUrl.txt");
        LogWriteFile.write(TAG, "进入了亿智固件升级界面", "logDevUpgrade.txt");
        // Expected from the starting intent. upload and firmwareFileIsExists both build File
        // objects from this path.
        localDevPath = getIntent().getStringExtra("localDevPath");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        setContentView(R.layout.activity_dev_upgrade_http);
        // Created on the main thread, so handleMessage runs there. It must exist before
        // uploadOnClick, because upload posts to it.
        handler = new BlurHandler(this);
        upload = (Button) findViewById(R.id.upload);
        msgTv = (TextView) findViewById(R.id.msg);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadOnClick();
            }
        });
        // The first attempt starts without a tap.
        uploadOnClick();
    }

    private void uploadOnClick(){
        String wifiName = wifiManager.getConnectionInfo().getSSID();
        // When not on a camera network, the button stays disabled, so this screen offers no retry.
        if(!Utility.isCameraWifi(wifiName)){
            msg = getString(R.string.not_my_dev) + " " + wifiName;
            msgTv.setText(msg);
            upload.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Recorded before the thread starts. The catch block measures the 55-second window from
        // this point.
        startTime = System.currentTimeMillis();
        msg = getString(R.string.dev_upgrade_tips);
        msgTv.setText(msg);
        // Stays disabled during the upload. MSG_CHANGE_UI re-enables it.
        upload.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Blocking network and file I/O runs off the main thread, on a plain thread that is not
        // tied to the activity lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }).start();
    }

    /**dev 升级请求*/
    private void upload(){
        LogWriteFile.write(TAG, "开始上传 ", "logDevUpgrade.txt");
        uploadTime = System.currentTimeMillis();

        // On failure, the text set below replaces any msg set inside firmwareFileIsExists, because
        // the queued messages read msg later.
        boolean fileIsExist = firmwareFileIsExists();
        if(!fileIsExist){
            msg = getString(R.string.file_does_not_exist) + localDevPath;
            LogHelper.e(TAG, msg);
            handler.sendEmptyMessage(MSG_CHANGE_UI);
            LogWriteFile.write(TAG, "固件文件不存在 " + localDevPath, "logDevUpgrade.txt");
            return;
        }
        // Swaps the suffix-less file name for "otafirmware", e.g. /d/fw_v2.bin becomes
        // /d/otafirmware.bin. String.replace changes every occurrence of that name in the path.
        // requireNonNull throws if no name can be derived.
        String newPath = localDevPath.replace(Objects.requireNonNull(FileUtils.getFileNameNoSuffix(localDevPath)), "otafirmware");
        File file = new File(localDevPath);
        boolean ret = FileOper.copyfile(file, new File(newPath));//复制一下
        LogWriteFile.write(TAG, "复制 " + ret + " newPath " + newPath + " file " + file.length(), "logDevUpgrade.txt");
        if(ret){
            try {
                File newFile = new File(newPath);
                String url;
                // The is230 devices get a path ending in the copied file's real byte count, e.g. a
                // 1048576-byte file gives .../card/1048576. Other devices use a fixed size value.
                if(EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr, this)){
                    long fileSize = newFile.length();
                    url = "http://192.168.169.1/upload/mnt/card/" + fileSize;
                }else{
                    //无信息时写死
                    url = "http://192.168.169.1/upload/mnt/sdcard/8388608";
                }
                // Blocks until the camera answers. Transport errors arrive as IOException in the
                // catch below.
                String retJson = HttpProxy.doPostOkhttp(url, newFile);
                LogWriteFile.write(TAG, "Url " + url, "logDevUpgrade.txt");
                // Only a non-null response containing "OK" counts as success.
                if(retJson != null && retJson.contains("OK")){
                    msg = getString(R.string.upload_success) + " " + retJson + getString(R.string.time) + (System.currentTimeMillis() - uploadTime) / 1000 + getString(R.string.seconds);
                    LogWriteFile.write(TAG, msg, "logUrl.txt");
                    // Order matters: MSG_CHANGE_UI first re-enables the button, then
                    // MSG_UPLOAD_SUCCESS disables it again, leaving it off.
                    handler.sendEmptyMessage(MSG_CHANGE_UI);
                    isTimeOutSuccess = false;
                    handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                }else{
                    msg = getString(R.string.upload_failed) + " " + retJson;
                    // Picks the most specific text: timeout, then connection reset, otherwise the
                    // generic failure text.
                    if(retJson != null && retJson.toString().toLowerCase().contains("timeout")){
                        msg = getString(R.string.time_out) + " " + retJson;
                    }else if(retJson != null && retJson.toLowerCase().contains("connection") && retJson.toLowerCase().contains("reset")){
                        msg = getString(R.string.connection_reset) + " " + retJson;
                    }
                    handler.sendEmptyMessage(MSG_CHANGE_UI);
                }
                LogWriteFile.write(TAG, msg, "logDevUpgrade.txt");
            } catch (IOException e) {
                msg = getString(R.string.upload_failed) + " " + e;
                LogWriteFile.write(TAG, "异常:" + msg, "logDevUpgrade.txt");
                // Example: an error at 20 s is rechecked at 50 s, while an error at 60 s is shown
                // at once. Returning here sends no MSG_CHANGE_UI, so the progress bar stays
                // visible and the button stays disabled while waiting.
                if(System.currentTimeMillis() - startTime < TIME_OUT){
                    Message msgTmp = new Message();
                    msgTmp.what = MSG_TIME_OUT_IS_UPGRADE_SUCCESS;
                    msgTmp.obj = e.toString();
                    handler.sendMessageDelayed(msgTmp, 30*1000);
                    LogWriteFile.write(TAG, "小于超时时间 " + TIME_OUT + " 30秒后再判断真超时还是成功", "logDevUpgrade.txt");
                    return;
                }
                // Gives the same classification as the response-text branch, applied to the
                // exception text.
                if(e.toString().toLowerCase().contains("timeout")){
                    LogWriteFile.write(TAG, "异常：超时 ", "logDevUpgrade.txt");
                    msg = getString(R.string.time_out) + " " + e;
                }else if(e.toString().toLowerCase().contains("connection") && e.toString().toLowerCase().contains("reset")){
                    msg = getString(R.string.connection_reset) + " " + e;
                    LogWriteFile.write(TAG, "异常：连接重置 ", "logDevUpgrade.txt");
                }
                handler.sendEmptyMessage(MSG_CHANGE_UI);
                LogHelper.e(TAG, msg);
                e.printStackTrace();
            }
        }else{
            LogWriteFile.write(TAG, "复制失败 " + localDevPath, "logDevUpgrade.txt");
            msg = getString(R.string.copy_failed) + " " + localDevPath;
            handler.sendEmptyMessage(MSG_CHANGE_UI);
        }
    }

    /**跳转到系统wi-Fi设置*/
    private void showGoSystemSettingDialog(String msg, String title, String ensure) {
        // Skipped silently when the activity is not in the foreground. The upgrade start time is
        // still saved by the caller.
        if (!Utils.isForeground(this, this.getClass().getName())) {
            return;
        }
        mGoSystemWififrag = GoSystemWififrag.newInstance(msg, title, ensure);
        // The dialog gets this handler. Case 2 in BlurHandler clears the managed activities and
        // finishes this one.
        mGoSystemWififrag.setHandler(handler);
        mGoSystemWififrag.show(getFragmentManager(), null);
    }


    /**本地固件或者下载信息是否存在*/
    private boolean firmwareFileIsExists(){
        // Expects an "&"-separated record: number, numeric size, version, then an optional path
        // and serial, e.g. "A&1024&v1&/p&S". At least three fields are needed, and with more than
        // three, a fifth is read.
        String savedText = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
        if(TextUtils.isEmpty(savedText)){
            LogWriteFile.write(TAG, "固件升级 本地下载固件信息为空", "logDevUpgrade.txt");
            return false;
        }
        String[] arr = savedText.split("&");
        String devNumber = arr[0];
        String devVersionEx = arr[2];
        int fileSize = Integer.parseInt(arr[1]);
        String downloadPath = "";
        String serialNumberEx = "";
        if(arr.length > 3){
            downloadPath = arr[3];
            serialNumberEx = arr[4];
        }
        UpgradeDevice.getDownloadDevPath(this);
        // A three-field record leaves downloadPath empty, so the check fails here.
        if(TextUtils.isEmpty(downloadPath)){
            msg = getString(R.string.download_path_empty);
            handler.sendEmptyMessage(MSG_CHANGE_UI);
            return false;
        }
        // The existence check is on the intent's localDevPath, not on downloadPath.
        File devFile = new File(localDevPath);
        if(!devFile.exists()){
            msg = getString(R.string.file_does_not_exist) + " " + localDevPath;
            handler.sendEmptyMessage(MSG_CHANGE_UI);
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog when the screen is paused but not finishing, and drops the
        // reference.
        if(mGoSystemWififrag != null && !isFinishing()){
            mGoSystemWififrag.dismiss();
            mGoSystemWififrag = null;
        }
    }

    /**
     * Static and holding the activity weakly, so a delayed message (up to 30 s) does not keep a
     * closed activity alive. Messages arriving after the activity is collected are dropped.
     */
    private static class BlurHandler extends Handler {
        private final WeakReference<FirmwareUpgradeEeasytechActivity> mTarget;

        public BlurHandler(FirmwareUpgradeEeasytechActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FirmwareUpgradeEeasytechActivity activity = mTarget.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CHANGE_UI:
                    // Runs for every outcome, success included, so it always re-enables the button
                    // and hides progress.
                    activity.msgTv.setText(activity.msg);
                    activity.upload.setEnabled(true);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2://隐藏页面
                    ActivityManager.getActivityManager().removeAll();
                    activity.finish();
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    break;
                case MSG_UPLOAD_SUCCESS:{
                    // Saves the upgrade start time in whole seconds since the epoch, cast to int.
                    SharedPreferencesUtil.setDevUpgradeStartTime(activity, (int) (System.currentTimeMillis() / 1000));
                    activity.showGoSystemSettingDialog(activity.getString(R.string.dev_upgrade_tips_content) + (activity.isTimeOutSuccess?"!":""), null, activity.getString(R.string.i_know));
                    activity.upload.setEnabled(false);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    break;
                }
                // Runs on the main thread 30 s after the IOException. Still on camera Wi-Fi, or no
                // connection info, means a real timeout. Being on any other network is treated as
                // success.
                case MSG_TIME_OUT_IS_UPGRADE_SUCCESS:{//判断超时时间到底是否上传指令成功
                    WifiInfo wifiInfoTmp = activity.wifiManager.getConnectionInfo();
                    String errorText = (String) msg.obj;
                    if(wifiInfoTmp != null){
                        String ssid = wifiInfoTmp.getSSID();
                        if(Utility.isCameraWifi(ssid)){
                            activity.msg = activity.getString(R.string.time_out) + " " + errorText;
                            activity.handler.sendEmptyMessage(MSG_CHANGE_UI);
                        }else{
                            activity.isTimeOutSuccess = true;
                            // The elapsed time is counted from uploadTime, so it includes the
                            // 30-second wait.
                            activity.msg = activity.getString(R.string.upload_success) + "! " + activity.getString(R.string.time) + (System.currentTimeMillis() - activity.uploadTime) / 1000 + activity.getString(R.string.seconds);
                            LogWriteFile.write(activity.TAG, activity.msg, "logUrl.txt");
                            activity.handler.sendEmptyMessage(MSG_CHANGE_UI);
                            activity.handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                        }
                    }else{
                        activity.msg = activity.getString(R.string.time_out) + " " + errorText;
                        activity.handler.sendEmptyMessage(MSG_CHANGE_UI);
                    }
                }

            }
        }
    }
}
