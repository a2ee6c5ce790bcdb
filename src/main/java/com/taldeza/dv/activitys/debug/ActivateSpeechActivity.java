/*
 * Runs a step-by-step voice activation against a camera device reached over its own Wi-Fi network.
 * The steps are: ask the device whether activation is needed, fetch an activation URL from the
 * device IP, fetch an ID from that URL, send the encoded ID back, then ask the status again. Each
 * network step runs on a new background thread, and every view change is posted to mHandler, so
 * worker threads never touch views directly. Progress lives in shared fields (isNeedActivate,
 * activateUrl, activateId, isSetIdSuccess), which the button, onResume and the Wi-Fi callbacks
 * read to pick the next step. A step that finds the phone off the device SSID starts a connection
 * and returns, and connectedProcess resumes the flow once the connection succeeds.
 */
package com.taldeza.dv.activitys.debug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldeza.dv.activitys.aboutdevice.dialog.NoNetWorkfrag;
import com.taldeza.dv.activitys.devmanager.dialog.GoSystemWififrag;
import com.taldeza.dv.manager.wificonnect.ConnectIface;
import com.taldeza.dv.manager.wificonnect.WififConnectManager;
import com.selnelor.cameralib.control.Setting;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.trello.rxlifecycle3.components.RxActivity;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivateSpeechActivity extends RxActivity {
    WififConnectManager mWififConnectManager = null;
    /**
     * Read from shared preferences in initWifiConnect; every connection check and connect request
     * uses this SSID.
     */
    String currentDeviceSSID = null;//连接设备的ssid
    private TextView tips;
    private String TAG = "ActivateSpeechActivity";
    private String activateUrl = null;//激活URL
    private String activateId = null;//激活ID
    private TextView tvActivateState;//激活状态
    private Button btnActivate;//功能按钮
    private RelativeLayout progressLayout; //进度条
    /**
     * Written only by the worker thread in getSpeechActivateRequest from the device's answer; it
     * stays -1 until the first answer arrives, which connectedProcess uses to start over with the
     * status request.
     */
    private int isNeedActivate = -1;//激活状态  （-1 未初始化 0不支持 1需要激活 2已经激活 3获取激活状态错误）
    /**
     * Set true once the device reports "activated", so a later click does not send the ID again;
     * cleared when sending the ID fails.
     */
    private boolean isSetIdSuccess = false;  //是否id已经设置成功
    /**
     * Set by the connectFail callback so that the next onResume returns early, once, without
     * running its checks.
     */
    private boolean isConnectFail = false;  //是否连接失败
    private GoSystemWififrag mGoSystemWififrag;
    private NoNetWorkfrag mNoNetWorkfrag;
    String tipsStr = null;
    /**
     * 获取ID失败后，延时1s再重试，最多10次
     */
    private static final int RESET_ID_COUNT = 10;
    /**
     * Counts down on each failed retry made through MSG_GET_ID. Starting at 10, the retry
     * continues while the value after decrementing is 0 or more, so the failure message comes on
     * the eleventh failed attempt, whose tip reads "11".
     */
    private int resetIdCount = RESET_ID_COUNT;


    /**
     * The codes start at 20002 and step by one, and MSG_UPDATE_ACTIVATE_STATE is 200010, so no two
     * codes share a value in handleMessage.
     */
    public static final int MSG_GO_SYSTEM_SETTING = 20002;
    public static final int MSG_CLOSE_WIFI = MSG_GO_SYSTEM_SETTING + 1;
    public static final int MSG_UPDATE_TIPS = MSG_GO_SYSTEM_SETTING + 2;
    public static final int MSG_UPDATE_BTN_ENABLE = MSG_GO_SYSTEM_SETTING + 3;
    public static final int MSG_SET_ID = MSG_GO_SYSTEM_SETTING + 4;
    public static final int MSG_GET_ID = MSG_GO_SYSTEM_SETTING + 5;
    public static final int MSG_GET_REQUEST = MSG_GO_SYSTEM_SETTING + 6;
    public static final int MSG_UPDATE_BTN_TEXT = MSG_GO_SYSTEM_SETTING + 7;
    public static final int MSG_UPDATE_ACTIVATE_STATE = 200010;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_speech_activate);
        initView();
        initTitle();
        initListener();
        initWifiConnect();
        // isNeedActivate still holds its initial -1 here, so the flow starts by asking the device
        // whether activation is needed.
        if(isNeedActivate!=1) getSpeechActivateRequest();
    }

    private void initTitle() {
        ((TextView)findViewById(R.id.title_content)).setText(R.string.speech_activate);
        ((RelativeLayout)findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialogs are dismissed and dropped when the activity pauses (unless it is finishing),
        // so each later show builds a new instance.
        if(mGoSystemWififrag!=null&&!isFinishing()){
            mGoSystemWififrag.dismiss();
            mGoSystemWififrag = null;
        }
        if(mNoNetWorkfrag!=null&&!isFinishing()){
            mNoNetWorkfrag.dismiss();
            mNoNetWorkfrag = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag set by a failed connect. MSG_GO_SYSTEM_SETTING clears it before
        // opening Wi-Fi settings, so coming back from settings runs the checks below.
        if(isConnectFail) {
            isConnectFail = false;
            return;
        }
        if(isNeedActivate!=1){
            updateTips("isNeedActivate != 1 "+isNeedActivate);
        } else if(activateUrl==null){
            updateTips("activateUrl == null");
        } else if(! mWififConnectManager.isConneted(currentDeviceSSID)){
            //没有连接到记录仪，延时后去获取ID
            updateBtnEnable(false);
            mHandler.sendEmptyMessageDelayed(MSG_GET_ID,3000);
        } else {
            updateTips("是我们的wifi");
        }
    }

    private void initView() {
        tips = (TextView) findViewById(R.id.tips);
        tvActivateState = (TextView) findViewById(R.id.tvActivateState);
        btnActivate = (Button) findViewById(R.id.btnActivate);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
    }

    private void initListener() {
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label equals the "back" string only after the status step has set it, either
                // for an activated device or after a successful activation.
                if(btnActivate.getText().toString().equals(getString(R.string.back))){//按钮显示为返回时，直接退出
                    finish();
                    return;
                }
                if(isNeedActivate==2){
                    updateActivateState(getString(R.string.activated));
                    return;
                }
                // The button stays disabled until a step re-enables it. The chain below starts at
                // the first missing piece (status, then URL, then ID, then sending). Each step
                // calls the next on success, so a click resumes where the last run stopped.
                updateBtnEnable(false);
                if(isNeedActivate!=1) getSpeechActivateRequest();
                else if(activateUrl==null) getSpeechActivateUrl();  //根据IP去获取激活的链接
                else if(activateId==null) getSpeechActivateId(false); //根据激活的Url去获取到ID
                else{   //走到这里的话，就需要向本地发送ID了
                    if(!isSetIdSuccess) setSpeechActivateId();   //isSetIdSuccess  判断ID是否设置OK
                }
            }
        });

    }

    /**
     * 更新提示内容，在结尾追加
     */
    private void updateTips(String tipsStr) {
        // The text is appended in handleMessage on the handler's thread, which is why worker
        // threads can call this and the other update methods directly.
        Message msg = new Message();
        msg.obj = tipsStr;
        msg.what = MSG_UPDATE_TIPS;
        mHandler.sendMessage(msg);
    }

    //更新激活状态
    private void updateActivateState(String tipsStr) {
        Message msg = new Message();
        msg.obj = tipsStr;
        msg.what = MSG_UPDATE_ACTIVATE_STATE;
        mHandler.sendMessage(msg);
    }

    private void updateBtnEnable(boolean enable) {
        Message msg = new Message();
        msg.obj = enable;
        msg.what = MSG_UPDATE_BTN_ENABLE;
        mHandler.sendMessage(msg);
    }

    private void updateBtnText(String str) {
        Message msg = new Message();
        msg.obj = str;
        msg.what = MSG_UPDATE_BTN_TEXT;
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. All view writes in this class happen in this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_TIPS:
                    String s = (String) msg.obj;
                    // Each tip is appended after a newline, so the text view keeps the whole log
                    // of the session.
                    String str = tips.getText().toString();
                    tips.setText(str + "\n" + s);
                    break;
                // Code 2 is handled exactly like MSG_GO_SYSTEM_SETTING.
                case 2:
                case MSG_GO_SYSTEM_SETTING:
                    isConnectFail = false;
                    ActivateSpeechActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case MSG_UPDATE_BTN_ENABLE:
                    btnActivate.setEnabled((boolean) msg.obj);
                    // The progress bar is shown only while the button is disabled: true hides it
                    // and false shows it.
                    progressLayout.setVisibility((boolean) msg.obj?View.INVISIBLE:View.VISIBLE);
                    break;
                case MSG_UPDATE_BTN_TEXT:
                    btnActivate.setText((String) msg.obj);
                    break;
                // Schedules the ID fetch 3 s later, then turns Wi-Fi off through the connection
                // manager.
                case MSG_CLOSE_WIFI:        //关闭Wifi，延时后去获取ID
                    updateBtnEnable(false);
                    mHandler.sendEmptyMessageDelayed(MSG_GET_ID,3000);
                    mWififConnectManager.enableWifi(false);
                    break;
                case MSG_GET_REQUEST:
                    getSpeechActivateRequest();
                    break;
                case MSG_GET_ID:    //获取激活ID
                    // Once an ID is held, any pending retries are dropped instead of fetching
                    // again.
                    if(activateId==null) getSpeechActivateId(true);
                    else   mHandler.removeMessages(MSG_GET_ID);
                    break;
                case MSG_UPDATE_ACTIVATE_STATE:
                    tvActivateState.setText((String)msg.obj);
                    break;
            }
        }
    };

    /**
     * 获取激活URL
     */
    private void getSpeechActivateUrl() {
        // When not connected, this only starts a connection. The connected callback runs
        // connectedProcess, which calls this method again when activation is needed and the URL is
        // still null.
        if(!mWififConnectManager.isConneted(currentDeviceSSID)){
            mWififConnectManager.connect(currentDeviceSSID);
            LogWriteFile.wSpeech(TAG,"Url 没有连接到记录仪，开始连接..." + currentDeviceSSID);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call on the worker thread. A null result is reported by
                // getSpeechActivateId, which checks for it first.
                activateUrl = Setting.getSpeechActivateUrl(GlobalData.CAMERA_DEVICE.ip);
                LogHelper.d(TAG, "url = " + activateUrl);
                updateTips("获取到激活url " + activateUrl);
                // Chained in one-shot mode (false): a null ID shows the no-network dialog instead
                // of the timed retries.
                getSpeechActivateId(false);
            }
        }).start();
    }

    /**
     * 请求是否需要激活
     */
    private void getSpeechActivateRequest() {
        // Same pattern as the URL step: connect and return, and connectedProcess reissues this
        // request while isNeedActivate is still -1.
        if(!mWififConnectManager.isConneted(currentDeviceSSID)){
            mWififConnectManager.connect(currentDeviceSSID);
            LogWriteFile.wSpeech(TAG,"正在连接 " + currentDeviceSSID+" ...");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = Setting.getSpeechActivateRequest(GlobalData.CAMERA_DEVICE.ip);
                switch (i) {
                    case 0://不支持语音功能
                        tipsStr = getString(R.string.not_supper_speech);
                        isNeedActivate = 0;
                        updateBtnText(tipsStr);
                        updateBtnEnable(false);
                        updateActivateState(tipsStr);
                        LogWriteFile.wSpeech(TAG,tipsStr);
                        break;
                    case 1://    需要激活
                        tipsStr = getString(R.string.need_activate);
                        LogHelper.d(TAG, tipsStr);
                        isNeedActivate = 1;
                        // Continues straight to the URL step from this worker thread; that step
                        // starts its own thread for the request.
                        getSpeechActivateUrl();
                        LogWriteFile.wSpeech(TAG,tipsStr);
                        break;
                    case 2://  已经激活
                        tipsStr = getString(R.string.activated);
                        isNeedActivate = 2;
                        LogHelper.d(TAG, getString(R.string.activated));
                        updateBtnEnable(true);
                        // A non-null activateId means this status follows a sent ID, so it reports
                        // activation success rather than a device that was already activated.
                        if(activateId==null){
                            updateActivateState(getString(R.string.activated));
                            updateBtnText(getString(R.string.back));
                            LogWriteFile.wSpeech(TAG,getString(R.string.activated));
                        } else{
                            updateActivateState(getString(R.string.activate_success));
                            updateBtnText(getString(R.string.back));
                            LogWriteFile.wSpeech(TAG,getString(R.string.activate_success));
                        }
                        isSetIdSuccess = true;
                        break;
                    default://未知的错误     (1需要激活) (2已经激活) (3获取激活状态错误)
                        isNeedActivate = 3;
                        tipsStr = getString(R.string.get_activate_request_error);
                        LogHelper.d(TAG, tipsStr);
                        updateActivateState(tipsStr);
                        updateBtnEnable(true);
                        LogWriteFile.wSpeech(TAG,tipsStr);
                        break;
                }
                // tipsStr is a shared field written in each branch above and appended to the log
                // after the switch.
                updateTips(tipsStr);
            }
        }).start();
    }

    /**
     * 将获取到的激活ID发送给设备
     */
    private void setSpeechActivateId() {
        LogWriteFile.wSpeech(TAG,"获取语音激活ID");
        // Reached when no ID was obtained. The dialog goes through runOnUiThread because this
        // method is also called from worker threads, and showing a fragment needs the main thread.
        if(activateId==null){
            LogWriteFile.wSpeech(TAG,getString(R.string.no_net_work_tips));
            updateTips(getString(R.string.no_net_work_tips));
            updateBtnEnable(true);
            //弹出无网络提示弹窗
            ActivateSpeechActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoNetWorkDialog();
                }
            });
            return;
        }
        // An ID containing "error" is shown to the user and then cleared, so the next click
        // fetches a new one instead of sending it.
        if(activateId.contains("error")){
            LogWriteFile.wSpeech(TAG,activateId);
            updateTips(activateId);
            updateBtnEnable(true);

            updateActivateState(activateId);
            activateId = null;      //重新获取
            return;
        }
        // The ID must be sent over the device network. After connecting, connectedProcess calls
        // this again because isNeedActivate is 1 and the ID is set.
        if(!mWififConnectManager.isConneted(currentDeviceSSID)){
            mWififConnectManager.connect(currentDeviceSSID);
            LogWriteFile.wSpeech(TAG,"没有连接到记录仪，开始连接..." + currentDeviceSSID);
            updateTips("没有连接到记录仪，开始连接...");
            updateBtnEnable(false);
            return;
        }
        LogWriteFile.wSpeech(TAG,"设置ID...");
        updateTips("设置ID...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 1 s before sending. An interruption is only printed, and the send goes
                    // ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                                        e.printStackTrace();
                }
                // Braces are removed before URL-encoding. For example, "{ab cd}" becomes "ab cd",
                // URLEncoder turns it into "ab+cd", and the replacement below gives "ab%20cd".
                activateId = activateId.replace("{", "");
                activateId = activateId.replace("}", "");//去掉{}
                LogWriteFile.wSpeech(TAG,"activateId " + activateId);
                String encodedActivateID = null;
                try {
                    encodedActivateID = URLEncoder.encode(activateId, "UTF-8");
                    encodedActivateID = encodedActivateID.replaceAll("\\+", "%20");
                    updateTips("转码后的ID " + encodedActivateID);
                    LogWriteFile.wSpeech(TAG,"转码后的ID " + encodedActivateID);
                } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                }
                int i = Setting.setSpeechActivateId(GlobalData.CAMERA_DEVICE.ip, encodedActivateID);
                // 0 means the device accepted the ID. The status is then asked again through the
                // handler, and that answer (2, with activateId set) shows activation success.
                if (i == 0) {
                    updateTips("设置ID成功");
                    LogWriteFile.wSpeech(TAG,"设置ID成功");
                    //设置ID成功之后，再次请求是否需要激活
                    mHandler.sendEmptyMessage(MSG_GET_REQUEST);
                } else {
                    isSetIdSuccess = false;
                    updateTips("激活失败! " + activateId);
                    updateActivateState("激活失败! " + activateId);
                    LogWriteFile.wSpeech(TAG,"激活失败! " + activateId);
                }
                // The button is re-enabled after both success and failure.
                updateBtnEnable(true);
            }
        }).start();
    }

    /**
     * isHandler is true only when called from MSG_GET_ID; in that mode a null result is retried
     * every second instead of showing the no-network dialog.
     */
    private void getSpeechActivateId(final boolean isHandler) {
        LogWriteFile.wSpeech(TAG,"getSpeechActivateId（final boolean isHandler）isHandler："+isHandler);
        if(activateUrl==null){
            updateTips("没有获取到URL，请重试");
            updateBtnEnable(true);
            updateActivateState("没有获取到URL，请重试");
            LogWriteFile.wSpeech(TAG,"没有获取到URL，请重试");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ID is requested from the activation URL, not the device IP, and the call
                // blocks this worker thread.
                activateId = Setting.getSpeechActivateId(activateUrl);
                LogWriteFile.wSpeech(TAG,"activateId = " + activateId);
                if (activateId == null) {
                    if(isHandler){      //每隔一秒重试，超过次数后提示失败
                        resetIdCount--;
                        updateTips("尝试第 "+(RESET_ID_COUNT-resetIdCount)+" 次获取ID");
                        LogWriteFile.wSpeech(TAG,"尝试第 "+(RESET_ID_COUNT-resetIdCount)+" 次获取ID");
                        // With the counter below zero, it is reset to 10 and a failure is
                        // reported; otherwise another attempt is queued 1 s later.
                        if (resetIdCount<0) {
                            resetIdCount = RESET_ID_COUNT;
                            updateBtnEnable(true);
                            updateActivateState("从设备获取ID失败");
                            updateTips("从设备获取ID失败");
                            LogWriteFile.wSpeech(TAG,"从设备获取ID失败");
                        } else mHandler.sendEmptyMessageDelayed(MSG_GET_ID,1000);
                    } else {
                        updateBtnEnable(true);
                        updateTips("请允许APP打开WIFI");
                        LogWriteFile.wSpeech(TAG,"请允许APP打开WIFI");
                        ActivateSpeechActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoNetWorkDialog();
                            }
                        });
                    }
                }
                else {
                    // Success cancels queued retries and resets the counter before the ID is sent,
                    // all from this worker thread.
                    mHandler.removeMessages(MSG_GET_ID);
                    resetIdCount = RESET_ID_COUNT;
                    updateTips("获取到 activateId " + activateId);
                    LogWriteFile.wSpeech(TAG,"获取到 activateId " + activateId);
                    setSpeechActivateId();
                }
            }
        }).start();
    }

    private void showGoSystemSettingDialog(String msg, String cancel, String ok) {
        // Dialogs are shown only while Utils.isForeground reports this activity's class as the
        // foreground one; otherwise the call does nothing.
        if (!Utils.isForeground(ActivateSpeechActivity.this, this.getClass().getName())) {
            return;
        }
        mGoSystemWififrag = GoSystemWififrag.newInstance(msg, cancel, ok);
        mGoSystemWififrag.setHandler(mHandler);
        mGoSystemWififrag.show(getFragmentManager(), null);
    }

    private void showNoNetWorkDialog() {
        if (!Utils.isForeground(ActivateSpeechActivity.this, this.getClass().getName())) {
            return;
        }
        // The device name has its double quotes removed, so "\"Cam\"" is shown as Cam.
        mNoNetWorkfrag = NoNetWorkfrag.newInstance(GlobalData.CAMERA_DEVICE.prefer.dvName.replace("\"", ""));
        mNoNetWorkfrag.setHandler(mHandler);
        mNoNetWorkfrag.show(getFragmentManager(), null);
    }

    /**
     * 连接上设备的处理
     */
    private void connectedProcess(){
        LogHelper.d(TAG,"已经连上");
        updateTips("已经连上");
        LogWriteFile.wSpeech(TAG,"已经连上 ");
        // Picks the step to resume from the current state: no answer yet leads to the status
        // request. Needing activation without a URL leads to the URL step, and needing activation
        // with an ID leads to sending the ID. Any other state does nothing here.
        if(isNeedActivate == -1){
            getSpeechActivateRequest();
            LogWriteFile.wSpeech(TAG,"准备激活。。");
            return;
        }
        if(isNeedActivate==1&&activateUrl==null){
            getSpeechActivateUrl();
            LogWriteFile.wSpeech(TAG,"准备获取url");
            return;
        } else if(isNeedActivate==1&&activateId!=null){
            setSpeechActivateId();
            LogWriteFile.wSpeech(TAG,"准备设置ID");
        }
    }

    /**
     * 初始化WIFI 连接管理类
     */
    private void initWifiConnect() {
        // The SSID is loaded before the manager is built, so all the checks in the callbacks
        // compare against it.
        currentDeviceSSID = SharedPreferencesUtil.getLocalDevSSID(this);
        mWififConnectManager = new WififConnectManager(getApplicationContext());
        mWififConnectManager.setOnWifiConnectIface(new ConnectIface() {
            @Override
            public void connected() {
                connectedProcess();
            }

            @Override
            public void connectFail(int autoConnectCount, String ssid) {

                // A failed connect is checked again against the real connection state; if the
                // phone is on the device SSID anyway, it is treated as connected.
                if (mWififConnectManager.isConneted(currentDeviceSSID)) {
                    connectedProcess();
                } else {
                    LogHelper.d(TAG, "连接失败 " + ssid);
                    updateTips("连接失败 " + ssid);
                    LogWriteFile.wSpeech(TAG,"连接失败 " + ssid);
                    isConnectFail = true;

                    ActivateSpeechActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog text combines the timeout message, the device SSID and
                            // the default password string.
                            showGoSystemSettingDialog(String.format(
                                    getString(R.string.wifi_go_system_set_tips),
                                    getString(R.string.connect_timeout), currentDeviceSSID,
                                    getString(R.string.defult_pwd)),
                                    getString(R.string.cancel), getString(R.string.i_know));
                        }
                    });

                    // The button is re-enabled so the user can try again after handling the
                    // dialog.
                    updateBtnEnable(true);
                }
            }

            @Override
            public void startConnect() {
                LogHelper.d(TAG, "开始连接");
                updateTips("开始连接...");
            }

            @Override
            public void netWorkChange() {
            }
        });

    }
}
