package com.taldeza.dv.activitys.test;
import android.app.Activity;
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
import com.taldeza.dv.activitys.test.view.Dialogfrag;
import com.taldeza.dv.manager.redbot.RedBotManager;
import com.selnelor.cameralib.device.eeasytech.EeasytechUtil;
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
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends CheckPermissionActivity {

    private TextView mRec;
    private TextView mTextEmrRecording;
    private ProgressBar mProgressBar;
    private Dialogfrag checkSpeechDialog;
    private Dialogfrag checkDevUpgradeDialog;

    private long startRecordTime; // 距此时间不足1秒时，停止录像前先等待

    private final MsgHandler handler;

    private boolean connectingExit = false;

    private TextView testrtc;
    private TextView testRtcTime;
    private boolean isGetRtcTime;

    private void testRtcCmdMst() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=RtcCheck";
                HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
                String s;
                if (httpResult.statusCode == 200) {
                    LogHelper.d("PreviewActivity", " 成功");
                    s = httpResult.content;
                    // "pass" is checked before "fail". Any other response body is passed through
                    // unchanged and shown as a failure with its text.
                    if (s.contains("pass")) {
                        s = "pass";
                    } else if (s.contains("fail")) {
                        s = "fail";
                    }
                } else {
                    LogHelper.d("PreviewActivity", " 失败");
                    s = "请求错误";
                }
                final String finalResult = s;
                TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else {
                            testrtc.setText("RTC 未通过 " + finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(TestActivity.this.getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();
    }

    private void testRtcCmdFvDvr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://192.168.201.1/?cmd=555";
                HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
                String s;
                // Only HTTP 200 is parsed. Any other status shows "请求错误".
                if (httpResult.statusCode == 200) {
                    s = httpResult.content;
                    LogHelper.d("PreviewActivity", " 成功 " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");

                        // A nonzero status means the device does not support the check. The "不支持"
                        // prefix is what the UI branch below matches on.
                        if (status == 0) {
                            int value = jsonObject.getInt("value");
                            // Value 1 is pass and 0 is fail. Any other value is shown as its
                            // number.
                            if (value == 1) {
                                s = "pass";
                            } else if (value == 0) {
                                s = "fail";
                            } else {
                                s = value + "";
                            }
                        } else {
                            s = "不支持 " + s;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    LogHelper.d("PreviewActivity", " 成功 null");
                    LogHelper.d("PreviewActivity", " 失败");
                    s = "请求错误";
                }
                final String finalResult = s;
                TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult.contains("pass")) {
                            testrtc.setText("RTC 测试通过");
                            testrtc.setTextColor(Color.GREEN);
                        } else if (finalResult.contains("不支持")) {
                            testrtc.setText("RTC 不支持" );
                            testrtc.setTextColor(Color.RED);
                        } else {
                            testrtc.setText("RTC 未通过 " + finalResult);
                            testrtc.setTextColor(Color.RED);
                        }
                        ToastManager.displayToastShort(TestActivity.this.getApplicationContext(), finalResult);
                    }
                });
            }
        }).start();
    }

    private void getRtcTimeHiDvr() {
        LogHelper.d("PreviewActivity","获取RTC时间");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                String url = "http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?";
                String rtcResult = null;
                int result = HttpProxy.doForMap(url, map);
                // A result of 0 means the request succeeded. A missing or empty "rtc" entry is
                // then shown as "Not Supported". On failure, finalResult stays null and setText
                // receives null.
                if (result == 0) {
                    rtcResult = map.get("rtc");
                    if (TextUtils.isEmpty(rtcResult)) {
                        rtcResult = "Not Supported";
                    }
                }
                LogHelper.d("PreviewActivity", "rtcResult " + rtcResult);

                final String finalResult = rtcResult;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testRtcTime.setText(finalResult);
                        // The flag is set on the UI thread only after the text has been updated.
                        isGetRtcTime = true;
                    }
                });
            }
        }).start();
    }


    /**
     * 退出预览：未录像时先开启录像，连接中则等待退出，否则直接结束页面。
     */
    private void exitActivity() {
        // A second exit request while an earlier one is waiting for the connection to close is
        // ignored.
        if (connectingExit) {
            return;
        }
        // A hidden record marker means the device is not recording, so recording is restarted on
        // leaving. The command runs on a worker thread because it is a network call.
        if (mRec.getVisibility() != View.VISIBLE) { // 录像标识未显示，表示没有在录像，开启录像
            LogHelper.d("PreviewActivity", "167893 未录像，正在开启录像...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("start");
                    LogWriteFile.write("PreviewActivity", "退出预览界面，发送开始录像", "logAutoRecord.txt");
                }
            }).start();
        } else {
            LogHelper.d("PreviewActivity", "167893 正在录像，不用开启");
        }
        // While connecting, the page is not finished here. Message 3 is removed and connectingExit
        // is set so a later step can complete the exit.
        if (isConnecting(false)) {
            LogHelper.d("PreviewActivity", "在退出.." + connectingExit);
            showProgressBar(getString(R.string.exiting), 0);
            LogWriteFile.wTest("PreviewActivity", "按了退出，关闭播放线程");
            handler.removeMessages(3);
            connectingExit = true;
        } else {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        }
    }

    /**
     * 检测是否有固件升级，有已下载的新固件时显示小红点并提示用户升级。
     */
    private boolean checkDevUpgrade() {
        LogHelper.d("PreviewActivity", "检测固件升级");

        // 当前的固件包名与服务器的一致且服务器版本更新时才提示升级。
        String downloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
        if (TextUtils.isEmpty(downloadDevInfo)) {
            LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
            return false;
        }

        // The stored record is "serverPackage&versionCode&tempPath", optionally followed by
        // "&downloadPath&description". Index 1 must parse as an int, or parseInt throws.
        String[] split = downloadDevInfo.split("&");
        String serverPackageName = split[0];
        String downloadPath4Temp = split[2];
        int versionCode = Integer.parseInt(split[1]); // 服务器获取的版本号

        // 下载路径和升级说明
        String downloadPath = "";
        String description = "";
        // Only records with more than three fields carry a download path. Without one, no red dot
        // or dialog is produced and the method ends at the "no download path" branch.
        if (split.length > 3) {
            downloadPath = split[3];
            description = split[4];
        }

        int currVerCode = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionCode();
        String currPackageName = GlobalData.CAMERA_DEVICE.deviceAttr.getVersionPackageName();

        Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID);

        // A server version code below 100 is treated as no firmware info having been fetched.
        if (versionCode < 100) {
            LogHelper.d("PreviewActivity", "固件升级 没有从服务器获取到固件信息 " + downloadDevInfo);
            return false;
        } else if (currPackageName == null) {
            return false;
        } else if (!currPackageName.equals(serverPackageName)) {
            LogHelper.d("PreviewActivity", "固件升级 与上一次连接的记录仪固件包名不一致 "
                    + "\n当前包名:" + currPackageName
                    + "\n服务器包名:" + serverPackageName
                    + "\n");
            // 当前包名与服务器返回的包名不同时，直接删除本地版本信息
            RedBotManager.getInstence().clearDevRedBot(getApplicationContext());
            handler.sendEmptyMessage(5015);
            return false;
        } else if (currVerCode >= versionCode) {
            LogHelper.d("PreviewActivity", "固件升级 已经是最新版本"
                    + "\n当前code:" + currVerCode
                    + "\n服务器code:" + versionCode
                    + "\n");
            return false;
        } else if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("eeasytechDvr") && currVerCode < 108 &&
                !EeasytechUtil.is230(GlobalData.CAMERA_DEVICE.deviceAttr,getApplicationContext()) ){
            LogWriteFile.write("PreviewActivity", "亿智220方案，108版本以上才支持固件升级 当前版本 " + currVerCode,"logDevUpgrade.txt");
            return false;
        }

        // 检查完所有条件并且有新固件，显示小红点。
        String devLocalDownloadPath = UpgradeDevice.getDownloadDevPath(this);
        if (!TextUtils.isEmpty(downloadPath)){ // 有下载路径且文件已下载时显示小红点
            String localDownloadDevPath = Utility.getFileName1(downloadPath);
            String localDevPath = devLocalDownloadPath + localDownloadDevPath;
            // The red dot is shown only when the file has actually been downloaded into the local
            // firmware directory under the name taken from downloadPath.
            if (!new File(localDevPath).exists()){
                LogWriteFile.write("PreviewActivity", "固件升级 升级文件不存在 " + localDevPath + " downloadPath " +downloadPath
                        ,"logDevUpgrade.txt");
                return false;
            }
            // Local version info is saved before message 5015 is sent so the handler sees the new
            // version and file name.
            RedBotManager.getInstence().saveDevLocalVerInfo(getApplicationContext(), versionCode, localDownloadDevPath, currPackageName);
            handler.sendEmptyMessage(5015);

            String loatDevUpgradeDialogInfo = SharedPreferencesUtil.getDevUpgradeDialogInfo(getApplicationContext());
            // The dialog record has the form "versionCode&shown". It is written with "false"
            // before the dialog opens, and the cancel button later rewrites it with "true". Until
            // cancel is pressed, the dialog is offered again on each check.
            if (loatDevUpgradeDialogInfo == null || loatDevUpgradeDialogInfo.equals("")){ // 还没有存储过，说明没弹过弹窗
                SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),versionCode + "&" + "false");
                showDevUpgradeDialog(description,localDevPath);// 弹出弹窗提示升级
                LogWriteFile.write("PreviewActivity", " loatDevUpgradeDialogInfo == null","logDevUpgrade.txt");
            } else {
                String[] dialogInfoArray = loatDevUpgradeDialogInfo.split("&");
                int upgradeVersionCode = Integer.parseInt(dialogInfoArray[0]);
                boolean isDialogShowed = Boolean.parseBoolean(dialogInfoArray[1]);
                if (!isDialogShowed){// 没有弹过弹窗 弹窗提示升级
                    showDevUpgradeDialog(description,localDevPath);// 弹出弹窗提示升级
                    LogWriteFile.write("PreviewActivity", "未弹过，弹窗","logDevUpgrade.txt");
                } else {
                    LogWriteFile.write("PreviewActivity", "已弹过，不弹","logDevUpgrade.txt");
                }

            }

            // Returns true whenever a downloaded newer firmware exists, whether or not the dialog
            // was shown this time.
            return true;
        }

        LogWriteFile.write("PreviewActivity", "固件升级 没有下载路径", "logDevUpgrade.txt");
        return false;
    }

    /**
     * 记录仪是否正在升级（按记录的升级和恢复开始时间判断）
     */
    private boolean isDevUpgradeing() {
        int devUpgradeStartTime = SharedPreferencesUtil.getDevUpgradeStartTime(this);
        int restoreTime = SharedPreferencesUtil.getRestoreStartTime(this);

        // Both stored start times are in whole seconds, so "now" is truncated the same way before
        // the times are compared.
        int certainTime = (int) (System.currentTimeMillis() / 1000);

        // A start time later than "now" makes the whole check false rather than counting as in
        // progress.
        if (devUpgradeStartTime <= certainTime && restoreTime <= certainTime) {// 两个时间都不在未来时，才按时间差判断

            // Upgrade counts as running for 45 seconds after its start and restore for 10 seconds
            // after its start. For example, now=1000, upgrade=970 and restore=900 gives 30<45, so
            // true. Upgrade=950 and restore=992 gives 50 and 8, so also true.
            boolean b1 = (certainTime - devUpgradeStartTime < 45) || (certainTime - restoreTime < 10);
            return b1;
        }
        return false;
    }

    /**
     * 显示语音激活弹窗
     */
    private void showSpeechDialog() {
        if (checkSpeechDialog == null) {
            checkSpeechDialog = Dialogfrag.newInstance(
                    getString(R.string.speech_activate),
                    getString(R.string.speech_activate_tips),
                    getString(R.string.cancel),
                    getString(R.string.activate_immediately));

            checkSpeechDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConnecting(true)) {return;}

                    // While the waiting progress is already shown, repeated taps return early so
                    // only one stop-and-navigate thread runs.
                    if (mProgressBar.getVisibility() == View.VISIBLE && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) { // 已经在等待时不要重复处理
                        return;
                    }

                    LogHelper.d("PreviewActivity", "固件升级 Click 显示加载");
                    showProgressBar(getString(R.string.waiting), 0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            // A device reporting emergency recording is marked STATEMNG_EMR_BEGIN.
                            // In that state recording is not stopped and no page is opened.
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState)) {
                                // A stop sent less than a second after recording started is
                                // delayed by a full second first, as the startRecordTime field
                                // notes.
                                if (System.currentTimeMillis() - startRecordTime < 1000) {
                                    try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                                }
                                Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像", "logAutoRecord.txt");

                                // The next page opens only when the stop command returns 0. On
                                // failure the waiting progress stays as it is.
                                if (result.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    Class toGoClass = ActivateSpeechActivity.class;
                                    Intent intent = new Intent(TestActivity.this, toGoClass);
                                    // startActivity is called from the worker thread, not through
                                    // runOnUiThread.
                                    startActivity(intent);
                                }

                            }
                        }
                    }).start();

                }
            });
        }

        // Showing a dialog fragment on a finishing activity is skipped.
        if (!isFinishing()) {
            checkSpeechDialog.show(getFragmentManager(), null);
        }

    }

    /**
     * 显示固件升级弹窗
     */
    private void showDevUpgradeDialog(String description, String localDevPath) {
        // The dialog and its listeners are built once. Later calls reuse them, so the right-click
        // listener keeps the localDevPath from the first call.
        if (checkDevUpgradeDialog == null) {
            checkDevUpgradeDialog = Dialogfrag.newInstance(
                    getString(R.string.dev_upgrade_title),
                    description,
                    getString(R.string.cancel),
                    getString(R.string.update_immediately));

            checkDevUpgradeDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConnecting(true)) {return;}

                    if (mProgressBar.getVisibility() == View.VISIBLE && mTextEmrRecording.getText().toString().equals(getString(R.string.waiting))) { // 已经在等待时不要重复处理
                        return;
                    }

                    LogHelper.d("PreviewActivity", "固件升级 Click 显示加载");
                    showProgressBar(getString(R.string.waiting), 0);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Common.WorkState workState = new Common.WorkState();
                            GlobalData.CAMERA_DEVICE.getWorkState(workState);
                            if ("true".equals(workState.emrrecord)) {
                                GlobalData.CAMERA_DEVICE.workState = "STATEMNG_EMR_BEGIN";
                            }
                            // The flow is the same as the speech dialog except that there is no
                            // one-second wait before stopping.
                            if (!"STATEMNG_EMR_BEGIN".equals(GlobalData.CAMERA_DEVICE.workState)) {
                                Common.Result result = GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
                                LogWriteFile.write("PreviewActivity", "停止录像，准备进入语音激活页面", "logAutoRecord.txt");

                                if (result.returnCode == 0) {
                                    LogWriteFile.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    Intent intent;
                                    String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                                    // eeasytechDvr devices go to their own upgrade page with the
                                    // local firmware path. All other devices go to the about page.
                                    // Both receive isFromMain=true.
                                    switch (currentDevice) {
                                        case "eeasytechDvr":
                                            intent = new Intent();
                                            intent.setClass(TestActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                            intent.putExtra("localDevPath", localDevPath);
                                            break;
                                        default:
                                            intent = new Intent(TestActivity.this, AboutDeviceActivity.class);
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
                public void onClick(View v) {
                    // Cancel re-reads the stored download record instead of using a captured
                    // value, and marks that version's dialog as shown so it is not offered again.
                    String downloadDevInfo = SharedPreferencesUtil.getAutoDownloadDevInfo(getApplicationContext());
                    if (TextUtils.isEmpty(downloadDevInfo)) {
                        LogHelper.d("PreviewActivity", "固件升级 本地下载固件信息为空");
                        return;
                    }

                    String[] split = downloadDevInfo.split("&");
                    int versionCode = Integer.parseInt(split[1]); // 服务器获取的版本号

                    LogWriteFile.write("PreviewActivity", versionCode + " 版本不再弹窗","logDevUpgrade.txt");
                    String s = versionCode + "&" + "true";
                    SharedPreferencesUtil.setDevUpgradeDialogInfo(getApplicationContext(),s);
                }
            });
        }

        // Showing a dialog fragment on a finishing activity is skipped.
        if (!isFinishing()) {
            checkDevUpgradeDialog.show(getFragmentManager(), null);
        }
    }

    public byte[] decodeValue(ByteBuffer byteBuffer) {
        // Copies the bytes between position and limit and advances position to limit.
        byte[] bytes = new byte[byteBuffer.limit() - (byteBuffer.position())];
        byteBuffer.get(bytes);
        return bytes;
    }

    public byte[] decodeValue1(ByteBuffer buffer) {
        int len = buffer.remaining();
        byte[] dst = new byte[len];
        buffer.get(dst, 0, len);
        buffer.clear();
        byte[] array = new byte[buffer.capacity()];

        return array;
    }

}
