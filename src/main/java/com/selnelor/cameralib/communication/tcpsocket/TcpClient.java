/*
 * Opens a TCP connection on a new thread, then wraps the socket in an anonymous SocketTransceiver
 * whose callbacks forward to this class's abstract methods. All callbacks run on background
 * threads: onConnect and onConnectFailed on the connecting thread, onReceive and onDisconnect on
 * the reader thread. The connect flag tracks the link, so getTransceiver hands out the transceiver
 * only while it is up. disconnect stops the transceiver and drops it, and the reader's exit clears
 * the flag.
 */
package com.selnelor.cameralib.communication.tcpsocket;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client that connects on a worker thread and reports through the callbacks: onConnect once
 * connected, onConnectFailed when the connection cannot be made, onReceive for every text line and
 * onDisconnect when the connection ends.
 */
public abstract class TcpClient {

    /**
     * In milliseconds; if the connection takes longer, socket.connect throws and the failure path
     * runs.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private volatile boolean connect;
    private SocketTransceiver transceiver;

    public void connect(final String hostIP, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(hostIP, port), CONNECT_TIMEOUT);
                    transceiver = new SocketTransceiver(socket) {
                        @Override
                        public void onReceive(String s) {
                            TcpClient.this.onReceive(this, s);
                        }

                        @Override
                        public void onDisconnect() {
                            // Cleared before the subclass callback, so isConnected already reads
                            // false inside onDisconnect.
                            connect = false;
                            TcpClient.this.onDisconnect(this);
                        }
                    };
                    // The flag is set and reading is started before onConnect, so inside onConnect
                    // isConnected is true and getTransceiver returns the transceiver.
                    connect = true;
                    transceiver.start();
                    onConnect(transceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                    connect = false;
                    onConnectFailed();
                }
            }
        }, "TcpClient").start();
    }

    public void disconnect() {
        if (transceiver != null) {
            transceiver.stop();
            transceiver = null;
        }
    }

    public boolean isConnected() {
        return connect;
    }

    public SocketTransceiver getTransceiver() {
        return isConnected() ? transceiver : null;
    }

    public abstract void onConnect(SocketTransceiver transceiver);

    public abstract void onConnectFailed();

    public abstract void onReceive(SocketTransceiver transceiver, String s);

    public abstract void onDisconnect(SocketTransceiver transceiver);
}
