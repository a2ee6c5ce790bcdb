/*
 * Implements ICommunication as a passive UDP listener: init records the port and stops earlier
 * receivers, startMonitor starts a looping receiver on that port, and each non-empty datagram goes
 * to the callback set by receiveMessage. Sending does nothing, and onDestroy clears UDPUtils'
 * static state, which is shared by every instance.
 */
package com.selnelor.cameralib.communication.udpsocket;

import android.text.TextUtils;

import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.ICommunication;
import com.selnelor.cameralib.utils.LogWriteFile;

public class UdpSocketImp implements ICommunication {

    private String TAG = "UdpSocketImp";
    String mip = null;
    int mPort = 0;
    private ICallBack mICallBack;
    private static String lastReceiveMsg;

    @Override
    public void init(String ip, int port) {
        mip = ip;
        mPort = port;
        LogWriteFile.wSocket(TAG, "初始化");
        // Stops any earlier receiver loop; its socket is closed, so it exits without waiting for
        // another packet.
        UDPUtils.stopReceiveMessage();
    }

    @Override
    public void startMonitor() {
        LogWriteFile.wSocket(TAG, "注册监听");
        UDPUtils.receiveMessage(mPort, true, "服务端接收响应", new ICallBack() {
            @Override
            public void call(String ip, String result) {
                // mip follows the latest sender, so after the first datagram it no longer holds
                // the address passed to init.
                mip = ip;
                if (mICallBack != null && !TextUtils.isEmpty(result)) {
                    mICallBack.call(ip, result);
                }
            }

            @Override
            public void event(int event, String msg) {

            }
        });
    }

    @Override
    public void sendMessage(String msg) {
        //UDP方式不发送数据
    }

    @Override
    public void receiveMessage(ICallBack callback) {
        LogWriteFile.wSocket(TAG, "开始监听");
        mICallBack = callback;
    }

    @Override
    public void onDestroy() {
        UDPUtils.clear();
    }
}
