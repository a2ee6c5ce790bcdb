package com.taldeza.dv.activitys.preview;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.taldeza.dv.activitys.base.CheckPermissionActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.taldeza.dv.manager.redbot.RedBotSharedPreUtil;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.device.eeasytech.EeasytechAdasBean;
import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.ui.SVDrawRectangleEeasytech;
import com.selnelor.cameralib.utils.Confecting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.base.ui.Cicle;
import com.prirolix.base.utils.Utils;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.manager.MapManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends CheckPermissionActivity {
    private RelativeLayout layoutCommandBar, layoutEmrRecording;
    private LinearLayout layoutInfoBar;
    private Cicle redDot;

    private IjkVideoView mVideoView;

    private String mRtspURL;
    private String mCamChnl;
    private int mCamId;
    private boolean enterSetting;
    private boolean isShowProgress;

    private ImageView ivWifiSignal;
    private WifiManager manager;
    private TextView test1;

    private View blackView;
    private TextView tvPrompt;

    private TextView mTextEmrRecording;
    private ProgressBar mProgressBar;
    private ImageView lockImg;
    private final MsgHandler handler;

    private boolean isShowOverlay;

    private SVDrawRectangleEeasytech mSVDraw;

    /**
     * 未下载离线地图时提示下载
     */
    public void getOffMap() {
        try {
            final OfflineMapManager amapManager = new OfflineMapManager(getApplication(), new OfflineMapManager.OfflineMapDownloadListener() {
                @Override
                public void onDownload(int i, int i1, String s) {
                }

                @Override
                public void onCheckUpdate(boolean b, String s) {

                }

                @Override
                public void onRemove(boolean b, String s, String s1) {

                }
            });
            amapManager.setOnOfflineLoadedListener(new OfflineMapManager.OfflineLoadedListener() {
                @Override
                public void onVerifyComplete() {
                    // An empty downloaded-city list means no offline map exists yet.
                    if (amapManager.getDownloadOfflineMapCityList().size() == 0 && MapManager.getInstance().getCurrentMapType() == 1) {
                        showOfflineMapDialog();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the activity's UI messages. It holds the activity weakly so queued or delayed
     * messages do not keep a finished activity alive.
     */
    private class MsgHandler extends Handler {
        private WeakReference<PreviewActivity> activity = null;

        public MsgHandler(PreviewActivity activity) {
            this.activity = new WeakReference<PreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewActivity a = activity.get();
            // The activity has been collected, so the message is dropped instead of touching
            // views.
            if (a == null) {
                LogHelper.d("PreviewActivity", "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            LogHelper.d("PreviewActivity", "msg.what = " + msg.what);

            switch (msg.what) {
                case 0:
                    promptSaved(msg.arg1);
                    break;
                case 70:
                    syncState();
                    break;
                case 13:
                    setCmdMsgEnable(true);
                    break;
                case 50:
                    String str = (String) msg.obj;
                    isShowProgress = true;
                    layoutEmrRecording.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setVisibility(View.VISIBLE);
                    mTextEmrRecording.setText(str);
                    break;
                // Also clears enterSetting, so hiding the progress layout re-enables entering
                // settings.
                case 40:
                    isShowProgress = false;
                    enterSetting = false;
                    layoutEmrRecording.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextEmrRecording.setVisibility(View.GONE);
                    break;
                case 5:
                    promptSdInfo(msg.arg1);
                    break;
                case 6:
                    promptSdInfoEmmc(msg.arg1);
                    break;
                case 60:
                    hideProgressBar();
                    blackView.setVisibility(View.GONE);
                    break;
                case 7:
                    a.updateUIByModeAndWorkState();
                    break;
                case 29:
                    LogHelper.d("PreviewActivity", "MSG_REFRESH_SENSOR_ID: mCamChnl = " + mCamChnl);
                    initAndStartPlayer(mRtspURL);
                    break;
                case 28:
                    String netName = (String) msg.obj;
                    // Shows a toast with the network name passed in msg.obj.
                    ToastManager.displayToast(PreviewActivity.this, "\u64ad\u653e" + netName);

                    break;
                case 16:
                    backToDeviceManage();
                    break;
                // Preview watchdog. It repeats every 3000 ms for as long as it keeps rescheduling
                // itself.
                case 3:
                    // During auto upgrade the loop stops here because nothing reposts message 3.
                    if (GlobalData.GOKE_AUTO_UPGRADE) {
                        hideProgressBar();
                        return;
                    }
                    // When the activity is in the background the loop also ends, since there is no
                    // repost on this path.
                    if (!Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        LogHelper.d("PreviewActivity", "socketsocket1 ");
                        return;
                    }
                    blackView.setVisibility(View.GONE);

                    // Clears any other pending copy so that only one watchdog cycle is ever
                    // queued.
                    removeMessages(3);

                    //记录预览状态，未在预览时重新启动播放
                    if (mVideoView != null) {

                        String recallStatus = "";
                        String results = "";
                        WifiInfo wifiInfo = manager.getConnectionInfo();
                        if (wifiInfo != null) {
                            // Shifts RSSI into a positive figure for the log. For example, -60 dBm
                            // gives 60.
                            results = recallStatus + (wifiInfo.getRssi() + 120);
                        }
                        recallStatus = "\u9884\u89c8\u72b6\u6001 ".concat(mVideoView.isPlaying() ? "\u6b63\u5728\u9884\u89c8" : "\u4e0d\u5728\u9884\u89c8");
                        recallStatus += " \u4fe1\u53f7\u5f3a\u5ea6 " + results;

                        LogWriteFile.wPreview("PreviewActivity", recallStatus);
                        LogWriteFile.wTest("PreviewActivity", recallStatus);

                        // Playback is restarted only when the player reports it is not playing.
                        if (!mVideoView.isPlaying()) {
                            if (!isConnectDev()) {
                                LogWriteFile.wPreview("PreviewActivity", "\u672a\u8fde\u63a5\u8bb0\u5f55\u4eea");
                            }
                            startIjkPlayer(true);
                        } else if (Confecting.isAutoTestToggle) {
                            test1.setText("\u68c0\u6d4bWIFI\u6210\u529f");
                            test1.setTextColor(Color.GREEN);
                        }
                    } else {
                        LogWriteFile.wPreview("PreviewActivity", "mVideoView == null");
                        LogHelper.e("PreviewActivity", " mVideoView == null ");
                    }
                    // Reschedules the next check. This is reached on every path that passes the
                    // two early returns above.
                    sendEmptyMessageDelayed(3, 3000L);
                    break;
                case 8:
                    processMsgConfigurationChanged();
                    break;
                // RTC poll. It reposts itself every 1000 ms, so it runs until message 90 is
                // removed.
                case 90:
                    getRtcTime();
                    handler.sendEmptyMessageDelayed(90, 1000);
                    break;
                case 2:
                    tvPrompt.setText("");
                    break;
                case 110:
                    btnSettingClick();
                    break;
                case 120:
                    lockImg.setVisibility(View.INVISIBLE);
                    break;
                // Retries starting the message service every 5000 ms. The retries stop as soon as
                // the service is found running.
                case 66:
                    if (!Utils.isServiceRunning(getApplicationContext(), "com.selnelor.cameralib.service.MessageService")) {
                        startService();
                        handler.sendEmptyMessageDelayed(66, 5000);
                    }
                    break;
                case 80:
                    testRtc();
                    break;
                case 55:
                    LogWriteFile.wPreview("PreviewActivity", "\u8bbe\u5907wifi\u65ad\u5f00 \u9000\u51fa");
                    exitActivity();
                    break;
                case 1:
                    updateInfoBar();
                    break;
                case 404:
                    ToastManager.displayToast(PreviewActivity.this, R.string.no_connect_chamhnl);
                    break;

                case 5015://更新红点状态
                    boolean isChecked = RedBotSharedPreUtil.isShowRedBotInPreviewAct(
                            getApplicationContext());
                    redDot.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    LogHelper.d("PreviewActivity", "redbot \u9884\u89c8\u754c\u9762\u7ea2\u70b9 " + isChecked);
                    break;

                // Stops the handshake thread before leaving, because live preview is not possible
                // in this device mode.
                case 30:
                    HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                    ToastManager.displayToast(PreviewActivity.this, R.string.playback_mode_no_live_play);
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case 31:
                    HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                    ToastManager.displayToast(PreviewActivity.this, R.string.uvc_mode_no_live_play);
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case 32:
                    HandShakeManager.getInstance(PreviewActivity.this).setExitThread(true);
                    ToastManager.displayToast(PreviewActivity.this, R.string.storage_mode_no_live_play);
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                // An IllegalStateException from timerSend is swallowed so this message never
                // crashes the handler.
                case 140:
                    HeartbeatManager.getInstance().init(getApplicationContext());
                    try {
                        HeartbeatManager.getInstance().timerSend();
                    } catch (IllegalStateException ignored) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reacts to Wi-Fi changes while this receiver is registered. It updates the signal icon or
     * leaves preview when the device link is lost.
     */
    class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            LogHelper.d("PreviewActivity", "WifiBroadcastReceiver action = " + action);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // With 5 levels the result is 0 to 4, which is used as the image level of the
                // signal icon.
                int level = WifiManager.calculateSignalLevel(wi.getRssi(), 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                LogHelper.d("PreviewActivity", "networkInfo.getDetailedState = " + networkInfo.getDetailedState());
                // The link to the device is gone, so the activity closes itself and returns to
                // device management.
                if (!isConnectDev()) {
                    LogWriteFile.wPreview("PreviewActivity", wi != null ? "WIFI\u65ad\u5f00\uff0c\u6b63\u5728\u9000\u51fa... \u5f53\u524dwifi " + wi.getSSID() : "WIFI\u65ad\u5f00\uff0c\u6b63\u5728\u9000\u51fa...");
                    ToastManager.displayToast(getApplicationContext(), getString(R.string.connect_disconnect));
                    finish();
                    goDeviceManagerActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    //清除 设备wifi断开
                    LogHelper.d("PreviewActivity", "\u6e05\u9664 \u8bbe\u5907wifi\u65ad\u5f00");
                    // The connection is still to the device, so a pending exit message (55) is
                    // cancelled.
                    handler.removeMessages(55);
                }
            }
        }
    }


    /**
     * Hides both bars and marks the overlay state as shown.
     */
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
     * TimerTask runs on the timer's own thread. Posting through the handler makes updateViewData
     * run on the handler's thread instead.
     */
    public class RefreshTask extends TimerTask {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    updateViewData();
                }
            });
        }
    }

    /**
     * Forwards touches to the activity and returns false, so the touched view still gets the
     * event.
     */
    class setTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are also handled by the activity's own touch logic.
            onTouchEvent(event);
            return false;
        }
    }

    /**
     * 设备回传数据
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.d("PreviewActivity", "socketsocket  " + intent.getAction());
            if (!Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                LogHelper.d("PreviewActivity", "socketsocket1 ");
                return;
            }

            String data = intent.getStringExtra("data");
            // A missing dataType defaults to 1, which falls through to hiData.
            int dataType = intent.getIntExtra("dataType", 1);
            LogHelper.d("PreviewActivity", "socketsocket2 dataType " + dataType);
            switch (dataType) {
                case 2://2 socket pos数据
                    if (Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        posData(data);
                    }
                    break;
                case 3://3 socket rssi
                case 4://4 socket rssi
                    if (Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 GPS \u661f\u503c\u6570\u636e " + data, "logGps.txt");
                        gpsRssiData(data, dataType);
                    } else {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 GPS \u661f\u503c\u6570\u636e " + data + " APP\u4e0d\u5728\u524d\u53f0\uff0c\u4e0d\u5904\u7406", "logGps.txt");
                        LogHelper.d("PreviewActivity", "socketsocket3 dataType " + dataType);
                    }
                    break;
                case 6://6 adas socket drawInfo
                    if (Utils.isForeground(PreviewActivity.this, "PreviewActivity")) {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 adas \u6570\u636e mCamId " + mCamId, "logGps.txt");
                        // ADAS boxes are drawn only for camera 0. Any other camera gets null,
                        // which passes no detection data to the drawing view.
                        if (mCamId == 0) {
                            adasData(data, dataType);
                        } else {
                            mSVDraw.processResult(null);
                        }
                    } else {
                        LogWriteFile.write("PreviewActivity", "\u9884\u89c8\u754c\u9762\u6536\u5230 adas \u6570\u636e " + data + " APP\u4e0d\u5728\u524d\u53f0\uff0c\u4e0d\u5904\u7406", "logGps.txt");
                    }
                    break;
                default:
                    hiData(data);
            }
        }

        private void posData(String data) {
            DevGpsBean posBean;
            posBean = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataToBean(data);
            MapManager.getInstance().updatePos(posBean);
        }

        /**
         * Satellite data is dropped when it cannot be parsed into a list.
         */
        private void gpsRssiData(String data, int dataType) {
            List<SatelliteSignalBean> list = com.prirolix.mapoper.utils.Utils.toSatelliteSignalList(data);
            if (list != null) {
                MapManager.getInstance().updateGpsRssi(list, dataType);
            } else {
                LogHelper.d("PreviewActivity", "logGps.txt list == null");
            }
        }

        /**
         * The JSON parse only checks that the data is well formed. The bean itself is built from
         * the raw string.
         */
        private void adasData(String data, int dataType) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                LogWriteFile.write("PreviewActivity", "\u8f6c\u6362JSON\u5931\u8d25 " + e, "logGps.txt");
            }
            // Malformed JSON is logged and ignored.
            if (json == null) return;

            EeasytechAdasBean drawInfo;
            drawInfo = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataToAdasBean(data);
            if (drawInfo != null) {
                if (mSVDraw != null) {
                    LogWriteFile.write("PreviewActivity", "mSVDraw \u4f20\u5165\u6570\u636e " + drawInfo, "logGps.txt");
                    mSVDraw.processResult(drawInfo);
                } else {
                    LogWriteFile.write("PreviewActivity", "mSVDraw \u4e3a\u7a7a " + data, "logGps.txt");
                }
            } else {
                //转换失败
                LogWriteFile.write("PreviewActivity", "\u8f6c\u6210 DrawInfo \u5931\u8d25 " + data, "logGps.txt");
            }
        }

        /**
         * 通过socket 数据获取
         */
        private void hiData(String data) {

            Message msg = SyncMessageManager.parseSyncMessage(data);
            LogHelper.d("PreviewActivity", "socketsocket5 data " + data);
            if (msg == null) {
                LogHelper.d("PreviewActivity", "socketsocket6 data ");
                return;
            } else {
                LogHelper.d("PreviewActivity", "socketsocket7 data " + msg.what);
            }
            switch (msg.what) {
                case 0:
                    processMsgSyncState((SyncStateMessage) msg.obj);
                    break;
            }
        }
    }

    /**
     * Handles download completion broadcasts for snapshots.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 is used when the broadcast carries no download ID.
            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Broadcasts for any download other than the current snapshot are ignored.
            if (id != GlobalData.CAMERA_DEVICE.downloadingImageID) {
                LogHelper.d("PreviewActivity", "Not my download file,ignore");
                return;
            }
            String message;
            File file = new File(GlobalData.CAMERA_DEVICE.downloadingImageName);
            if (file.exists()) {
                LogHelper.d("PreviewActivity", "download finish = " + file.getName());
                message = file.getName();
            } else {
                if (0 == file.length()) {
                    file.delete();
                    LogHelper.d("PreviewActivity", "\u5220\u9664\u6587\u4ef63 " + GlobalData.CAMERA_DEVICE.downloadingImageName);
                }
                // When the file is not found, the user is shown a fixed error text instead of a
                // file name.
                message = "Snap error";
            }
            ToastManager.displayToast(PreviewActivity.this, message);
            // The snapshot dialog is hidden on both outcomes.
            hideSnapingDialog();
        }
    }

}
