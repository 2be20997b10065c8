package com.galbemex.history.local;

import android.os.Handler;

import com.cm.base.log.Logger;
import com.galbemex.device.AirDevice;
import com.galbemex.history.Connection;
import com.galbemex.utils.HexCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The LAN link to one purifier over TCP, one text line per message.
 * App to device: HELLO, VERIFY [password], PASSWORD encoded, CMD frame-hex, STATUS, SYNC, MSG text.
 * Device to app: HELLO key-hex (handshake), VERIFY OK | VERIFY FAIL, STATUS status-hex, NAME [name],
 * CHANGED. Writes run in order on one thread, so a command sent before the link is up follows it.
 * A closed link may connect again.
 */
public final class LocalConnection implements Connection {
    static final int CONNECT_TIMEOUT_MS = 3000;
    static final int HANDSHAKE_TIMEOUT_MS = 5000;
    private final Handler handler;
    private final AirDevice device;
    /** At most one thread, which ends when idle, so a closed link holds none. */
    private final ExecutorService writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile Socket socket;
    private volatile boolean closed;

    public LocalConnection(Handler handler, AirDevice device) {
        this.handler = handler;
        this.device = device;
    }

    /** Runs on the writer thread, in order. */
    private void enqueue(Runnable task) {
        writer.execute(task);
    }

    @Override
    public void connect(final String address, String unused) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                open(address);
            }
        });
    }

    private void open(String address) {
        int colon = address == null ? -1 : address.lastIndexOf(':');
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
        } catch (IOException | RuntimeException e) {
            Logger.info("LocalConnection", "connect to %s failed: %s", address, e);
            handler.sendEmptyMessage(3);
            return;
        }
        closed = false;
        socket = s;
        handler.sendEmptyMessage(4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "LocalConnection").start();
        write("HELLO");
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                int space = line.indexOf(' ');
                String word = space < 0 ? line : line.substring(0, space);
                String rest = space < 0 ? "" : line.substring(space + 1);
                if ("HELLO".equals(word)) {
                    s.setSoTimeout(0);
                    handler.sendEmptyMessage(2);
                } else if ("VERIFY".equals(word)) {
                    handler.sendEmptyMessage("OK".equals(rest) ? 6 : 7);
                } else if ("STATUS".equals(word)) {
                    handler.obtainMessage(8, HexCodec.decode(rest)).sendToTarget();
                } else if ("NAME".equals(word)) {
                    handler.obtainMessage(9, rest).sendToTarget();
                } else if ("CHANGED".equals(word)) {
                    handler.sendEmptyMessage(12);
                }
            }
        } catch (SocketTimeoutException e) {
            handler.sendEmptyMessage(11);
        } catch (IOException e) {
            Logger.info("LocalConnection", "%s link ended: %s", device.getMac(), e);
        }
        // A socket this side closed, or one a new connect replaced, reports nothing.
        if (s == socket && !closed) {
            handler.sendEmptyMessage(5);
            close();
        }
    }

    private void write(final String line) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                if (s == null || s.isClosed()) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((line + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    Logger.info("LocalConnection", "write failed: %s", e);
                }
            }
        });
    }

    @Override
    public void close() {
        closed = true;
        enqueue(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                socket = null;
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (IOException ignored) {
                }
            }
        });
    }

    @Override
    public void send(byte[] frame) {
        write("CMD " + HexCodec.encode(frame));
    }

    @Override
    public void verifyPassword(String password) {
        write(password == null ? "VERIFY" : "VERIFY " + password);
    }

    @Override
    public void sendPassword(String encodedPassword) {
        write("PASSWORD " + encodedPassword);
    }

    @Override
    public void sendMessage(String message) {
        write("MSG " + message);
    }

    @Override
    public void requestStatus() {
        write("STATUS");
    }

    @Override
    public void sync() {
        write("SYNC");
    }

    @Override
    public void start() {
        throw new UnsupportedOperationException();
    }
}
