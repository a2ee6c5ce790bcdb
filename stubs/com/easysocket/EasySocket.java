// Stand-in for the EasySocket library (not served by Maven Central): a small TCP client over
// java.net.Socket. Each connection is keyed "ip:port"; it connects on its own thread, hands every
// read to its subscribed listeners (as bytes and as UTF-8 text) and reports connect, failure and
// disconnect. upMessage writes to the connection created last. No reconnect, no framing.
package com.easysocket;

import android.content.Context;

import com.easysocket.config.EasySocketOptions;
import com.easysocket.entity.OriginReadData;
import com.easysocket.entity.SocketAddress;
import com.easysocket.interfaces.conn.ISocketActionListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EasySocket {

    private static final int CONNECT_TIMEOUT = 5000;
    private static EasySocket instance;

    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private volatile Connection lastConnection;

    public static synchronized EasySocket getInstance() {
        if (instance == null) {
            instance = new EasySocket();
        }
        return instance;
    }

    public void createSpecifyConnection(EasySocketOptions options, Context context) {
        SocketAddress address = options.getSocketAddress();
        Connection connection = connection(address.toString());
        connection.address = address;
        lastConnection = connection;
        connection.connect();
    }

    public void subscribeSocketAction(ISocketActionListener listener, String address) {
        Connection connection = connection(address);
        connection.listeners.add(listener);
        if (connection.socket != null && connection.socket.isConnected() && !connection.socket.isClosed()) {
            listener.onSocketConnSuccess(connection.address);
        }
    }

    public void unSubscribeSocketAction(ISocketActionListener listener, String address) {
        connection(address).listeners.remove(listener);
    }

    /** Closes the connection to the address and forgets it. */
    public void destroySpecifyConnection(String address) {
        Connection connection = connections.remove(address);
        if (connection == null) {
            return;
        }
        if (lastConnection == connection) {
            lastConnection = null;
        }
        Socket s = connection.socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void upMessage(byte[] message) {
        Connection connection = lastConnection;
        if (connection != null) {
            connection.send(message);
        }
    }

    private Connection connection(String key) {
        Connection connection = connections.get(key);
        if (connection == null) {
            connection = new Connection();
            connections.put(key, connection);
        }
        return connection;
    }

    private static class Connection {
        SocketAddress address;
        volatile Socket socket;
        final List<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();

        void connect() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Socket s = new Socket();
                    try {
                        s.connect(new InetSocketAddress(address.getIp(), address.getPort()), CONNECT_TIMEOUT);
                    } catch (Exception e) {
                        for (ISocketActionListener l : listeners) {
                            // The reconnect flag is always false here because this stub never
                            // retries, while the library passes whether it will reconnect.
                            l.onSocketConnFail(address, false);
                        }
                        return;
                    }
                    socket = s;
                    for (ISocketActionListener l : listeners) {
                        l.onSocketConnSuccess(address);
                    }
                    try {
                        InputStream in = s.getInputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        // Each read of up to 4096 bytes counts as one response here, so one
                        // message may arrive split or merged with others; the library cuts
                        // messages out of the stream by its configured protocol.
                        while ((n = in.read(buffer)) != -1) {
                            OriginReadData data = new OriginReadData(Arrays.copyOf(buffer, n));
                            for (ISocketActionListener l : listeners) {
                                l.onSocketResponse(address, data);
                                l.onSocketResponse(address, data.getBodyString());
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        s.close();
                    } catch (Exception ignored) {
                    }
                    for (ISocketActionListener l : listeners) {
                        // As on a failed connect, the reconnect flag is always false here.
                        l.onSocketDisconnect(address, false);
                    }
                }
            }, "EasySocket-" + address).start();
        }

        void send(byte[] message) {
            Socket s = socket;
            if (s == null) {
                return;
            }
            try {
                OutputStream out = s.getOutputStream();
                out.write(message);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
