/*
 * Adapts the EasySocket TCP client to the ICommunication interface for one camera address. init
 * converts the host through GlobalData, stores the port and creates a dedicated connection;
 * startMonitor then subscribes the listener under the same "host:port" key, so init must run first
 * or the key reads "null:0". The listener tracks connection state by comparing each event's port
 * with mPort and forwards text replies to the callback set by receiveMessage. onDestroy
 * unsubscribes from and destroys that same address.
 */
package com.selnelor.cameralib.communication.tcpsocketserver;

import android.content.Context;

import com.easysocket.EasySocket;
import com.easysocket.config.EasySocketOptions;
import com.easysocket.entity.OriginReadData;
import com.easysocket.entity.SocketAddress;
import com.easysocket.interfaces.conn.ISocketActionListener;
import com.easysocket.interfaces.conn.SocketActionListener;
import com.easysocket.utils.LogUtil;
import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.ICommunication;
import com.selnelor.cameralib.utils.GlobalData;

public class TcpSocketServerImp implements ICommunication {

    Context mContext;
    String mip = null;
    int mPort = 0;
    ICallBack mICallBack;
    private boolean isConnected = false;

    public TcpSocketServerImp(Context context) {
        mContext = context;
    }

    @Override
    public void init(String ip, int port) {
        mip = GlobalData.toCameraHost(ip);
        mPort = port;
        initEasySocket();
    }

    @Override
    public void startMonitor() {
        EasySocket.getInstance().subscribeSocketAction(socketActionListener, mip + ":" + mPort);
    }

    private ISocketActionListener socketActionListener = new SocketActionListener() {

        @Override
        public void onSocketConnSuccess(SocketAddress socketAddress) {
            LogUtil.d("端口" + socketAddress.getPort() + "---> 连接成功");
            // Only events whose port equals mPort change the flag; the host is not compared.
            if (socketAddress.getPort() == mPort) {
                isConnected = true;
            }
        }

        @Override
        public void onSocketConnFail(SocketAddress socketAddress, boolean isNeedReconnect) {
            if (socketAddress.getPort() == mPort) {
                isConnected = false;
            }
        }

        @Override
        public void onSocketDisconnect(SocketAddress socketAddress, boolean isNeedReconnect) {
            LogUtil.d(socketAddress.getPort() + "端口---> socket断开连接，是否需要重连：" + isNeedReconnect);
            if (socketAddress.getPort() == mPort) {
                isConnected = false;
            }
        }

        @Override
        public void onSocketResponse(SocketAddress socketAddress, String s) {
            // Replies are reported with the configured host rather than the event's address, and
            // are dropped until receiveMessage has set a callback.
            if (mICallBack != null) {
                mICallBack.call(mip, s);
            }
        }

        @Override
        public void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData) {
            super.onSocketResponse(socketAddress, originReadData);

        }
    };

    @Override
    public void sendMessage(String msg) {
        if (msg == null) {
            return;
        }
        // The string is encoded with the platform default charset.
        EasySocket.getInstance().upMessage(msg.getBytes());
    }

    @Override
    public void receiveMessage(ICallBack callback) {
        mICallBack = callback;
    }

    @Override
    public void onDestroy() {
        // mip is still null if init never ran, so there is no subscription or connection to
        // remove.
        if (mip == null) {
            return;
        }
        String address = mip + ":" + mPort;
        EasySocket.getInstance().unSubscribeSocketAction(socketActionListener, address);
        // This mirrors initEasySocket, which creates a connection only when a Context exists.
        if (mContext != null) {
            EasySocket.getInstance().destroySpecifyConnection(address);
        }
        isConnected = false;
    }

    private void initEasySocket() {
        // Without a Context no connection is created, so startMonitor subscribes to an address
        // with no connection behind it.
        if (mContext == null) {
            return;
        }
        EasySocketOptions options = new EasySocketOptions.Builder()
                //配置从终端返回json数据的事务回调ID解析类
                .setCallbackIDFactory(new CallbackIDFactoryImpl())
                .setSocketAddress(new SocketAddress(mip, mPort))
                .build();
        EasySocket.getInstance().createSpecifyConnection(options, mContext);
    }
}
