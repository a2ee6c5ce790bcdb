/*
 * Shows a dialog-styled screen for changing the camera's Wi-Fi name, password, or both, depending
 * on the "type" extra. onCreate hides the fields that mode does not use and pre-fills them from
 * the device's preferred SSID and the locally stored password. Apply checks the input, then starts
 * a worker thread that sends the change to the camera. The thread posts the return code to the
 * main-thread handler, which saves the new pair locally on success and shows a toast. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, closes the screen when the camera
 * reports certain state changes.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelor.cameralib.struct.SyncStateMessage;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.SyncMessageManager;
import com.selnelor.cameralib.utils.ToastManager;
import com.prirolix.base.R;
import com.prirolix.base.utils.HiDefine;

public class ModifyWifiActivity extends Activity {
    private static final String TAG = "ModifyWifiActivity";

    /**
     * Codes for the handler below: MSG_MODIFY_RESULT carries the camera's return code in arg1, and
     * each other code selects one toast string.
     */
    private final static int MSG_MODIFY_RESULT = 0;
    private final static int MSG_WIFI_SSID_ERROR = 1;
    private final static int MSG_WIFI_PASSWORD_ERROR = 2;
    private final static int MSG_WIFI_CHANNEL_ERROR = 3;
    private final static int MSG_WIFI_CONPASSWORD_ERROR = 4;
    private final static int MSG_WIFI_NO_CHANGE = 5;
    private final static int MSG_WIFI_NAME_GREATER_THAN_32 = 6;
    private final static int MSG_WIFI_PASSWORD_LESS_THAN_8 = 7;
    private final static int MSG_WIFI_PASSWORD_GREATER_THAN_32 = 8;
    private final static int MSG_WIFI_NAME_LESS_THAN_8 = 9;
    private final static int MSG_WIFI_NAME_IS_NOT_EMPTY = 10;
    private final static int MSG_WIFI_PASSWORD_IS_NOT_EMPTY = 11;
    private final static int MSG_APP_RESET = 12;


    private Button btnApply;
    private Button btnCancel;
    private TextView txtWifiStart;
    private TextView txtWifiSsid;
    private TextView txtWifiPwd;

    private EditText etSSID;
    private EditText etChannel;

    /**
     * Holds "modify_name", "modify_pwd" or "modify_dv_name" from the launching intent; a switch on
     * a null String throws NullPointerException, so the extra must be present.
     */
    private String type = null;

    /**
     * Holds the Wi-Fi password: onCreate pre-loads it from the stored record, Apply overwrites it
     * from etChannel, and the worker thread sends it.
     */
    public String channel;

    /**
     * Set only by Apply in the two name-changing modes, before the thread is started.
     */
    private String ssid;
    private String nameSeparator = "_";

    private MessageReceiver messageReceiver = null;

    /**
     * Runs the camera calls off the UI thread, reading type, ssid and channel as Apply left them;
     * an unknown type leaves ret at -1, which the handler treats as failure.
     */
    private Thread threadModifyWifi = new Thread(){

        @Override
        public void run() {

            int ret = -1;

            switch (type) {
                case "modify_name":
                    ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWifiName(GlobalData.CAMERA_DEVICE.ip,ssid);
                    break;
                case "modify_pwd":
                    ret = GlobalData.CAMERA_DEVICE.getDeviceProtocol().setWifiPwd(GlobalData.CAMERA_DEVICE.ip,channel);
                    break;
                case "modify_dv_name":
                    ret = GlobalData.CAMERA_DEVICE.setWifiSsidPassword(ssid, channel);
                    break;
                default:break;
            }

            // A return of 0 means the camera accepted the change, so the protocol is asked to
            // reconnect to the Wi-Fi.
            if (0 == ret){
                GlobalData.CAMERA_DEVICE.getDeviceProtocol().reconnectWfi();
            }

            Message msg = new Message();
            msg.what = MSG_MODIFY_RESULT;
            msg.arg1 = ret;
            // The result reaches the main thread through the handler, one second later, so the
            // toast and the local save happen on the UI thread.
            handler.sendMessageDelayed(msg, 1000);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_MODIFY_RESULT:
                    // Only 0 counts as success; for example ret = -1 shows operation_failed and
                    // saves nothing.
                    boolean isModifySuccess = msg.arg1 == 0;
                    if(isModifySuccess){
                        LogHelper.d(TAG, "操作成功");
                        saveWifiNamePwd();
                        ToastManager.displayToast(ModifyWifiActivity.this, R.string.operation_success);
                    }else{
                        ToastManager.displayToast(ModifyWifiActivity.this, R.string.operation_failed);
                    }
                    break;
                case MSG_WIFI_SSID_ERROR:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.ssid_error_null);
                    break;
                case MSG_WIFI_PASSWORD_ERROR:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.password_error_null);
                    break;
                case MSG_WIFI_CHANNEL_ERROR:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.channel_error_null);
                    break;
                case MSG_WIFI_CONPASSWORD_ERROR:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.confirm_password_dialog);
                    break;
                case MSG_WIFI_NO_CHANGE:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.ssid_channel_no_change);
                    break;
                case MSG_WIFI_NAME_GREATER_THAN_32:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.ssid_greater_than_32);
                    break;

                case MSG_WIFI_PASSWORD_LESS_THAN_8:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.pwd_less_than_8);
                    break;

                case MSG_WIFI_PASSWORD_GREATER_THAN_32:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.pwd_greater_than_32);
                    break;

                case MSG_WIFI_NAME_LESS_THAN_8:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.ssid_less_than_8);
                    break;

                case MSG_WIFI_NAME_IS_NOT_EMPTY:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.ssid_is_not_empty);
                    break;

                case MSG_WIFI_PASSWORD_IS_NOT_EMPTY:
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.pwd_is_not_empty);
                    break;

                case MSG_APP_RESET:
                    // Restarts the app: it launches the package's launch intent with CLEAR_TOP,
                    // then kills the current process.
                    Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature can no longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_wifi);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        // pick the wifi name prefix matching the locally saved SSID
        String localDevSSid = SharedPreferencesUtil.getLocalDevSSID(this);
        // The first prefix in wifiHeadList that starts the saved SSID wins, so list order matters;
        // if none matches, the static prefix keeps its earlier value.
        for (int i = 0; i < GlobalData.CAMERA_DEVICE.wifiHeadList.length; i++) {
            if (localDevSSid.startsWith(GlobalData.CAMERA_DEVICE.wifiHeadList[i])) {
                HiDefine.SPORT_CAMERA_NETWORK_PREFIX2 = GlobalData.CAMERA_DEVICE.wifiHeadList[i];
                break;
            }
        }
        txtWifiStart = (TextView) findViewById(R.id.txtWifiStart);
        txtWifiSsid = (TextView) findViewById(R.id.ssid);
        txtWifiPwd = (TextView) findViewById(R.id.txtWifiPwd);
        etSSID = (EditText) findViewById(R.id.etSSID);
        etChannel = (EditText) findViewById(R.id.etChannel);
        btnApply = (Button) findViewById(R.id.btnDialogApply);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        // "modify_dv_name" shows both fields, "modify_name" hides the password row, and
        // "modify_pwd" hides the name rows; any other value leaves every field visible.
        switch (type) {
            case "modify_dv_name":
                break;
            case "modify_name":
                txtWifiPwd.setVisibility(View.GONE);
                etChannel.setVisibility(View.GONE);
                break;
            case "modify_pwd":
                txtWifiSsid.setVisibility(View.GONE);
                txtWifiStart.setVisibility(View.GONE);
                etSSID.setVisibility(View.GONE);
                break;
        }

        etSSID.setText(GlobalData.CAMERA_DEVICE.prefer.wifiSSID);

        // Double quotes are stripped from the SSID before the lookup, so a quoted name and the
        // bare name use the same stored key.
        channel = LocalDevicePwdManager.getInstance().getPwd(this, GlobalData.CAMERA_DEVICE.prefer.wifiSSID.replace("\"", ""));
        LogHelper.d(TAG, "得到密码");
        etChannel.setText(channel);

        // Puts the cursor at the end of each pre-filled text.
        etSSID.setSelection(etSSID.getText().length());
        etChannel.setSelection(etChannel.getText().length());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btnApply.setEnabled(true);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password read below is not, so spaces in the
                // password count toward its 8–32 length limits.
                String newName = etSSID.getText().toString().trim();

                // Checks run in a fixed order (empty name, name over 32, empty password, password
                // under 8, password over 32, unchanged name). The first failure posts its toast
                // code and returns before the thread starts; for example a 7-character password
                // stops at MSG_WIFI_PASSWORD_LESS_THAN_8.
                if (type.equals("modify_dv_name") || type.equals("modify_name")) {
                    if (TextUtils.isEmpty(newName)) {
                        handler.sendEmptyMessage(MSG_WIFI_NAME_IS_NOT_EMPTY);
                        return;
                    }

                    ssid = newName;

                    if (ssid.length() > 32) {
                        handler.sendEmptyMessage(MSG_WIFI_NAME_GREATER_THAN_32);
                        return;
                    }
                }

                if (type.equals("modify_dv_name") || type.equals("modify_pwd")) {
                    channel = etChannel.getText().toString();

                    if (TextUtils.isEmpty(channel)) {
                        handler.sendEmptyMessage(MSG_WIFI_PASSWORD_IS_NOT_EMPTY);
                        return;
                    }

                    if (channel.length() < 8) {
                        handler.sendEmptyMessage(MSG_WIFI_PASSWORD_LESS_THAN_8);
                        return;
                    }

                    if (channel.length() > 32) {
                        handler.sendEmptyMessage(MSG_WIFI_PASSWORD_GREATER_THAN_32);
                        return;
                    }
                }



                LogHelper.d(TAG, "type " + type);
                // The unchanged-name check applies only to "modify_name" and compares the trimmed
                // input exactly with the stored preferred SSID.
                if (type.equals("modify_name") && (newName.equals(GlobalData.CAMERA_DEVICE.prefer.wifiSSID))) {
                    handler.sendEmptyMessage(MSG_WIFI_NO_CHANGE);
                    LogHelper.d(TAG, "KEY_MODIFY_DV_NAME");
                    return;
                }

                // Starts the worker only if it is not still running from an earlier Apply.
                if(!threadModifyWifi.isAlive())
                    threadModifyWifi.start();

                // The screen closes at once, and the result toast arrives later from the handler.
                finish();
            }
        });

        //注册广播接收器，收系统消息
        messageReceiver = new MessageReceiver();
        // The flags overload of registerReceiver is used from API 26 on, with
        // RECEIVER_NOT_EXPORTED limiting delivery to broadcasts from this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            registerReceiver(messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(messageReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));
        }

    }

    @Override
    protected void onDestroy() {
        //取消注册广播接收起
        if(messageReceiver != null) {
            // Nulling the field after unregistering keeps a second onDestroy pass from
            // unregistering twice.
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Reads both fields again, trimmed, removes the stored entry keyed by the device's current
     * SSID, stores the new name with its password, then records the new name with the device.
     */
    private void saveWifiNamePwd() {
        String newName = etSSID.getText().toString().trim();
        String pwd = etChannel.getText().toString().trim();
        LogHelper.d(TAG, " etSSID " + newName);

        LocalDevicePwdManager.getInstance().delLocalDevice(getApplicationContext(),GlobalData.CAMERA_DEVICE.SSID);
        LocalDevicePwdManager.getInstance().addPwd(newName, pwd, getApplicationContext());
        LogHelper.d(TAG, "保存密码 newName " + newName);

        GlobalData.CAMERA_DEVICE.addLocalDevWifi(newName);
    }

    //接收系统消息，根据情况移除起
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Message sysMsg = SyncMessageManager.parseSyncMessage(data);
            if(sysMsg == null) return;
            switch (sysMsg.what){
                case 0:
                    processMsgSyncState((SyncStateMessage)sysMsg.obj);
                    break;
            }
        }
        //处理状态变化消息
        private void processMsgSyncState(SyncStateMessage message) {
            String mode = message.arg2;
            String arg1 = message.arg1;
            String result = message.result;
            String eventid = message.eventid;
            Log.i(TAG, "SyncMsgmode:" + mode + "arg1:"+ arg1 + "result:" + result + "eventid" + eventid + "payload:" + message.payload);

            // The screen closes for playback, UVC or USB storage modes, or the power-off event;
            // only playback also shows a toast first.
            if ("PLAYBACK".equals(mode) || "STATEMNG_POWEROFF".equals(eventid)
                    || "UVC".equals(mode) || "USB_STORAGE".equals(mode)){
                if("PLAYBACK".equals(mode)) {
                    ToastManager.displayToast(ModifyWifiActivity.this, R.string.playback_mode_no_live_play);
                }
                finish();
            }
            else if("STATEMNG_EMR_BEGIN".equals(eventid)) {
                finish();
            }
            else if("MD_MOTIONSTATE_CHANGE".equals(eventid) && "1".equals(arg1)) {
                finish();
            }else if("STATEMNG_SETTING".equals(eventid)){
                if("WIFI_AP".equals(arg1)){
                }
            }
        }
    }
}
