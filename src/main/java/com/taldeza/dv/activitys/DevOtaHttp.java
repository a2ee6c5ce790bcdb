/*
 * Lets the user push a firmware image file to a camera over the camera's Wi-Fi network. On
 * creation the activity asks the camera, on a background thread, to stop recording. It then
 * broadcasts a communication-init intent whose port and type depend on the current device
 * protocol, and wires up the upload button. A tap goes ahead only while the phone is on a camera
 * Wi-Fi network. The HTTP post then runs on its own thread, and its outcome is only written to the
 * log.
 */
package com.taldeza.dv.activitys;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.net.HttpProxy;
import com.prirolix.base.R;

import java.io.File;
import java.io.IOException;

public class DevOtaHttp extends AppCompatActivity {
    private String TAG = "DevOtaHttp";
    private Button upload;
    /**
     * Start time of the latest upload in milliseconds. It is -1 until upload() first runs, and is
     * used to log how long the post took.
     */
    private long uploadTime = -1;
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_upgrade_http);
        // The Wi-Fi service is taken from the application context, and the manager is kept so
        // isConnect() can read the current connection on every tap.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        this.wifiManager = wifiManager;
        // The stop-recording command runs on its own thread so onCreate does not block on the
        // device call. Nothing waits for it, so the upload button is usable before the command
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GlobalData.CAMERA_DEVICE.recordCommandStartOrStop("stop");
            }
        }).start();
        initCommunication();
        this.upload = (Button) findViewById(R.id.upload);
        this.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while not on a camera network are dropped silently, and no message is
                // shown.
                if (!DevOtaHttp.this.isConnect()) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DevOtaHttp.this.upload();
                    }
                }).start();
            }
        });
    }

    private boolean isConnect() {
        // The SSID is read fresh from the current connection on each call, so the result follows
        // network changes made while the screen is open.
        String ssid = this.wifiManager.getConnectionInfo().getSSID();
        return Utility.isCameraWifi(ssid);
    }

    private void upload() {
        LogHelper.d(this.TAG, "开始上传 ");
        this.uploadTime = System.currentTimeMillis();
        // The firmware must be a file named otafirmware.bin at the root of external storage. If it
        // is absent, the method logs an error and returns without contacting the device.
        String filepath = Environment.getExternalStorageDirectory() + "/otafirmware.bin";
        LogHelper.d(this.TAG, filepath);
        File file = new File(filepath);
        if (!file.exists()) {
            LogHelper.e(this.TAG, "文件不存在 " + filepath);
            return;
        }
        try {
            // This is a blocking post of the whole file to the device's upload path. Success and
            // IOException both end only in a log entry, so the user gets no feedback either way.
            String result = HttpProxy.doPostOkhttp("http://192.168.169.1/upload/mnt/sdcard/", file);
            LogHelper.d(this.TAG, "上传成功 " + result + " 用时:" + (System.currentTimeMillis() - this.uploadTime));
        } catch (IOException e) {
            LogHelper.e(this.TAG, "上传失败 " + e);
            e.printStackTrace();
        }
    }

    private void initCommunication() {
        Intent intent = new Intent("action.communication.init");
        String brand = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
        // 65535 is the char form of -1, which matches none of the branches below. An unrecognised
        // brand therefore leaves type at -1, and no broadcast is sent.
        char brandIndex = 65535;
        int type = -1;
        switch (brand) {
            case "HiDvr":
                brandIndex = 0;
                break;
            case "HimDvr":
                brandIndex = 1;
                break;
            case "eeasytechDvr":
                brandIndex = 2;
                break;
        }
        // Each recognised protocol maps to a type from 1 to 3 and its own port. For example,
        // "HimDvr" gives brandIndex 1, type 2 and port 49142.
        if (brandIndex == 0) {
            type = 1;
            intent.putExtra("extra_communication_port", 9002);
        } else if (brandIndex == 1) {
            type = 2;
            intent.putExtra("extra_communication_port", 49142);
        } else if (brandIndex == 2) {
            type = 3;
            intent.putExtra("extra_communication_port", 5000);
        }
        if (type != -1) {
            LogWriteFile.wSocket(this.TAG, "发送广播 ACTION_COMMUNICATION_INIT 初始化");
            intent.putExtra("extra_communication_type", type);
            sendBroadcast(intent);
        }
    }
}
