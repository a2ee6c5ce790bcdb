package com.taldeza.dv.activitys.test;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.activitys.test.adapter.TestAdapter;
import com.taldeza.dv.activitys.test.bean.TestItem;
import com.taldeza.dv.activitys.test.manager.TestManager;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.taldeza.dv.manager.wificonnect.WififConnectManager;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.selnelor.cameralib.utils.ToastManager;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.manager.MapManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a device self-test run: it plays the camera's preview stream and marks test items
 * from socket messages the device reports. The message handler, receivers and touch listener are
 * inner classes, so they need a live activity to touch its views.
 */
public class TestActivity extends CheckPermissionActivity {
    /******************** UI全局变量或常量开始 ********************/
    private RelativeLayout layoutCommandBar;
    private LinearLayout layoutInfoBar;
    private TextView tvPrompt;
    private ImageView ivWifiSignal;
    private View blackView;
    private Cicle redDot;
    private ImageView lockImg;

    private RelativeLayout layoutEmrRecording;
    private TextView mTextEmrRecording;
    private ProgressBar mProgressBar;

    private final MsgHandler handler;

    private TestAdapter testAdapter;
    /******************** UI全局变量或常量结束 ********************/

    private String mRtspURL;
    private String mCamChnl;
    private IjkVideoView mVideoView;
    private WifiManager manager;
    private WififConnectManager mWififConnectManager;

    private boolean isShowProgress = false;

    /******************** 其他变量与常量开始 ********************/
    // 单次从wifi设备断开的次数
    private int disCount = 0;
    private long lastRtcTimeLong;
    /******************** 其他变量与常量结束 ********************/

    private boolean isShowOverlay = false;

    class FullScreenTask implements Runnable {
        @Override
        public void run() {
            LogHelper.d("PreviewActivity", "Set FullScreen");
            isShowOverlay = true;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the thread whose Looper it was built with. It keeps the activity only through a weak
     * reference, so a delayed message cannot keep a closed activity alive; once the activity is
     * collected, every message is dropped.
     */
    private class MsgHandler extends Handler {
        private WeakReference<TestActivity> activity = null;

        public MsgHandler(TestActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the cases that call through instance are guarded by this check. The other cases
            // reach the outer activity's fields directly and need the activity to still hold its
            // views.
            TestActivity instance = this.activity.get();
            if (instance == null) {
                LogHelper.d("PreviewActivity", "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            LogHelper.d("PreviewActivity", "msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    instance.updateInfoBar();
                    break;
                case 2:
                    tvPrompt.setText("");
                    break;
                case 0:
                    promptSaved(msg.arg1);
                    break;
                case 8:
                    instance.processMsgConfigurationChanged();
                    break;
                case 7:
                    instance.updateUIByModeAndWorkState();
                    break;
                case 16:
                    backToDeviceManage();
                    break;
                case 5015:
                    boolean isShowRedBotInPreviewAct = RedBotSharedPreUtil.isShowRedBotInPreviewAct(getApplicationContext());
                    redDot.setVisibility(isShowRedBotInPreviewAct ? View.VISIBLE : View.GONE);
                    LogHelper.d("PreviewActivity", "redbot 预览界面红点 " + isShowRedBotInPreviewAct);
                    break;
                case 5:
                    promptSdInfo(msg.arg1);
                    break;
                case 6:
                    promptSdInfoEmmc(msg.arg1);
                    break;
                case 66:
                    // Service is looked up by its class name as a string, so renaming or moving
                    // that class makes this check always fail. It would then start the service
                    // again every 5 seconds.
                    if (Utils.isServiceRunning(getApplicationContext(), "com.selnelor.cameralib.service.MessageService")) {
                        // 已经有socket服务了，不需要再启动
                    } else {
                        // 启动socket服务，5秒后再检查
                        startService();
                        // This re-check repeats every 5 seconds until the service shows as
                        // running. It stops only then.
                        handler.sendEmptyMessageDelayed(66, 5000);
                    }
                    break;
                case 29:
                    LogHelper.d("PreviewActivity", "MSG_REFRESH_SENSOR_ID: mCamChnl = " + mCamChnl);
                    initAndStartPlayer(mRtspURL);
                    break;
                case 3:
                    // 每3秒检查一次预览是否在播放
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        hideProgressBar();
                        return;
                    }
                    blackView.setVisibility(View.GONE);
                    // Drop any queued copy before re-posting below, so only one 3-second check is
                    // pending at a time.
                    removeMessages(3);
                    if (mVideoView != null) {
                        // The manager field must already be set before the first message 3
                        // arrives. If it is not, this line throws.
                        WifiInfo connectionInfo = manager.getConnectionInfo();
                        String rssi = "";
                        if (connectionInfo != null) {
                            // Shifts RSSI (negative dBm) into a positive number for the log only.
                            // For example, -65 dBm is logged as 55. It is not a percentage.
                            rssi = (connectionInfo.getRssi() + 120) + "";
                        }
                        String wifiRssi = "信号强度 " + rssi;
                        boolean playing = mVideoView.isPlaying();
                        String status = "预览状态 " + ((playing) ? "正在预览" : "不在预览");
                        status = status + " " + wifiRssi;
                        LogWriteFile.wPreview("PreviewActivity", status);
                        LogWriteFile.wTest("PreviewActivity", status);
                        if (!playing) {

                            //黑屏检查
                            if (!isConnectDev()) {
                                LogWriteFile.wPreview("PreviewActivity", "未连接记录仪");
                            }
                            // Restart the player only when it is not playing. A lost device
                            // connection is logged, but the restart is tried anyway.
                            startIjkPlayer(true);
                        }

                    } else {
                        LogWriteFile.wPreview("PreviewActivity", "mVideoView == null");
                        LogHelper.e("PreviewActivity", " mVideoView == null ");
                    }
                    sendEmptyMessageDelayed(3, 3000);
                    break;
                case 110:
                    btnSettingClick();
                    break;
                case 404:
                    ToastManager.displayToast(TestActivity.this, R.string.no_connect_chamhnl);
                    break;
                case 13:
                    setCmdMsgEnable(true);
                    break;
                case 120:
                    lockImg.setVisibility(View.INVISIBLE);
                    break;
                case 60:
                    hideProgressBar();
                    blackView.setVisibility(View.GONE);
                    break;
                case 28:
                    ToastManager.displayToast(TestActivity.this, "播放" + (String) msg.obj);
                    break;
                case 70:
                    syncState();
                    break;
                case 40:
                    isShowProgress = false;
                    layoutEmrRecording.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextEmrRecording.setVisibility(View.GONE);
                    break;
                case 50:
                    isShowProgress = true;
                    String showMsg = (String) msg.obj;
                    layoutEmrRecording.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setText(showMsg);
                    break;
                case 80:
                    testRtc();
                    break;
                case 90:
                    getRtcTime();
                    // Re-posts itself every second with no stop condition here. It runs until
                    // message 90 is removed from the queue.
                    handler.sendEmptyMessageDelayed(90, 1000);
                    break;
                case 30:
                    ToastManager.displayToast(TestActivity.this, R.string.playback_mode_no_live_play);
                    Intent intentDM = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intentDM.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentDM);
                    break;
                case 55:
                    // 设备wifi断开后未重连
                    LogWriteFile.wPreview("PreviewActivity", "设备wifi断开 退出");
                    exitActivity();
                    break;
                case 31:
                    ToastManager.displayToast(TestActivity.this, R.string.uvc_mode_no_live_play);
                    Intent intentUVC = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intentUVC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentUVC);
                    break;
                case 32:
                    ToastManager.displayToast(TestActivity.this, R.string.storage_mode_no_live_play);
                    Intent intentSto = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intentSto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentSto);
                    break;

                default:
                    break;
            }
            // The base Handler's handleMessage does nothing. The call is kept only for symmetry;
            // case 3 returns early and skips it.
            super.handleMessage(msg);
        }
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            // A missing dataType counts as 1, which falls to the default branch below and is
            // parsed as a state-sync message.
            int bType = intent.getIntExtra("dataType", 1);

            LogHelper.d("TestManager", "收到 socket 信息... " + data);
            LogWriteFile.write("PreviewActivity", "收到 socket 信息... " + data, "logTest.txt");
            int testModel = SharedPreferencesUtil.getAutoTestModel(context);
            // Any auto-test mode other than 3 is interactive. Only the item currently shown can
            // pass, and it passes on a matching device event. Mode 3 instead marks each item from
            // one status report.
            if (testModel != 3) {

                // The null argument to getInstence assumes the manager was already created
                // elsewhere. Without a current item there is nothing to pass, but the bType switch
                // is skipped too.
                if (TestManager.getInstence(null).getCurrentItem() == null) {
                    return;
                }

                // 按当前测试项判断设备上报的事件
                if (data != null) {

                    // Items are matched by their displayed title text. The titles here must equal
                    // those TestManager assigns exactly, or no item can ever pass.
                    if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("重力感应")) {

                        if (data.contains("GSENSORMNG_COLLISION")) {
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("按键:1")) {

                        if (data.contains("GK_EVENT_KEYMNG_CLICK")) {
                            // A bare substring check: "key0" also matches inside longer tokens
                            // such as "key01". The same holds for the other contains checks.
                            if (data.contains("key0")) {
                                TestManager.getInstence(null).finishTest(true);
                            }
                        }

                        // The first key item also passes on a trigger event, not only on a direct
                        // key click.
                        if(data.contains("STATEMNG_TRIGGER")){
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("按键:2")) {

                        if (data.contains("GK_EVENT_KEYMNG_CLICK")) {
                            if (data.contains("key1")) {
                                TestManager.getInstence(null).finishTest(true);
                            }
                        }

                        if(data.contains("STATEMNG_EMR_BEGIN")){
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("ACC")) {

                        if (data.contains("GK_EVENT_ACCMNG_POWEROFF")) {
                            TestManager.getInstence(null).finishTest(true);
                        }

                    } else if (TestManager.getInstence(null).getCurrentItem().getDialogTitle().equals("声控")) {

                        if (data.contains("AUDIO")) {
                            TestManager.getInstence(null).finishTest(true);
                        }

                    }

                }
            } else {

                if (data != null) {
                    // RTC
                    TestItem gx = TestManager.getInstence(null).getItemForTitle("RTC");
                    if (gx != null) {
                        // Result 3 is the value this receiver writes for "passed". Once RTC has
                        // passed, the JSON is not parsed again.
                        if (gx.getResult() != 3) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                JSONObject info = obj.getJSONObject("info");
                                String value = info.getString("value");
                                String[] sp = value.split(",");
                                // String.split always returns at least one element, so this check
                                // always holds. The first comma-separated field carries the time
                                // inside parentheses.
                                if (1 <= sp.length) {
                                    String text = extractContentInParentheses(sp[0]);
                                    if (text != null) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = dateFormat.parse(text);
                                        // -1 means no earlier RTC reading is stored. RTC passes
                                        // only when the parsed time is accepted by timeIsRight and
                                        // differs from lastRtcTimeLong, which shows the device
                                        // clock is moving.
                                        if (lastRtcTimeLong != -1) {
                                            if (timeIsRight(date.getTime())) {
                                                if (date.getTime() != lastRtcTimeLong) {
                                                    gx.setResult(3);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException | ParseException e) {
                            }
                        }
                    }

                    // Each "(1)" flag in the status string marks its item as passed. Items are
                    // only ever set to passed here, never reset, so a later "(0)" does not undo a
                    // pass.
                    if (data.contains("TF(1)")) {
                        TestItem sd = TestManager.getInstence(null).getItemForTitle("TF卡");
                        if (sd != null) {
                            sd.setResult(3);
                        }
                    }


                    if (data.contains("GSENSOR(1)")) {
                        TestItem gsensor = TestManager.getInstence(null).getItemForTitle("重力感应");
                        if (gsensor != null) {
                            gsensor.setResult(3);
                        }
                    }

                    if (data.contains("KEY1(1)")) {
                        TestItem key = TestManager.getInstence(null).getItemForTitle("按键:1");
                        if (key != null) {
                            key.setResult(3);
                        }
                    }

                    if (data.contains("KEY2(1)")) {
                        TestItem key = TestManager.getInstence(null).getItemForTitle("按键:2");
                        if (key != null) {
                            key.setResult(3);
                        }
                    }

                    if (data.contains("ACC(1)")) {
                        TestItem acc = TestManager.getInstence(null).getItemForTitle("ACC");
                        if (acc != null) {
                            acc.setResult(3);
                        }
                    }

                    if (data.contains("SPEECH(1)")) {
                        TestItem speech = TestManager.getInstence(null).getItemForTitle("声控");
                        if (speech != null) {
                            speech.setResult(3);
                        }
                    }

                    // Refresh once after all items are updated, so the list shows every change
                    // from this message together.
                    testAdapter.notifyDataSetChanged();
                }
            }
            // This runs for every message with data, including the ones used by the test logic
            // above. The only exception is the early return when no item is current.
            switch (bType) {
                case 2:
                    // Compares against "PreviewActivity", not this class, so GPS data is forwarded
                    // only if Utils.isForeground reports that name in front.
                    if (Utils.isForeground(TestActivity.this, "PreviewActivity")) {
                        posData(data);
                    }
                    break;
                case 5:
                    ToastUtils.showLong("Socket 连接异常，请重新连接");
                    initCommunication();
                    break;
                default:
                    hiData(data);
                    break;
            }

        }

        private void posData(String data) {
            DevGpsBean bean = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataToBean(data);
            MapManager.getInstance().updatePos(bean);
        }

        private void hiData(String data) {
            Message msg = SyncMessageManager.parseSyncMessage(data);
            if (msg == null) {
                return;
            }
            // 同步设备状态
            if (msg.what == 0) {
                // Only sync-state messages (what == 0) are handled; every other parsed message is
                // ignored here.
                processMsgSyncState((SyncStateMessage) msg.obj);
            }
        }

    }

    /**
     * 下载小卡图片的广播
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The download manager broadcasts completion for every download in the app. Only the
            // image id stored on the device object is handled.
            if (downId != GlobalData.CAMERA_DEVICE.downloadingImageID) {
                LogHelper.d("PreviewActivity", "Not my download file,ignore");
                return;
            }
            String toastMsg;
            File file = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);
            if (!file.exists()) {
                // A file that does not exist reports length 0, so this delete runs whenever the
                // file is missing.
                if (0 == file.length()) {
                    file.delete();
                }
                toastMsg = "Snap error";
            } else {
                LogHelper.d("PreviewActivity", "download finish = " + file.getName());
                toastMsg = file.getName();
            }
            ToastManager.displayToast(TestActivity.this, toastMsg);
            hideSnapingDialog();
        }

    }

    public class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on a timer thread, so the view update is posted to the handler's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateViewData();
                }
            });

        }

    }

    class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager connectWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectwifiInfo = connectWifiManager.getConnectionInfo();
            LogHelper.d("PreviewActivity", "WifiBroadcastReceiver action = " + action);
            // A null action would throw here. The receiver is expected to be registered only for
            // the two Wi-Fi actions below.
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                int rssi = connectwifiInfo.getRssi();
                // Maps RSSI to 5 levels, 0 to 4, matching the signal icon's level drawable.
                int level = WifiManager.calculateSignalLevel(rssi, 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Assumes the extra is present and is a NetworkInfo. A state broadcast without it
                // would throw here.
                NetworkInfo.DetailedState state1 = ((NetworkInfo) parcelableExtra).getDetailedState();
                LogHelper.d("PreviewActivity", "networkInfo.getDetailedState = " + state1);
                if (!isConnectDev()) {
                    // In auto-test mode a Wi-Fi drop ends the activity at once, with no reconnect.
                    if (Confecting.isAutoTestToggle) {
                        ToastManager.displayToast(getApplicationContext(), "WIFI断开，正在退出...");
                        exitActivity();
                    } else {
                        stopIjkPlayer();
                        showProgressBar(getString(R.string.try_reconnect_wifi), 3000);

                        LogWriteFile.wPreview("PreviewActivity", "设备wifi断开 10秒内没有重连将退出 " + connectwifiInfo.getSSID());
                        // 10秒内未重连则退出
                        handler.removeMessages(55);
                        handler.sendEmptyMessageDelayed(55, 10 * 1000);

                        disCount++;
                        if (mWififConnectManager == null) {
                            // 启动重连
                            mWififConnectManager = new WififConnectManager(getApplicationContext());
                        }
                        String ssid = Utility.removeDoubleQuote(GlobalData.CAMERA_DEVICE.SSID);
                        mWififConnectManager.connect(ssid);
                    }

                } else {
                    LogHelper.d("PreviewActivity", "清除 设备wifi断开");
                    // Reconnected before the 10 seconds ran out, so the pending exit is cancelled.
                    handler.removeMessages(55);
                }
            }
        }
    }

    class setTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Forwards every touch to the activity's own handler. It returns false so the view
            // still gets the event for its own click handling.
            onTouchEvent(event);

            return false;
        }

    }


}
