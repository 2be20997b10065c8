/*
 * LAN session contract. start and close drive discovery. The other calls act on one purifier's
 * link, and their results come back as the Handler messages listed below.
 */
package com.galbemex.history;

/**
 * A LAN session: either the discovery of purifiers (start, close) or the link to one purifier.
 * Results go as messages to the Handler the session was made with:
 * discovery 0 found (obj ScanDevice), 1 ended; link 2 handshake done, 3 and 11 connect failed,
 * 4 connected, 5 disconnected, 6 password accepted, 7 password refused, 8 status (obj byte[]),
 * 9 name (obj String, "" when the device has none), 12 status changed.
 */
public interface Connection {
    void start();

    void connect(String address, String unused);

    void close();

    /**
     * A raw frame, sent as given.
     */
    void send(byte[] frame);

    void verifyPassword(String password);

    void sendPassword(String encodedPassword);

    void sendMessage(String message);

    void requestStatus();

    void sync();
}
