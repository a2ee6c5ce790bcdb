/*
 * Runs a bound, sticky Android service that owns one communication channel to a camera device and
 * rebroadcasts each received message as an app-local broadcast tagged with a numeric data type. On
 * creation it registers two receivers: one for system screen and dialog-close actions, and one for
 * this app's init and exit actions. The second receiver's callback builds the channel named by the
 * requested type, starts it, and passes incoming text through the device protocol's classifiers
 * before broadcasting it. When a test flag is set, a background thread feeds fake position and
 * ADAS messages through the same broadcast path. onDestroy releases the heartbeat, the channel and
 * both receivers.
 */
package com.taldeza.dv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.ICommunication;
import com.selnelor.cameralib.communication.serversocket.ServersSocketImp;
import com.selnelor.cameralib.communication.tcpsocket.TcpSocketImp;
import com.selnelor.cameralib.communication.tcpsocketserver.TcpSocketServerImp;
import com.selnelor.cameralib.communication.udpsocket.UdpSocketImp;
import com.selnelor.cameralib.device.HeartbeatManager;
import com.selnelor.cameralib.receiver.HomeKeyReceiver;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.SharedPreferencesUtil;
import com.selnelor.cameralib.utils.TestConst;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
    private static final String TAG = "MessageService";
    public static final String MESSAGE_ACTION = "com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION";
    public static final String EXTRA_DATA_TYPE = "dataType";
    public static final String EXTRA_DATA = "data";
    /**
     * Values carried in EXTRA_DATA_TYPE, which tell listeners of MESSAGE_ACTION how to read
     * EXTRA_DATA; socket text that no classifier matches is sent as DATA_TYPE_HIDVR.
     */
    public static final int DATA_TYPE_HIDVR = 1;
    public static final int DATA_TYPE_POS = 2;
    public static final int DATA_TYPE_GPS_RSSI = 3;
    public static final int DATA_TYPE_GPS_RSSI2 = 4;
    public static final int DATA_TYPE_CONNECT_EXCEPTION = 5;
    public static final int DATA_TYPE_ADAS = 6;

    /**
     * Channel codes checked by initCommunication; any value other than 2, 3 or 4, including 1,
     * falls through to the server-socket implementation.
     */
    public static final int COMMUNICATION_TYPE_SOCKET = 1;
    public static final int COMMUNICATION_TYPE_SOCKET_UDP = 2;
    public static final int COMMUNICATION_TYPE_SOCKET_TCP = 3;
    public static final int COMMUNICATION_TYPE_SOCKET_TCP_SERVER = 4;
    public static final String EXTRA_COMMUNICATION_IP = "extra_communication_ip";
    public static final String EXTRA_COMMUNICATION_PORT = "extra_communication_port";
    public static final String EXTRA_COMMUNICATION_TYPE = "extra_communication_type";

    // 初始化 Socket
    public static final String ACTION_COMMUNICATION_INIT = "action.communication.init";
    // 退出Service
    public static final String ACTION_EXIT_SERVICE = "action.exit.service";
    private HomeKeyReceiver homeKeyReceiver;

    private MessageServiceReceiver messageServiceReceiver;
    private SocketBinder sockerBinder = new SocketBinder();
    /**
     * The single active channel; it stays null until the first init callback and is replaced on
     * every later one.
     */
    private ICommunication iCommunication = null;
    /**
     * Static so other classes can read it without binding; it is reloaded from preferences on each
     * onCreate.
     */
    public static boolean isSupportGps = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, which gives the caller this service instance for
        // direct calls.
        return sockerBinder;
    }

    public class SocketBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "waycansocket onCreate");
        isSupportGps = SharedPreferencesUtil.isGpsModel(this);
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 33 the export flag is passed explicitly; this receiver is registered exported,
        // while the one for the service's own actions is not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(homeKeyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, filter);
        }

        messageServiceReceiver = new MessageServiceReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ACTION_EXIT_SERVICE);
        filter1.addAction(ACTION_COMMUNICATION_INIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not exported, so on API 33 and later other apps cannot deliver the init or exit
            // actions to this receiver.
            registerReceiver(messageServiceReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageServiceReceiver, filter1);
        }

        // 模拟 GPS 数据
        if (TestConst.IMITATE_GPS_MODEL) {
            LogHelper.d(TAG, "开始模拟 ADAS 数据");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int seconds = 10;
                    int deg = 0;
                    float speed = 0;
                    JSONObject jsonObject = new JSONObject();
                    while (true) {
                        // 每隔一秒 发送一下模拟的GPS数据
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        LogHelper.d(TAG, "发送测试数据");
                        // Heading cycles 20, 40 … 180, then resets to -20 so the next step gives
                        // 0; seconds runs 11 to 60, because 60 is reset to 10 and then incremented
                        // to 11.
                        if (deg >= 180) {
                            deg = -20;
                        }
                        if (seconds > 59) {
                            seconds = 10;
                        }
                        // Math.random()*20+1 lies in [1, 21), so the cast gives 1 to 20; storing
                        // it in a float makes it print as, for example, "7.0".
                        speed = (int) (Math.random() * 20 + 1);
                        seconds++;
                        deg = deg + 20;
                        // 发送模拟数据 只处理 速度 方向角 经纬度 即可

                        String testGps = null;
                        String currentDevice = GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice();
                        // A device name that matches no case leaves testGps null, and that null is
                        // still broadcast at the bottom of the loop.
                        switch (currentDevice) {
                            case "HimDvr":
                                testGps = "Pos=" + String.format("2023/03/22 19:03:%s N:22.609558 E:113.841445 %s km/h 241.17 %s 13 x:-0.01 y:0.03 z:0.03",
                                        "" + seconds, "" + deg, "" + speed);
                                break;
                            case "HiDvr":
                                LogHelper.d(TAG, "测试GPS数据 海思协议");
                                testGps = String.format("2024/02/17 17:40:%s N:1.364926 E:103.865637 %s km/h 114.44 %s 24 x:0.05 y:0.10 z:0.55",
                                        "" + seconds, "" + deg, "" + speed);
                                // The one jsonObject is reused on every tick; put overwrites the
                                // same keys, so the object does not grow.
                                try {
                                    jsonObject.put("eventid", "GPS_RTDATA");
                                    jsonObject.put("info", testGps);
                                } catch (JSONException e) {
                                    LogHelper.d(TAG, "异常 " + e);
                                    throw new RuntimeException(e);
                                }
                                testGps = jsonObject.toString();
                                // This case broadcasts its own position and then a fixed ADAS
                                // sample, and the continue skips the shared broadcast below so the
                                // position is not sent twice.
                                sendBroadcastRecv(MessageService.DATA_TYPE_POS, testGps);

                                String testAdas = "{\"msgid\":\"adas_result\",\"info\":[{\"type\":\"cars\",\"front_car_idx\":0,\"size\":4,\"cars\":[{\"box\":[300,300,80,80],\"dist\":1.082617,\"relative_speed\":-2.261380},{\"box\":[0,638,102,82],\"dist\":2.082617,\"relative_speed\":-2.261380},{\"box\":[1100,600,107,47],\"dist\":3.082617,\"relative_speed\":-2.261380},{\"box\":[1100,0,61,27],\"dist\":4.082617,\"relative_speed\":-2.261380}]},{\"type\":\"peds\",\"size\":0,\"peds\":[]},{\"type\":\"lanes\",\"lanes\":[{\"pts\":[356,403,345,411,322,428,287,454,240,489,125,575]},{\"pts\":[666,403,678,411,701,428,736,454,782,489,898,575]}]}],\"time\":1704758511}";
                                sendBroadcastRecv(MessageService.DATA_TYPE_ADAS, testAdas);
                                continue;
                            case "eeasytechDvr":
                                LogHelper.d(TAG, "测试GPS数据 亿智协议");
                                testGps = String.format("2024/02/17 17:40:51 N:1.364926  E:103.865637 0 km/h 114.44 11.70 24 x:0.05 y:0.10 z:0.55",
                                        "" + seconds, "" + deg, "" + speed);
                                try {
                                    jsonObject.put("msgid", "gps");
                                    JSONObject info = new JSONObject();
                                    info.put("value", testGps);
                                    jsonObject.put("info", info);
                                } catch (JSONException e) {
                                    LogHelper.d(TAG, "异常 " + e);
                                    throw new RuntimeException(e);
                                }
                                testGps = jsonObject.toString();
                                break;
                        }
                        LogHelper.d(TAG, "发送测试GPS数据 " + testGps);
                        sendBroadcastRecv(MessageService.DATA_TYPE_POS, testGps);
                    }
                }
            }).start();
        }
        messageServiceReceiver.setOnServiceCallBack(new MessageServiceReceiver.OnServiceCallBack() {
            @Override
            public void initCommunication(int type, String ip, int port) {
                // The old channel is destroyed before a new one is built, so repeated init
                // broadcasts leave only one channel active.
                if (iCommunication != null) {
                    iCommunication.onDestroy();
                }
                switch (type) {
                    case COMMUNICATION_TYPE_SOCKET_TCP:
                        iCommunication = new TcpSocketImp();
                        LogHelper.d(TAG, "initCommunication...SOCKET_TCP ");
                        break;
                    case COMMUNICATION_TYPE_SOCKET_TCP_SERVER:
                        iCommunication = new TcpSocketServerImp(getApplicationContext());
                        break;
                    case COMMUNICATION_TYPE_SOCKET_UDP:
                        iCommunication = new UdpSocketImp();
                        LogHelper.d(TAG, "initCommunication...SOCKET_UDP ");
                        break;
                    case COMMUNICATION_TYPE_SOCKET:
                    default:
                        iCommunication = new ServersSocketImp(getApplicationContext());
                        break;
                }
                // The channel receives the broadcast's address first, then monitoring starts, and
                // only then is the receive callback attached.
                iCommunication.init(ip, port);
                iCommunication.startMonitor();
                // 设置Socket回调
                iCommunication.receiveMessage(new ICallBack() {
                    @Override
                    public void call(String key, String data) {
                        // Null or empty text is dropped without logging or broadcasting.
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        LogHelper.d(TAG, "socket " + data);
                        LogWriteFile.write(TAG, data, "logSocket.txt");
                        // GPS is checked first. Otherwise all three secondary checks run, and the
                        // first true one in the order rssi, rssi2, ADAS sets the type. For
                        // example, text matching both rssi and ADAS is sent as DATA_TYPE_GPS_RSSI,
                        // and text matching none stays DATA_TYPE_HIDVR.
                        int dataType = DATA_TYPE_HIDVR;
                        // Text containing STATEMNG is also copied to a second log file; this does
                        // not change its classification.
                        if (data.contains("STATEMNG")) {
                            LogWriteFile.write(TAG, data, "logUrl.txt");
                        }
                        if (GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataIsGps(data)) {
                            // 处理 GPS 数据
                            dataType = MessageService.DATA_TYPE_POS;
                        } else {
                            boolean isGpsRssi = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataIsGpsRssi(data);
                            boolean isGpsRssi2 = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataIsGpsRssi2(data);
                            boolean isAdas = GlobalData.CAMERA_DEVICE.getDeviceProtocol().socketDataIsAdas(data);
                            if (isGpsRssi) {
                                LogWriteFile.write(TAG, "是 GPS 星值数据 ", "logGps.txt");
                                dataType = MessageService.DATA_TYPE_GPS_RSSI;
                            } else if (isGpsRssi2) {
                                LogWriteFile.write(TAG, "是 第二条GPS 星值数据 ", "logGps.txt");
                                dataType = MessageService.DATA_TYPE_GPS_RSSI2;
                            } else if (isAdas) {
                                dataType = MessageService.DATA_TYPE_ADAS;
                            }
                        }
                        // 接收到 Socket 回调 直接 发送广播
                        sendBroadcastRecv(dataType, data);
                    }

                    @Override
                    public void event(int type, String msg) {
                        // Every channel event, whatever its type code, is forwarded as
                        // DATA_TYPE_CONNECT_EXCEPTION with only the message; the int type is
                        // dropped.
                        sendBroadcastRecv(DATA_TYPE_CONNECT_EXCEPTION, msg);
                    }
                });
            }

            @Override
            public void exitService() {
                // stopSelf leads the system to call onDestroy, which closes the channel and
                // unregisters both receivers.
                stopSelf();
            }
        });
        // The stored comma-separated string is split into the list; a value with no commas gives a
        // one-element array.
        GlobalData.CAMERA_DEVICE.wifiHeadList = SharedPreferencesUtil.getWifiHeadList(this).split(",");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d(TAG, "waycansocket  onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // it is started with a null intent; this method never reads the intent.
        return Service.START_STICKY;
    }

    /**
     * 发送广播数据
     *
     * @param dataType 数据类型
     * @param data     数据
     */
    private void sendBroadcastRecv(int dataType, String data) {
        //定义一个Intent
        Intent intent = new Intent(MESSAGE_ACTION);
        // Limiting the intent to this package means only receivers inside the app get the socket
        // data.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        //设置数据类型
        intent.putExtra(EXTRA_DATA_TYPE, dataType);
        //发送广播
        sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        try {
            // All teardown steps share one try, so an exception in any step skips the steps after
            // it, though super.onDestroy still runs.
            HeartbeatManager.getInstance().release();
            // 以防万一 停止监听的时候调用一次 socket 的 onDestroy
            if (iCommunication != null) {
                // Destroying the channel here also covers an exit that happens without a new init,
                // since initCommunication only destroys a channel when replacing it.
                iCommunication.onDestroy();
            }
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
            if (messageServiceReceiver != null) {
                unregisterReceiver(messageServiceReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called last, after this service's own resources are released.
        super.onDestroy();
    }
}
