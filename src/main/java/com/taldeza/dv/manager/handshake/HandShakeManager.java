/*
 * Finds which camera firmware protocol answers on the Wi-Fi network the phone has joined, and
 * records the camera's address on the shared GlobalData.CAMERA_DEVICE. handShake reads the phone's
 * Wi-Fi address (getWifiIpAddress also stores the SSID in a field), guesses a protocol from the
 * subnet or takes the one the caller names, and initialises it on the device before a worker
 * thread sends the handshake. A failed guess is retried through recursive handShake calls counted
 * by connectCount, then every other protocol in the protocols array is tried in order. The
 * callback receives the winning protocol code or a negative error, and setExitThread(true) makes
 * the worker stop at its next check.
 */
package com.taldeza.dv.manager.handshake;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.device.DevUtil;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;
import com.selnelor.cameralib.utils.LogWriteFile;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.utils.Utils;

public class HandShakeManager {

    private final String TAG = "HandShakeManager";
    /**
     * Result the device protocol's enterPreviewPageBefore must return for a handshake to count as
     * answered; callbacks never receive it, since success is reported as a protocol code.
     */
    public static final int SUCCESS =0;
    /**
     * Protocol codes run from 1 to 6; handShake accepts exactly this range as an explicit request
     * and reports the code that answered.
     */
    public static final int PROTOCOL_HIDVR = 1;
    public static final  int PROTOCOL_MSTART = 2;
    public static final  int PROTOCOL_MSTART_HZ = 3;
    public static final  int PROTOCOL_SMDVR = 4;
    public static final  int PROTOCOL_EEASYTECH = 5;
    public static final  int PROTOCOL_NOVATEK = 6;
    /**
     * Error results are negative so they never collide with a protocol code; -1 is not among them
     * but is used inside handShake for "no protocol chosen".
     */
    public static final int ERROR_NOT_CONNECT_WIFI = -2;
    public static final int ERROR_NOT_GET_IP = -3;
    public static final int ERROR_USER_CANCEL = -4;
    public static final int ERROR_FAIL = -5;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile  HandShakeManager INSTANCE;
    /**
     * Read by the worker thread before the first send, after the retry logic and before each
     * protocol in the sweep; a send already in progress is not interrupted.
     */
    boolean isExitThread = false;
    /**
     * Counts handShake calls in the current attempt; each call adds one, and each reporting path
     * on the worker thread puts it back to 0.
     */
    private int connectCount = 0;
    /**
     * With 2, a guessed protocol is sent in at most two handShake calls before the fallback steps
     * run.
     */
    private final int MAX_CONNECT_COUNT = 2;
    private Context context;
    /**
     * Order in which the fallback sweep tries protocols.
     */
    int[] protocols = {PROTOCOL_HIDVR, PROTOCOL_MSTART, PROTOCOL_MSTART_HZ,
            PROTOCOL_SMDVR,PROTOCOL_EEASYTECH,PROTOCOL_NOVATEK};
    /**
     * Set by getWifiIpAddress as a side effect and read later by the worker thread, so it holds
     * the SSID seen by the most recent handShake call.
     */
    private String ssid;

    private HandShakeManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's Context is kept; the argument of every later call is ignored.
     */
    public static HandShakeManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (HandShakeManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HandShakeManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * protocolCode 1 to 6 forces that protocol over the subnet guess; any other value, such as 0
     * or -1, leaves the guess alone. A null callback makes the call do nothing, not even count.
     */
    public void handShake(final HandshakeCallback callback, int protocolCode) {
        if(callback==null){
            return;
        }
        // Counted before the address checks, so the early returns below leave the count raised;
        // only the worker thread resets it.
        connectCount++;
        final String wifiIpAddress = getWifiIpAddress();

        if (wifiIpAddress ==null){
            LogWriteFile.write(TAG, "未获取到IP", "logHandShake.txt");
            callback.onHandshakeCompleted(ERROR_NOT_GET_IP, null, null);
            return;
        }
        if(wifiIpAddress.equals("0.0.0.0")){
            LogWriteFile.write(TAG, "IP为 0.0.0.0,未连接到WIFI,不握手", "logHandShake.txt");
            callback.onHandshakeCompleted(ERROR_NOT_GET_IP, null, null);
            return;
        }
        String IP = wifiIpAddress;

        // String.format in getWifiIpAddress follows the default locale, which can yield non-Latin
        // digits; when Utils.isConvertPersianNumbersToArabic says so they are turned back before
        // the prefix tests and substring work below.
        if (Utils.isConvertPersianNumbersToArabic(GlobalData.mContext)){ //波斯语和阿拉伯语，转换IP
            LogHelper.d(TAG, "阿拉伯语或波斯语，转换IP " + wifiIpAddress);
            IP = DevUtil.convertPersianNumbersToArabic(wifiIpAddress);
        }

        LogHelper.d(TAG, "logUrl.txt 取得IP " + IP);
        final String finalIp = IP;
        int currentProtocol = -1;

        // The subnet of the phone's own address picks the first protocol to try, and initProtocol
        // is called at once so the worker sends with it; an unmatched subnet leaves
        // currentProtocol at -1 and nothing initialised here.
        if (IP.startsWith("192.168.0.")){//海思固定ip
            currentProtocol = PROTOCOL_HIDVR;
            LogWriteFile.write(TAG, "根据IP，先与海思握手", "logHandShake.txt");
            GlobalData.CAMERA_DEVICE.initProtocol("HiDvr"); //初始化协议
        }else if(IP.startsWith("192.168.1.")){
            if(IP.endsWith(".254")){//联咏的ip是192.168.1.254
                currentProtocol = PROTOCOL_NOVATEK;
                LogWriteFile.write(TAG, "根据IP，先与联咏握手", "logHandShake.txt");
                GlobalData.CAMERA_DEVICE.initProtocol("novatek"); //初始化协议
            }else{
                currentProtocol = PROTOCOL_MSTART;
                LogWriteFile.write(TAG, "根据IP，先与Mstar握手", "logHandShake.txt");
                GlobalData.CAMERA_DEVICE.initProtocol("HimDvr"); //初始化协议
            }
        }else if(IP.startsWith("192.72.1.")){
            currentProtocol = PROTOCOL_MSTART_HZ;
            LogWriteFile.write(TAG, "根据IP，先与合正Mstar握手", "logHandShake.txt");
            GlobalData.CAMERA_DEVICE.initProtocol("HimDvrHz"); //初始化协议
        }else if(IP.startsWith("192.168.201.")){//升迈
            currentProtocol = PROTOCOL_SMDVR;
            LogWriteFile.write(TAG, "根据IP，先与升迈握手", "logHandShake.txt");
            GlobalData.CAMERA_DEVICE.initProtocol("fvDvr"); //初始化协议
        }else if(IP.startsWith("192.168.169.")){
            currentProtocol = PROTOCOL_EEASYTECH;
            LogWriteFile.write(TAG, "根据IP，先与亿智握手", "logHandShake.txt");
            GlobalData.CAMERA_DEVICE.initProtocol("eeasytechDvr"); //初始化协议
        }
        // An explicit code overrides the subnet guess and calls initProtocol again, replacing
        // whatever the guess initialised.
        if(protocolCode>0&&protocolCode<7){//指定了握手协议类型
            currentProtocol = protocolCode;
            switch (protocolCode){
                case PROTOCOL_HIDVR:
                    LogWriteFile.write(TAG, "指定发送海思握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("HiDvr"); //初始化协议
                    break;
                case PROTOCOL_MSTART:
                    LogWriteFile.write(TAG, "指定发送MSTART握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("HimDvr"); //初始化协议
                    break;
                case PROTOCOL_MSTART_HZ:
                    LogWriteFile.write(TAG, "指定发送MSTART_HZ握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("HimDvrHz"); //初始化协议
                    break;
                case PROTOCOL_SMDVR:
                    LogWriteFile.write(TAG, "指定发送升迈握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("fvDvr"); //初始化协议
                    break;
                case PROTOCOL_NOVATEK:
                    LogWriteFile.write(TAG, "指定发送联咏握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("novatek"); //初始化协议
                    break;
                case PROTOCOL_EEASYTECH:
                    LogWriteFile.write(TAG, "指定发送亿智握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("eeasytechDvr"); //初始化协议
                    break;
                default:
                    LogWriteFile.write(TAG, "指定发送海思握手指令", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.initProtocol("HiDvr"); //初始化协议
                    break;
            }
        }

        int ip1 = IP.lastIndexOf('.');
        String gateway = IP.substring(0, ip1) + ".1";
        GlobalData.CAMERA_DEVICE.ip = gateway;
        GlobalData.CAMERA_DEVICE.clientIP = IP;
        final int finalCurrentProtocol = currentProtocol;
        // Each handShake call starts its own thread, so results from here on arrive off the
        // caller's thread; a retry starts a new thread and lets this one end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isExitThread) {
                    LogWriteFile.write(TAG, "退出握手线程", "logHandShake.txt");
                    callback.onHandshakeCompleted(ERROR_USER_CANCEL, finalIp, ssid);
                    connectCount = 0;
                    return;
                }

                int suc = -1;
                // -1 means neither subnet nor caller chose a protocol, so nothing was initialised
                // and the code goes straight to the sweep.
                if (finalCurrentProtocol != -1) {//该条件成立时，前面已经初始化了协议，因此要发送协议对应的指令
                    LogWriteFile.write(TAG, "发送握手指令 ip "+GlobalData.CAMERA_DEVICE.clientIP, "logHandShake.txt");
                    suc = GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore(); //发送握手指令
                }

                if (suc == SUCCESS) {
                    LogWriteFile.write(TAG, "握手成功", "logHandShake.txt");
                    GlobalData.CAMERA_DEVICE.addLocalDevWifi(ssid);
                    // This passes the protocol code, not SUCCESS, so callers can tell which
                    // protocol answered; the sweep below does the same.
                    callback.onHandshakeCompleted(finalCurrentProtocol, finalIp, ssid);
                    connectCount = 0;
                    return;
                }


                if (finalCurrentProtocol != -1) {//不成功，以-1重新调用握手方法
                    if (connectCount < MAX_CONNECT_COUNT) {
                        LogWriteFile.write(TAG, "当前第" + connectCount + "次握手,总握手次数" + MAX_CONNECT_COUNT, "logHandShake.txt");
                        // Passing -1 re-runs the subnet guess only, so a protocol the caller named
                        // is not kept on retry.
                        handShake(callback, -1);
                        return;
                    } else {
                        //重试次数已用完；若是MSTART协议，再指定联咏协议握手一次
                        if (finalCurrentProtocol == 2){
                            // Setting the count to the maximum keeps the Novatek call out of the
                            // retry branch, since its own increment pushes it above
                            // MAX_CONNECT_COUNT.
                            connectCount = MAX_CONNECT_COUNT;
                            handShake(callback,6);
                            return;
                        }else {
                            connectCount = 0;
                            LogWriteFile.write(TAG, "握手结束,当前第" + connectCount + "次握手,总握手次数" + MAX_CONNECT_COUNT, "logHandShake.txt");
                        }

                    }
                }

                // This check and the sweep below run when no protocol was guessed or requested,
                // or once the guessed protocol's retries are used up.
                if (isExitThread) {
                    LogWriteFile.write(TAG, "退出握手线程", "logHandShake.txt");
                    callback.onHandshakeCompleted(ERROR_USER_CANCEL, finalIp, ssid);
                    connectCount = 0;
                    return;
                }

                // The sweep initialises each protocol in array order and stops at the first that
                // answers; only the protocol tried in this call is skipped, so one tried in an
                // earlier call can be sent again.
                for (int protocol : protocols) {
                    if (protocol == finalCurrentProtocol) {
                        LogWriteFile.write(TAG, "continue", "logHandShake.txt");
                        continue;
                    }

                    if (isExitThread) {
                        callback.onHandshakeCompleted(ERROR_USER_CANCEL, finalIp, ssid);
                        LogWriteFile.write(TAG, "退出握手线程", "logHandShake.txt");
                        connectCount = 0;
                        return;
                    }

                    switch (protocol) {
                        case PROTOCOL_HIDVR:
                            LogWriteFile.write(TAG, "发送海思握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("HiDvr"); //初始化协议
                            break;
                        case PROTOCOL_MSTART:
                            LogWriteFile.write(TAG, "发送MSTART握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("HimDvr"); //初始化协议
                            break;
                        case PROTOCOL_MSTART_HZ:
                            LogWriteFile.write(TAG, "发送MSTART_HZ握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("HimDvrHz"); //初始化协议
                            break;
                        case PROTOCOL_SMDVR:
                            LogWriteFile.write(TAG, "发送升迈握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("fvDvr"); //初始化协议
                            break;
                        case PROTOCOL_NOVATEK:
                            LogWriteFile.write(TAG, "发送联咏握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("novatek"); //初始化协议
                            break;
                        case PROTOCOL_EEASYTECH:
                            LogWriteFile.write(TAG, "发送亿智握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("eeasytechDvr"); //初始化协议
                            break;
                        default:
                            LogWriteFile.write(TAG, "发送海思握手指令", "logHandShake.txt");
                            GlobalData.CAMERA_DEVICE.initProtocol("HiDvr"); //初始化协议
                            break;
                    }

                    // The same handshake as the first attempt, now on whichever protocol
                    // initProtocol just installed on the shared device.
                    suc = GlobalData.CAMERA_DEVICE.getDeviceProtocol().enterPreviewPageBefore();

                    if (suc == SUCCESS) {
                        GlobalData.CAMERA_DEVICE.addLocalDevWifi(ssid);
                        LogWriteFile.write(TAG, "握手成功", "logHandShake.txt");
                        // Reports the sweep's protocol, which is the one left initialised on
                        // CAMERA_DEVICE.
                        callback.onHandshakeCompleted(protocol, finalIp, ssid);
                        connectCount = 0;
                        return;
                    }
                }

                // Reached after every protocol in the sweep failed; the device keeps the last one
                // initialised, Novatek unless that was the skipped one, in which case Eeasytech.
                LogWriteFile.write(TAG, "失败，所有指令都未返回", "logHandShake.txt");
                callback.onHandshakeCompleted(ERROR_FAIL, finalIp, ssid);
                connectCount = 0;
            }
        }).start();
    }


    /**
     * Returns null when Wi-Fi is off or no WifiManager exists; otherwise the dotted address, with
     * the SSID stored in the ssid field without its quotes.
     */
    public String getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) context. getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress packs the first octet in the lowest byte: 0x2501A8C0 yields 192 (0xC0),
            // 168 (0xA8), 1 and 37 (0x25), that is 192.168.1.37. Masking with 0xff after each
            // shift keeps the sign bits of the arithmetic shift out of the top octet.
            int ipAddress = wifiInfo.getIpAddress();
             ssid = Utility.removeDoubleQuote(wifiInfo.getSSID());
            return String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        }
        return null;
    }


    /**
     * Math.random is in [0, 1), so the index is 0, 1 or 2 and each of the first three protocol
     * codes is equally likely.
     */
    private int getRandomProtocolCode() {
        int[] codes = {PROTOCOL_HIDVR, PROTOCOL_MSTART, PROTOCOL_MSTART_HZ};
        int index = (int) (Math.random() * codes.length);
        return codes[index];
    }

    /**
     * True only for an active network that is connected and of Wi-Fi type; no ConnectivityManager
     * or no active network gives false.
     */
    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context. getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    public boolean isExitThread() {
        return isExitThread;
    }

    /**
     * Stays set until cleared here; a handShake that passes the address checks while it is true
     * reports ERROR_USER_CANCEL at once from its worker thread.
     */
    public void setExitThread(boolean exitThread) {
        isExitThread = exitThread;
    }

    /**
     * Called on the handshake worker thread for every result except ERROR_NOT_GET_IP, which
     * arrives on the thread that called handShake.
     */
    public interface HandshakeCallback {
        /**
         * result is the protocol code (1 to 6) that answered, or a negative error; ip and ssid are
         * null only for ERROR_NOT_GET_IP.
         */
        void onHandshakeCompleted(int result,String ip , String ssid);
    }
}
