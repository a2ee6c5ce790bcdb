/*
 * Static UDP helpers that run their socket work on the CPU thread pool. sendMessage sends a
 * datagram and waits for one reply, resending on each timeout up to RETRY_NUM times; sendBroadcast
 * aims that at the broadcast address, once or on a main-thread timer. receiveMessage binds a port
 * and hands each datagram to a callback on the UI thread. stopReceiveMessage bumps a generation
 * counter and closes every registered socket so a blocked receive throws and its worker ends;
 * clear stops both loops and empties the handler's queue.
 */
package com.selnelor.cameralib.communication.udpsocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.selnelor.cameralib.communication.ICallBack;
import com.selnelor.cameralib.utils.LogHelper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class UDPUtils {

    /**
     * Receive timeout in milliseconds per send attempt, so an unanswered sendMessage waits about
     * RETRY_NUM × TIMEOUT = 25 seconds before giving up.
     */
    private static final int TIMEOUT = 5000;
    private static final int RETRY_NUM = 5;
    private static String TAG = "UDPUtils";
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService mPool = ThreadUtils.getCpuPool();
    private static volatile boolean isReceiveRunning;
    /**
     * Incremented by each stopReceiveMessage; a receiver captures the value at start and stops
     * looping once it changes, so an old worker cannot keep running after a later start sets
     * isReceiveRunning back to true.
     */
    private static final AtomicInteger mReceiveGeneration = new AtomicInteger();
    /**
     * Sockets of running receivers, kept so stopReceiveMessage can close them from another thread;
     * the copy-on-write set allows removal while iterating.
     */
    private static final Set<DatagramSocket> mReceiveSockets = new CopyOnWriteArraySet<>();
    private static boolean isSendBroadcastRunning;

    /**
     * 单次发送广播
     *
     * @param port
     * @param message
     * @param ICallBack
     */
    public static void sendBroadcast(int port, String message, ICallBack ICallBack) {
        sendMessage(NetworkUtils.getBroadcastIpAddress(), port, message, ICallBack);
    }

    /**
     * 循环发送广播
     *
     * @param port
     * @param message
     * @param interval
     * @param ICallBack
     */
    public static void sendBroadcast(int port, String message, int interval, ICallBack ICallBack) {
        isSendBroadcastRunning = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sendMessage(NetworkUtils.getBroadcastIpAddress(), port, message, ICallBack);
                if (isSendBroadcastRunning) {
                    // Each run re-posts itself only while the flag is set, so stopSendBroadcast
                    // ends the loop after the run in progress; sendMessage returns at once, so the
                    // main thread is not blocked.
                    mHandler.postDelayed(this, interval);
                }
            }
        };
        // The first broadcast goes out after one interval, not immediately: with interval 2000
        // sends happen at about 2 s, 4 s, 6 s and so on.
        mHandler.postDelayed(runnable, interval);
    }

    /**
     * 发送单条消息
     *
     * @param ip
     * @param port
     * @param message
     * @param ICallBack
     */
    public static void sendMessage(String ip, int port, String message, ICallBack ICallBack) {
        mPool.execute(() -> {
            LogHelper.d(TAG, "线程开始...");
            DatagramSocket socket = null;
            try {
                InetAddress serverInet = InetAddress.getByName(ip);
                socket = new DatagramSocket();
                socket.setSoTimeout(TIMEOUT);
                //发送数据
                byte[] sendData = message.getBytes();
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverInet, port);
                //接收数据
                boolean receivedResponse = false;
                int tries = 0;
                // A 1 MiB buffer is larger than any UDP payload (at most 65,507 bytes over IPv4),
                // so a reply is never truncated.
                byte[] buf = new byte[1024 * 1024];
                DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                // Each pass resends the same packet and waits up to TIMEOUT; a timeout counts as
                // one try, while any other IOException leaves through the outer catch.
                while (!receivedResponse && tries < RETRY_NUM) {
                    //发送数据
                    socket.send(sendPacket);
                    try {
                        socket.receive(receivePacket);
                        // Only the first reply is reported; when the target is the broadcast
                        // address, replies from further devices are not read.
                        String replayFromServerIP = receivePacket.getAddress().getHostAddress();
                        String replyFromServerMsg = new String(buf, 0, receivePacket.getLength());
                        if (ICallBack != null) {
                            ThreadUtils.runOnUiThread(() -> ICallBack.call(replayFromServerIP, replyFromServerMsg));
                        }
                        receivedResponse = true;
                    } catch (InterruptedIOException e) {
                        tries += 1;
                        Log.e(TAG, "client Time out," + (RETRY_NUM - tries) + " more tries...");
                    }
                }
                Log.e(TAG, "client No response -- give up.");
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 接收消息
     *
     * @param port            绑定接收线程端口号
     * @param isLoopReceive   是否循环接收 /单次接收
     * @param replyMessage    未使用
     * @param replyToReceiver 接收到数据后的回调
     */
    public static void receiveMessage(int port, boolean isLoopReceive, String replyMessage, ICallBack replyToReceiver) {
        isReceiveRunning = true;
        // Captured before the worker starts, so a stop that happens before the socket is
        // registered is still detected by the check below.
        final int generation = mReceiveGeneration.get();
        mPool.execute(() -> {
            LogHelper.d(TAG, "接收线程开始 端口:" + port);
            try {
                byte[] buf = new byte[1024 * 1024];
                DatagramPacket dp_receive = new DatagramPacket(buf, buf.length);
                DatagramSocket server = new DatagramSocket(null);
                // Reuse must be set before binding, which is why the socket is created unbound
                // with a null address.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port));
                mReceiveSockets.add(server);
                // A stop that ran before registration could not see this socket, so it is closed
                // here; the receive below then throws and the worker ends in the catch.
                if (generation != mReceiveGeneration.get()) {
                    server.close();
                }
                do {
                    // This call blocks until a packet arrives or a stop request closes the socket.
                    server.receive(dp_receive);
                    String receiveMsgIp = dp_receive.getAddress().getHostAddress();
                    // The bytes are copied into a String before posting because the next receive
                    // overwrites buf, possibly before the UI callback runs.
                    String receiveMsgContent = new String(buf, 0, dp_receive.getLength());
                    ThreadUtils.runOnUiThread(() -> replyToReceiver.call(receiveMsgIp, receiveMsgContent));
                } while (isLoopReceive && isReceiveRunning && generation == mReceiveGeneration.get());
                LogHelper.d(TAG, "线程结束");
                mReceiveSockets.remove(server);
                server.disconnect();
                server.close();
            } catch (IOException e) {
                LogHelper.d(TAG, "线程异常 " + e);
                e.printStackTrace();
            }
        });
    }

    /**
     * 停止接收消息
     */
    public static void stopReceiveMessage() {
        isReceiveRunning = false;
        mReceiveGeneration.incrementAndGet();
        // Closing makes each worker's pending receive throw; clearing the flag alone would leave
        // it blocked until another packet arrived.
        for (DatagramSocket socket : mReceiveSockets) {
            socket.close();
            mReceiveSockets.remove(socket);
        }
    }

    /**
     * 停止发送广播
     */
    public static void stopSendBroadcast() {
        isSendBroadcastRunning = false;
    }

    /**
     * 清除
     */
    public static void clear() {
        stopReceiveMessage();
        stopSendBroadcast();
        // Drops any pending broadcast runnable at once, plus anything else queued on this class's
        // main-thread handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
