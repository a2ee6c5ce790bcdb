/*
 * Listens for inbound TCP connections on a port and delivers each connection's text to a
 * registered callback. init stores the port, receiveMessage stores the callback, and startMonitor
 * starts a background thread that accepts connections and spawns a RecvThread per socket. Each
 * RecvThread reads up to 512 bytes, passes them as the callback's desc argument, and closes its
 * socket. onDestroy sets the shared volatile stop flag and closes the server socket, which makes
 * the blocked accept throw. The server thread object is created once per instance, so it can be
 * started at most once.
 */
package com.selnelor.cameralib.communication.serversocket;

import android.content.Context;

import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.communication.ICommunication;
import com.selnelor.cameralib.utils.GlobalData;
import com.selnelor.cameralib.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServersSocketImp implements ICommunication {

    private String TAG = "ServersSocketImp";
    String mip = null;
    private ServerSocket mServerSocket = null;
    private ICallBack mICallBack;
    private volatile boolean bStopService = false;
    /**
     * The default 9002 is used only if init has not set a port before the server socket is
     * created.
     */
    private int currentPort = 9002;
    private Context mContext;
    private OutputStream outputStream;
    private Socket socket;
    public ServersSocketImp(Context context){
        this.mContext=context;
    }
    @Override
    public void init(String ip,int port) {
        mip = ip;
        currentPort = port;
    }

    @Override
    public void startMonitor() {

        bStopService = false;
        // A Thread can be started only once, so later calls skip the start and this instance
        // cannot listen again after its thread has ended.
        if (mServerThread.getState() == Thread.State.NEW){
            LogHelper.d(TAG,   "wSocket  mServerThread.start()"  );
            mServerThread.start();
        }


    }

    @Override
    public void sendMessage(String msg) {
    }

    @Override
    public void receiveMessage(ICallBack callBack) {
        // The callback is read as each connection is accepted, so it should be set before
        // connections arrive; later RecvThreads pick up any replacement.
        this.mICallBack = callBack;
    }

    @Override
    public void onDestroy() {
        // Set first so the accept loop and the retry condition see the stop before the socket
        // close makes accept throw.
        bStopService = true;
        if(outputStream!=null){
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream=null;
        }
        // Closing the server socket makes a blocked accept throw, which ends the listening loop
        // through its catch block.
        if (mServerSocket!=null&&!mServerSocket.isClosed()){
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(mServerThread.isAlive()){
            mServerThread.interrupt();
        }
    }
    private final Thread mServerThread = new Thread("messageServerThread") {
        @Override
        public void run() {
            // The setup is retried only while not stopped and the current device protocol is
            // "HiDvr".
            do {
                try {
                    if (mServerSocket!=null){
                        if (!mServerSocket.isClosed()){
                            mServerSocket.close();
                        }
                    }
                    LogHelper.d(TAG,   "wSocket  currentPort " + currentPort +" IP "+ GlobalData.CAMERA_DEVICE.clientIP  );
                    // Created only when no socket exists yet; binding to a port already in use
                    // throws and is reported below as event -10.
                    if (mServerSocket==null){
                        mServerSocket = new ServerSocket(currentPort);
                    }
                    mServerSocket.setReuseAddress(true);
                    while (!bStopService) {
                        socket = mServerSocket.accept();
                        // A 3-second read timeout bounds how long each RecvThread waits for data.
                        socket.setSoTimeout(3 * 1000);
                        // Each accepted socket gets its own thread so the loop returns to accept
                        // at once; the callback in effect at this moment is passed along.
                        new RecvThread(mContext, socket, mICallBack) .start();
                    }
                    LogHelper.d(TAG,   "wSocket  bStopService " + bStopService  );
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG,   "wSocket  异常:" + e.getMessage()  );
                    // Any failure, including the close done by onDestroy, stops the service and
                    // ends the retry loop.
                    bStopService = true;
                    // Only a bind conflict reaches the callback, as event code -10 with the
                    // exception message; other errors are only logged.
                    if (e.getMessage() != null && e.getMessage().contains("Address already in use")){
                        if (mICallBack != null) {
                            mICallBack.event(-10,e.getMessage());
                        }
                    }
                }
            } while (!bStopService && GlobalData.CAMERA_DEVICE.getDeviceProtocol().getCurrentDevice().equals("HiDvr"));

            LogHelper.d(TAG,   "wSocket  bStopService2 " + bStopService  );
        }
    };
    /**
     * Handles one accepted connection, reporting to the callback it was given, and closes the
     * socket when done.
     */
    private static class RecvThread extends Thread {
        private Context mContext;
        private Socket mSocket;
        private ICallBack iCallBack;
        private String TAG = "RecvThread";
        /**
         * Caps one message at 512 bytes; anything the peer sends beyond that is not read.
         */
        private static final int BUFFER_LENGTH = 512;

        public RecvThread(Context context, Socket socket, ICallBack callBack) {
            this.mContext = context;
            this.mSocket = socket;
            this.iCallBack = callBack;
        }

        @Override
        public void run() {
            // read until the peer closes the stream, then hand the whole message on
            byte[] buffer = new byte[BUFFER_LENGTH];
            // Count of bytes filled in the buffer, also the offset for the next read.
            int recvLen = 0;
            InputStream inputStream = null;

            try {
                inputStream = mSocket.getInputStream();
                int readSize;
                // Reads until end of stream, until 512 bytes are buffered, or until the read
                // timeout fires; the bytes received so far are kept in every case.
                try {
                    while (recvLen < BUFFER_LENGTH
                            && (readSize = inputStream.read(buffer, recvLen, BUFFER_LENGTH - recvLen)) >= 0) {
                        recvLen = recvLen + readSize;
                    }
                } catch (SocketTimeoutException e) {
                    LogHelper.d(TAG,   "wSocket  read timeout, recvLen = " + recvLen  );
                }
                // A connection that sends nothing produces no callback.
                if (recvLen > 0) {
                    // Decoded with the platform default charset.
                    String messageInfo = new String(buffer, 0, recvLen);
                    LogHelper.d(TAG,   "wSocket  try url Receive = " + messageInfo  );
                    if (iCallBack != null){
                        // The text goes in the desc argument with msg null, unlike the TCP client,
                        // which passes the IP as msg.
                        iCallBack.call(null,messageInfo);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG,   "wSocket  " + e.getClass().getSimpleName()  );
            } finally {
                try {
                    // Runs whether the read succeeded, timed out or failed, so each accepted
                    // socket is closed.
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
