/*
 * Started with a targetHostAndPort extra, the service opens a TCP connection on its own thread and
 * logs each line read until the stream ends or an exception is caught. The socket is shared with
 * onDestroy under the service's lock, and closing it there ends the reader. Nothing is sent to the
 * server or returned to the starter.
 */
package com.velvara.sdklibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velvara.sdklibrary.util.CWLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps a socket to the "host:port" that login hands out and logs each line the server sends.
 */
public class CWSocketService extends Service {
    private Socket mSocket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an empty value or a value with no colon stops the service at once.
        final String target = intent == null ? null : intent.getStringExtra("targetHostAndPort");
        if (TextUtils.isEmpty(target) || !target.contains(":")) {
            CWLog.d("socket: no address");
            stopSelf();
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            int colon = target.lastIndexOf(':');
            try {
                Socket socket = new Socket();
                // Inside the lambda, this is the service, so the socket is published under the
                // same lock onDestroy holds. A destroy after this point closes it, which makes
                // connect or readLine throw and ends the thread.
                synchronized (this) {
                    mSocket = socket;
                }
                // Connecting waits at most 10000 ms.
                socket.connect(new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))), 10000);
                CWLog.d("socket connected to " + target);
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    CWLog.d("socket: " + line);
                }
            } catch (Exception e) {
                CWLog.e("CWSocketService", target + ": " + e);
            }
        }, "CWSocketService").start();
        return START_NOT_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception e) {
            CWLog.e("CWSocketService", e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
