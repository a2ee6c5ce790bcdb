/*
 * Wraps a socket that is already connected. start sets the run flag and starts a thread running
 * run, which reads UTF-8 lines and passes each one to onReceive on that thread. When reading ends,
 * run closes the socket and calls onDisconnect once. stop clears the flag and closes the socket,
 * which unblocks readLine. send may be called from any thread.
 */
package com.selnelor.cameralib.communication.tcpsocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends and receives text lines over one connected socket. A reader thread hands each received
 * line to onReceive and calls onDisconnect once when the stream ends or fails.
 */
public abstract class SocketTransceiver implements Runnable {

    protected Socket socket;
    private OutputStream out;
    /**
     * Volatile so the reader thread sees a stop made on another thread. Clearing the flag alone
     * would not end a blocked readLine, which is why stop also closes the socket.
     */
    private volatile boolean runFlag;

    public SocketTransceiver(Socket socket) {
        this.socket = socket;
    }

    public void start() {
        runFlag = true;
        new Thread(this, "SocketTransceiver").start();
    }

    public void stop() {
        runFlag = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends s followed by a line break. Returns false when the socket is not writable.
     */
    public synchronized boolean send(String s) {
        try {
            if (out == null) {
                // The output stream is fetched on the first send and reused; the synchronized
                // method keeps this and each write whole when several threads send at once.
                out = socket.getOutputStream();
            }
            // Every message ends with \n, so a line reader gets one line per send, and a string
            // that itself contains \n arrives as several lines.
            out.write((s + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (runFlag && (line = reader.readLine()) != null) {
                onReceive(line);
            }
        } catch (IOException e) {
            // After stop, the closed socket makes readLine throw while the flag is already false,
            // so that expected exception is not printed.
            if (runFlag) {
                e.printStackTrace();
            }
        }
        // Also cleared here so that isRunning turns false when the peer closes the connection.
        runFlag = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        onDisconnect();
    }

    public boolean isRunning() {
        return runFlag;
    }

    public abstract void onReceive(String s);

    public abstract void onDisconnect();
}
