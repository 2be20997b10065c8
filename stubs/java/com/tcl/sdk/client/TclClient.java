/*
 * Stand-in for the TCL device SDK (com.tcl.*): the client that finds TCL purifiers. It asks the
 * app's LAN discovery host and port (DeviceSettings) with "TCL_DISCOVER" by UDP and takes each
 * JSON answer {mac, name, ip, port} for SCAN_MS.
 */
package com.tcl.sdk.client;

import com.galbemex.settings.DeviceSettings;
import com.tcl.c.a.a_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public final class TclClient {
    static final int SCAN_MS = 1500;
    private static final TclClient INSTANCE = new TclClient();

    public static TclClient getInstance() {
        return INSTANCE;
    }

    ArrayList<a_2> scan() {
        ArrayList<a_2> found = new ArrayList<a_2>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] request = "TCL_DISCOVER".getBytes("UTF-8");
            socket.send(new DatagramPacket(request, request.length,
                    InetAddress.getByName(DeviceSettings.lanHost()), DeviceSettings.lanPort()));
            long end = System.currentTimeMillis() + SCAN_MS;
            byte[] buffer = new byte[2048];
            for (long left = SCAN_MS; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                JSONObject json = new JSONObject(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
                a_2 device = new a_2();
                device.e = json.getString("mac");
                device.g = json.optString("name");
                device.i = json.getString("ip") + ":" + json.getInt("port");
                found.add(device);
            }
        } catch (SocketTimeoutException done) {
            return found;
        } catch (IOException | JSONException e) {
            System.err.println("TCL scan: " + e);
        }
        return found;
    }
}
