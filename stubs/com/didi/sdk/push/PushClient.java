// Stand-in for the push SDK's client: a TCP connection to the host and port of its PushOption (frames as in
// PushFrame); reports the connection to its listeners and hands each message to the listener of its key,
// both on the main thread.
package com.didi.sdk.push;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.ByteString;

public final class PushClient {
    private static final PushClient CLIENT = new PushClient();
    private static final int CONNECT_TIMEOUT = 10000;

    private final List<PushConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<String, PushReceiveListener> messageListeners = new ConcurrentHashMap<>();
    private PushOption option;
    private Socket socket;

    private PushClient() {
    }

    public static PushClient getClient() {
        return CLIENT;
    }

    public synchronized void setOption(PushOption option) {
        this.option = option;
    }

    public void registerConnectionListener(PushConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void registerMessageListener(PushKey key, PushReceiveListener listener) {
        messageListeners.put(key.toString(), listener);
    }

    /** Connects on a thread of its own; does nothing while connected or connecting, or without an option. */
    public synchronized void startPush() {
        if (option == null || socket != null) {
            return;
        }
        Socket connection = new Socket();
        socket = connection;
        PushOption connecting = option;
        Thread thread = new Thread(() -> run(connecting, connection), "push");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopPush() {
        if (socket != null) {
            close(socket);
            socket = null;
        }
    }

    private void run(PushOption option, Socket connection) {
        boolean answered = false;
        try {
            connection.connect(new InetSocketAddress(option.ip, option.port), CONNECT_TIMEOUT);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
            new PushFrame(PushFrame.HELLO, null, option.appId, String.valueOf(option.role), option.phone, option.token)
                    .writeTo(out);
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            while (true) {
                PushFrame frame = PushFrame.readFrom(in);
                if (frame.type == PushFrame.CONNECTED) {
                    answered = true;
                    report(Integer.parseInt(frame.fields[0]), Integer.parseInt(frame.fields[1]));
                } else if (frame.type == PushFrame.MESSAGE) {
                    deliver(frame.fields[0], frame.payload);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A connection that stopPush closed is not reported.
            if (!answered && !connection.isClosed()) {
                report(-1, 0);
            }
        } finally {
            synchronized (this) {
                if (socket == connection) {
                    socket = null;
                }
            }
            close(connection);
        }
    }

    private void report(int retCode, int subCode) {
        PushConnResult result = new PushConnResult(retCode, subCode);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PushConnectionListener listener : connectionListeners) {
                listener.onConnection(result);
            }
        });
    }

    private void deliver(String key, byte[] payload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PushReceiveListener listener = messageListeners.get(key);
            if (listener != null) {
                listener.onReceive(new PushMsgResponse(new PushMsg(ByteString.of(payload))));
            }
        });
    }

    private static void close(Socket connection) {
        try {
            connection.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
