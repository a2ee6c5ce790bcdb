/*
 * Connects out to a camera as a TCP client and forwards each received string to a registered
 * callback, with the IP as msg. init must run before startMonitor, which returns without
 * connecting when no client exists or it is already connected. The host and port passed to connect
 * come from GlobalData converting the stored IP and port. onDestroy disconnects the client.
 */
package com.selnelor.cameralib.communication.tcpsocket;

import android.util.Log;

import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.ICommunication;
import com.selnelor.cameralib.utils.GlobalData;

public class TcpSocketImp implements ICommunication {
    private String TAG = "TcpSocketImp";
    private String mip = "192.168.169.1";
    int mPort = 0;
    private TcpClient client;
    private ICallBack mICallBack;

    @Override
    public void init(String ip,int port) {
        Log.d(TAG, "init");
        mip = ip;
        this.mPort = port;
        // Each init builds a new client and replaces the field; onDestroy acts only on the current
        // one.
        client = new TcpClient() {
            @Override
            public void onConnect(SocketTransceiver transceiver) {
                Log.d(TAG, "连接成功");
            }

            @Override
            public void onDisconnect(SocketTransceiver transceiver) {
                Log.d(TAG, "断开连接");
            }

            @Override
            public void onConnectFailed() {
                Log.e(TAG, "连接失败");
            }

            @Override
            public void onReceive(SocketTransceiver transceiver, String s) {
                Log.d(TAG, "收到数据:" + s);
                // Reads the field at receive time, so receiveMessage may be called before or after
                // init.
                if (mICallBack!=null){
                    mICallBack.call(ip,s);
                }
            }
        };
    }
    @Override
    public void startMonitor() {
        Log.d(TAG, "startMonitor "+ mPort);
        if (client==null){
            return;
        }
        if (client.isConnected()){
            return;
        }
        try {
            // A NumberFormatException raised here is logged and leaves the client unconnected.
            client.connect(GlobalData.toCameraHost(mip), GlobalData.toCameraPort(mip, mPort));
        } catch (NumberFormatException e) {
            Log.e(TAG, "端口错误");
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(String msg) {
        Log.d(TAG, "发送数据:" + msg);
        try {
            // Any failure here, including a missing client, is caught and the message is dropped.
            client.getTransceiver().send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveMessage(ICallBack callBack) {
        Log.d(TAG, "receiveMessage ");
        mICallBack=callBack;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        if (client!=null){
            client.disconnect();
        }
    }
}
