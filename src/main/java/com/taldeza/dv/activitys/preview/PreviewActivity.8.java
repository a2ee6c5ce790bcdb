package com.taldeza.dv.activitys.preview;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.aboutdevice.FirmwareUpgradeEeasytechActivity;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.taldeza.dv.manager.redbot.RedBotManager;
import com.taldeza.dv.view.dialog.Dialogfrag;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.selnelor.cameralib.utils.net.HttpResult;
import com.selnelor.cameralib.utils.updata.UpgradeDevice;
import com.prirolix.base.R;
import com.prirolix.base.utils.Common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends CheckPermissionActivity {

    private TextView mTextEmrRecording;
    private TextView mRec;
    private ProgressBar mProgressBar;
    private TextView testRtcTime;
    private TextView testrtc;
    private final MsgHandler handler;

    private boolean isGetRtcTime;
    private long startRecordTime;
    private Dialogfrag checkDevUpgradeDialog;
    private Dialogfrag checkSpeechDialog;
    private boolean isSendStopRecording;
    private boolean connectingExit;

    private void testRtcCmdMst() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on a worker thread, and the label is updated on the UI thread.
                HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=RtcCheck");

                String res ;
                if (result.statusCode == 200) {
                    LogHelper.d("PreviewActivity", " 成功");
                    if (result.content.contains("pass")) {
                        res = "pass";
                    } else if (result.content.contains("fail")) {
                        res = "fail";
                    } else {
                        res = result.content;
                    }

                } else {
                    LogHelper.d("PreviewActivity", " 失败");
                    res = "请求错误";

                }
                final String finalResult = res;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any result containing "pass" counts as success. Other strings, including
                        // error text, are shown as failure along with their content.
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else {
                            testrtc.setText("RTC 未通过 "+finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();

    }

    private void testRtcCmdFvDvr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = HttpProxy.doHttpGetForContent("http://192.168.201.1/?cmd=555");

                String res;
                if (result.statusCode == 200) {
                    res = result.content;
                    LogHelper.d("PreviewActivity", " 成功 " + res);
                    String pass = res;
                    try {
                        JSONObject jsonObject = new JSONObject(res);

                        int status = jsonObject.getInt("status");
                        // A status of 0 means the device supports the check. A value of 1 is pass,
                        // 0 is fail, and any other number is shown as is.
                        if(status == 0){
                            //支持
                            int value = jsonObject.getInt("value");
                            if(value == 1) {
                                pass = "pass";
                            }else if(value == 0){
                                pass = "fail";
                            }else {
                                pass = value+"";
                            }
                        }else {
                            pass = "不支持 "+res;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    res = pass;

                } else {
                    LogHelper.d("PreviewActivity", " 成功 null");
                    LogHelper.d("PreviewActivity", " 失败");
                    res = "请求错误";

                }
                final String finalResult = res;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else if (finalResult.contains("不支持")) {
                            testrtc.setText("RTC 不支持");
                            testrtc.setTextColor(Color.RED);
                        } else {
                            testrtc.setText("RTC 未通过 " + finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();

    }

    private void getRtcTimeHiDvr() {
        LogHelper.d("PreviewActivity", "获取RTC时间");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> out = new HashMap<>();
                String rtcResult = null;
                String url = "http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?";
                int ret = HttpProxy.doForMap(url, out);
                if (ret == 0) {
                    rtcResult = out.get("rtc");
                    // An empty "rtc" field is shown as "Not Supported". A failed request leaves
                    // the result null.
                    if (TextUtils.isEmpty(rtcResult)) {
                        rtcResult = "Not Supported";
                    }
                }

                LogHelper.d("PreviewActivity", "rtcResult "+rtcResult);
                final String finalResult = rtcResult;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testRtcTime.setText(finalResult);
                        // This flag is set only after the label is updated, whether or not a time
                        // was obtained.
                        isGetRtcTime = true;
                    }
                });
            }
        }).start();
    }

    private void exitActivity() {
        LogHelper.d("PreviewActivity", "background exitActivity()");
        // Repeated exit requests are ignored once an exit has been requested during connection.
        if (connectingExit) {
            return;
        }
        // While still connecting, the exit is only recorded and message 3 is removed. The actual
        // teardown happens elsewhere once connecting ends.
        if (isConnecting(false)) {
            LogHelper.d("PreviewActivity", "在退出.." + connectingExit);
            showProgressBar(getString(R.string.exiting), 0);
            LogWriteFile.wTest("PreviewActivity", "按了退出，关闭播放线程");
            handler.removeMessages(3);

            connectingExit = true;
            return;
        }

        showProgressBar(getString(R.string.waiting), 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A hidden REC indicator means the device is not recording, so recording is
                // started before the preview is left.
                if (mRec.getVisibility() != View.VISIBLE) {
                    LogHelper.d("PreviewActivity", "167893 未录像，正在开启录像...");
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
                } else {
                    LogHelper.d("PreviewActivity", "167893 正在录像，不用开启");
                }
                LogWriteFile.write("PreviewActivity", "退出预览界面，发送开始录像",
                        "logAutoRecord.txt");
                // The client is unregistered before the result is chosen. Its return code decides
                // between result 5 and 0.
                final int ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().unregisterClient(GlobalData.CAMERA_DEVICE.ip, GlobalData.CAMERA_DEVICE.clientIP);

                // If the activity is already finishing, setting the result and navigating is
                // skipped.
                if (isFinishing() ) {
                    LogHelper.d("PreviewActivity", "2222 Activity is finishing. Skip setResult and finish.");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ret == 0) {
                            LogHelper.d("PreviewActivity", "2222 以1的方式退出");
                            setResult(5);
                        } else {
                            LogHelper.d("PreviewActivity", "2222 以0的方式退出");
                            setResult(0);

                        }


                        // In auto-test mode the flow returns to the scan screen and finishes.
                        // Otherwise the handshake thread is told to exit and the device manager is
                        // opened.
                        if (Confecting.isAutoTestToggle) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.setClass(PreviewActivity.this, DeviceScanActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                            goDeviceManagerActivity(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        }
                    }
                });
            }
        }).start();
    }

    private void goDeviceManagerActivity(int flag) {
        Intent intent = new Intent();
        intent.addFlags(flag);
        // "from" = 1 tells the device manager it was opened from the preview.
        intent.putExtra("from", 1);
        intent.setClass(PreviewActivity.this, DeviceManagerActivity.class);
        startActivity(intent);
    }


    private boolean checkDevUpgrade() {
        LogHelper.d("PreviewActivity", "检测固件升级");

        String str = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
        if (TextUtils.isEmpty(str)) {
            LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
            return false;
        }
        // The stored record is "&"-separated as packageName, versionCode, local and optionally
        // downloadPath and updateModel. For example, "pkg&120&x&/d/fw.bin&M1" gives lastDevVal 120
        // and downloadPath "/d/fw.bin".
        String[] strings = str.split("&");
        String packageName = strings[0];
        String local = strings[2];
        int lastDevVal = Integer.parseInt(strings[1]);
        String updateModel = "";
        String downloadPath = "";
        if (strings.length > 3) {
            downloadPath = strings[3];
            updateModel = strings[4];
        }
        int versionCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();

        String currentPackName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();
        String ssid = GlobalData.CAMERA_DEVICE.SSID;
        ssid = Utility.removeDoubleQuote(ssid);

        // A stored version code below 100 is taken to mean no firmware info was obtained from the
        // server, so no upgrade is offered.
        if (lastDevVal < 100) {
            LogHelper.d("PreviewActivity", "固件升级 没有从服务器获取到固件信息 "+str);
            return false;
        }

        if (currentPackName == null) {
            return false;
        } else if (!currentPackName.equals(packageName)) {
            LogHelper.d("PreviewActivity", "固件升级 " +
                    "与上一次连接的记录仪固件包名不一致 " +
                    "\n当前包名:" + currentPackName + "\n服务器包名:" + packageName + "\n");

            RedBotManager.getInstence().clearDevRedBot(getApplicationContext());
            handler.sendEmptyMessage(5015);
            return false;


        } else if (versionCode >= lastDevVal) {
            LogHelper.d("PreviewActivity", "固件升级 " +
                    "已经是最新版本\n当前code:" + versionCode + "\n服务器code:" + lastDevVal + "\n");
            return false;
        } else {
            String devType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
            switch (devType) {
                case "eeasytechDvr": {
                    // Older eeasytech firmware below version 108 only upgrades on the 230 platform
                    if (versionCode < 108 && !EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr, getApplicationContext())) {
                        LogWriteFile.write("PreviewActivity", "亿智220方案，108版本以上才支持固件升级 当前版本 " + versionCode, "logDevUpgrade.txt");
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
            //升级
            String localDevPath = UpgradeDevice.getDownloadDevPath(this);
            // Without a download path there is no file name to locate locally, so the upgrade is
            // dropped.
            if (TextUtils.isEmpty(downloadPath)) {
                LogWriteFile.write("PreviewActivity", "固件升级 没有下载路径", "logDevUpgrade.txt");
                return false;
            }
            String updateName = Utility.getFileName1(downloadPath);
            localDevPath += updateName;
            File updateFile = new File(localDevPath);
            // The dialog is shown only after the downloaded package exists on disk under the local
            // download directory.
            if (!updateFile.exists()) {
                LogWriteFile.write("PreviewActivity", "固件升级 升级文件不存在 " + localDevPath + " downloadPath " + downloadPath, "logDevUpgrade.txt");
                return false;
            }
            // The version info is saved before message 5015 is sent, so the indicator reads the
            // new version.
            RedBotManager.getInstence().saveDevLocalVerInfo(getApplicationContext(),
                    lastDevVal, updateName, currentPackName);

            //给Fragment发送通知，自动下载的版本下载完成，请更新固件绿点红点
            handler.sendEmptyMessage(5015);
            //弹框提示升级
            String loatDevUpgradeDialogInfo = SharedPreferencesUtil.getDevUpgradeDialogInfo(getApplicationContext());
            // The dialog info is stored as "version&shown". The dialog pops up only while the
            // shown flag is false.
            if (loatDevUpgradeDialogInfo != null && !loatDevUpgradeDialogInfo.equals("")) {
                String[] strings1 = loatDevUpgradeDialogInfo.split("&");
                int loatDevVal = Integer.parseInt(strings1[0]);
                boolean isPup = Boolean.parseBoolean(strings1[1]);
                if (!isPup) {
                    showDevUpgradeDialog(updateModel, localDevPath);
                    LogWriteFile.write("PreviewActivity", "未弹过，弹窗", "logDevUpgrade.txt");
                } else {
                    LogWriteFile.write("PreviewActivity", "已弹过，不弹", "logDevUpgrade.txt");
                }
            } else {
                // On first detection the record is written with shown=false, so later checks take
                // the branch above instead of this one.
                SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),
                        lastDevVal + "&false");
                showDevUpgradeDialog(updateModel, localDevPath);
                LogWriteFile.write("PreviewActivity", " loatDevUpgradeDialogInfo == null", "logDevUpgrade.txt");
            }

            // True only when an upgrade is available and the dialog path was reached, even if the
            // dialog was suppressed as already shown.
            return true;
        }
    }

    private boolean isDevUpgradeing() {
        int startTime = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int rtmStartTime = SharedPreferencesUtil.getRestoreStartTime(this);
        // Epoch seconds are cast to int so they compare directly with the int start times read
        // from preferences.
        int currentSec = (int) (System.currentTimeMillis() / 1000) ;
        // Stored start times later than the current clock mean the clock moved backwards, so no
        // upgrade or restore is treated as in progress rather than producing a negative elapsed
        // time.
        if(startTime > currentSec || rtmStartTime > currentSec ){
            return false;
        }
        int result = currentSec - startTime ;
        int rtmResult = currentSec - rtmStartTime ;
        // An upgrade counts as running for 45 seconds after its start time and a restore for 10
        // seconds. For example, an upgrade started at second 1000 and checked at second 1030 gives
        // 30, which is below 45, so this returns true.
        if(result < 45 || rtmResult < 10){
            return true;
        }else {
            return false;
        }
    }

    private void showSpeechDialog() {
        // The dialog and its listeners are created once and reused on later calls.
        if (checkSpeechDialog == null) {
            checkSpeechDialog = Dialogfrag.newInstance(getString(R.string.speech_activate)
                    , getString(R.string.speech_activate_tips)
                    , getString(R.string.cancel), getString(R.string.activate_immediately));
            checkSpeechDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConnecting(true)) {
                        return;
                    }
                    // Further taps are ignored while the waiting progress is already showing.
                    if (mProgressBar.getVisibility() == View.VISIBLE && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) {
                        return;
                    }
                    LogHelper.d("PreviewActivity", "固件升级 Click 显示加载");
                    showProgressBar(getString(R.string.waiting),0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            // A "true" emrrecord flag marks the device as in emergency recording.
                            // In that state recording is not stopped and the next screen is not
                            // opened.
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState = 
                                        "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN"
                                    .equals(GlobalData.CAMERA_DEVICE.workState)) {

                                // If recording started less than a second ago, the thread waits
                                // one second before sending stop.
                                if(System.currentTimeMillis() - startRecordTime < 1000){
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像", "logAutoRecord.txt");
                                if (ret.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    Intent intent = new Intent(PreviewActivity.this,ActivateSpeechActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }).start();
                }
            });
        }
        // The dialog is not shown on an activity that is finishing.
        if (!isFinishing()) {
            checkSpeechDialog.show(getFragmentManager(), null);
        }
    }
    private void showDevUpgradeDialog(String model, final String localDevPath) {
        if (checkDevUpgradeDialog == null) {
            checkDevUpgradeDialog = Dialogfrag.newInstance(getString(R.string.dev_upgrade_title),
                    model, getString(R.string.cancel), getString(R.string.update_immediately));
            checkDevUpgradeDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mPopupLayout) {
                    if (isConnecting(true)) {
                        return;
                    }
                    // This marks that the stop-recording command was sent on purpose for the
                    // upgrade.
                    isSendStopRecording = true;
                    LogWriteFile.write("PreviewActivity", "Click 显示加载", "logDevUpgrade.txt");
                    showProgressBar(getString(R.string.waiting),0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState =
                                        "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN"
                                    .equals(GlobalData.CAMERA_DEVICE.workState)) {

                                Common.Result ret = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像，准备进入固件升级页面", "logDevUpgrade.txt");
                                // The upgrade screen opens only after the device confirms that
                                // recording stopped (return code 0).
                                if (ret.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入固件升级页面", "logDevUpgrade.txt");

                                    Intent intent;
                                    String devType = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                                    switch (devType) {
                                        // Eeasytech devices use their own upgrade screen and
                                        // receive the local package path. Other devices go to the
                                        // about-device screen.
                                        case "eeasytechDvr":
                                            LogWriteFile.write("PreviewActivity", "亿智方案", "logDevUpgrade.txt");
                                            intent = new Intent();
                                            intent.setClass(PreviewActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                            intent.putExtra("localDevPath", localDevPath);
                                            startActivity(intent);
                                            break;
                                        default:
                                            intent = new Intent(PreviewActivity.this, AboutDeviceActivity.class);
                                            break;
                                    }

                                    intent.putExtra("isFromMain", true);
                                    startActivity(intent);
                                }
                            }
                        }
                    }).start();

                }
            });

            checkDevUpgradeDialog.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mPopupLayout) {
                    String autoDownloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
                    if (TextUtils.isEmpty(autoDownloadDevInfo)) {
                        LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
                        return;
                    }
                    String[] strings1 = autoDownloadDevInfo.split("&");
                    int val = Integer.parseInt(strings1[1]);
                    LogWriteFile.write("PreviewActivity", val + " 版本不再弹窗", "logDevUpgrade.txt");
                    // The cancel button stores the current server version with shown=true, which
                    // suppresses the popup on later checks.
                    String dialogInfo = val + "&true";
                    SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),dialogInfo);
                }
            });
        }
        if (!isFinishing()) {
            checkDevUpgradeDialog.show(getFragmentManager(), null);
        }
    }

}
