package com.galbemex.history.local;

import android.os.Handler;

import com.cm.base.log.Logger;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceManager;
import com.galbemex.history.Connection;
import com.galbemex.history.ScanDevice;
import com.galbemex.settings.DeviceSettings;
import com.galbemex.utils.HexCodec;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Finds purifiers on the LAN: sends "DISCOVER" by UDP to the discovery host and port, and takes each
 * answer for WAIT_MS. An answer is one purifier as JSON: mac, name, pid, ip, port, version,
 * key (hex) and status (hex). The socket then stays open until close(): the purifiers' later status
 * reports, in the same form, go to the listed purifier each names.
 */
public final class LocalDiscovery implements Connection {
    static final int WAIT_MS = 1500;
    private final Handler handler;
    private volatile DatagramSocket socket;
    private volatile boolean closed;

    public LocalDiscovery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                discover();
            }
        }, "LocalDiscovery").start();
    }

    private void discover() {
        boolean scanning = true;
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setBroadcast(true);
            byte[] request = "DISCOVER".getBytes("UTF-8");
            s.send(new DatagramPacket(request, request.length,
                    InetAddress.getByName(DeviceSettings.lanHost()), DeviceSettings.lanPort()));
            long end = System.currentTimeMillis() + WAIT_MS;
            byte[] buffer = new byte[2048];
            while (!closed) {
                // While scanning, up to the end of WAIT_MS; then with no limit, for reports.
                s.setSoTimeout(scanning ? (int) Math.max(end - System.currentTimeMillis(), 1) : 0);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(answer);
                } catch (SocketTimeoutException timeout) {
                    scanning = false;
                    handler.sendEmptyMessage(1);
                    continue;
                }
                ScanDevice device = parse(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
                if (device != null && scanning) {
                    handler.obtainMessage(0, device).sendToTarget();
                } else if (device != null) {
                    report(device);
                }
            }
        } catch (IOException e) {
            Logger.info("LocalDiscovery", "discovery stopped: %s", e);
        }
        // A discovery closed early reports nothing more; its successor reports the end.
        if (scanning && !closed) {
            handler.sendEmptyMessage(1);
        }
    }

    /** A purifier's status report: the listed purifier it names takes it, on the main thread. */
    private void report(final ScanDevice report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AirDevice device = DeviceManager.findDevice(report.mac);
                if (device != null) {
                    device.onDataReceived(report.data, false);
                }
            }
        });
    }

    static ScanDevice parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            ScanDevice device = new ScanDevice();
            device.mac = json.getString("mac");
            device.deviceId = device.mac;
            device.name = json.optString("name");
            device.productId = json.getInt("pid");
            device.address = json.getString("ip") + ":" + json.getInt("port");
            device.version = json.optString("version");
            device.key = HexCodec.decode(json.optString("key"));
            device.data = HexCodec.decode(json.optString("status"));
            return device;
        } catch (JSONException e) {
            Logger.info("LocalDiscovery", "not a purifier answer: %s", text);
            return null;
        }
    }

    @Override
    public void close() {
        closed = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void connect(String address, String unused) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void send(byte[] frame) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void verifyPassword(String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendPassword(String encodedPassword) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendMessage(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestStatus() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sync() {
        throw new UnsupportedOperationException();
    }
}
