/*
 * Runs device setup in two phases that share the deadline and the stopped flag. startScan starts a
 * thread that sends the credentials by UDP until a SETUP_OK answer names the purifier's mac.
 * discover then runs rounds on the main thread until a discovered device has that mac. Every
 * outcome reaches the listener on the main thread, and stopScan silences later callbacks.
 */
package com.velberia.airpurifier.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.history.Connection;
import com.galbemex.history.ScanDevice;
import com.galbemex.history.factory.ConnectionFactory;
import com.galbemex.settings.DeviceSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Adds a purifier in setup mode to the Wi-Fi: it sends "SETUP" with {ssid, passwd, uid} by UDP to
 * the LAN discovery host and port until a purifier answers "SETUP_OK" with {mac}, then runs the
 * LAN discovery until that purifier shows up on the network, all within the timeout.
 */
public final class DeviceScanner {
    /** The credentials could not be sent. */
    public static final int ERROR_SEND = 2;
    static final int SETUP_RETRY_MS = 1000;
    static final int DISCOVERY_ROUND_MS = 2000;
    private final DeviceScanListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread and read by the setup thread's loop; nothing here ever sets it
     * back to false.
     */
    private volatile boolean stopped;
    private long deadline;
    private String mac;
    private Connection discovery;

    public DeviceScanner(DeviceScanListener listener) {
        this.listener = listener;
    }

    public void startScan(final String ssid, final String passwd, final String uid, int timeoutSeconds) {
        // The 1000L makes the product a long, so a large timeout cannot overflow int.
        deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCredentials(ssid, passwd, uid);
            }
        }, "DeviceScanner").start();
    }

    public void stopScan() {
        stopped = true;
        // Drops queued discovery rounds and pending reports; messages on the discovery
        // connection's own handler are ignored through stopped.
        main.removeCallbacksAndMessages(null);
        if (discovery != null) {
            discovery.close();
        }
    }

    private void sendCredentials(String ssid, String passwd, String uid) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            JSONObject setup = new JSONObject().put("ssid", ssid).put("passwd", passwd).put("uid", uid);
            byte[] request = ("SETUP " + setup).getBytes("UTF-8");
            byte[] buffer = new byte[512];
            while (!stopped && System.currentTimeMillis() < deadline) {
                socket.send(new DatagramPacket(request, request.length,
                        InetAddress.getByName(DeviceSettings.lanHost()), DeviceSettings.lanPort()));
                // Each round waits up to SETUP_RETRY_MS for an answer; with none, the credentials
                // are sent again, about once a second until the deadline.
                socket.setSoTimeout(SETUP_RETRY_MS);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException noAnswerYet) {
                    continue;
                }
                // A reply that is not SETUP_OK is skipped, and the loop sends again at once.
                String text = new String(answer.getData(), 0, answer.getLength(), "UTF-8");
                if (text.startsWith("SETUP_OK ")) {
                    // Cuts the nine characters of "SETUP_OK " and reads mac from the JSON after
                    // them; bad JSON ends setup with ERROR_SEND.
                    mac = new JSONObject(text.substring(9)).getString("mac");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(1);
                            discover();
                        }
                    });
                    // Returning here skips the timeout report; mac is set before the post, so
                    // discover can use it.
                    return;
                }
            }
        } catch (IOException | JSONException e) {
            Logger.info("DeviceScanner", "setup failed: %s", e);
            report(ERROR_SEND);
            return;
        }
        // Reached when the deadline passed or stopScan ended the loop; report drops it in the
        // second case.
        report(-1);
    }

    /** errorCode -1: the time ran out. */
    private void report(final int errorCode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                if (errorCode < 0) {
                    listener.onScanTimeout();
                } else {
                    listener.onScanError(errorCode);
                }
            }
        });
    }

    /** One discovery round; another follows until the purifier answers or the time runs out. */
    private void discover() {
        if (stopped) {
            return;
        }
        if (System.currentTimeMillis() >= deadline) {
            report(-1);
            return;
        }
        discovery = ConnectionFactory.create(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (stopped) {
                    return true;
                }
                // Message 0 carries a ScanDevice whose mac is compared ignoring case; the first
                // match sets stopped, which ends later messages and rounds.
                if (msg.what == 0 && ((ScanDevice) msg.obj).mac.equalsIgnoreCase(mac)) {
                    stopped = true;
                    listener.onDeviceFound((ScanDevice) msg.obj);
                } else if (msg.what == 1) {
                    // Message 1 schedules the next round DISCOVERY_ROUND_MS later; the deadline
                    // check in discover ends the rounds with a timeout.
                    main.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            discover();
                        }
                    }, DISCOVERY_ROUND_MS);
                }
                return true;
            }
        }));
        discovery.start();
    }
}
