/*
 * Part of the purifier stand-in (not the product's code): one purifier's state, as the LAN and the
 * cloud stand-ins keep it. It applies command frames (CB, command LE16, 00, payload big-endian, BC)
 * and reports its status bytes in the layout its product's packet reads.
 */
package standin;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class Purifier {
    /** Status layout per product: {property id, size in bytes}, as the app's PacketA..PacketE read it. */
    static int[][] layout(int pid) {
        switch (pid) {
            case 1000000001:
                return new int[][] {{6, 1}, {7, 1}, {9, 1}, {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}};
            case 1000000003:
                return new int[][] {{6, 1}, {7, 1}, {9, 1}, {11, 1}, {13, 1}, {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}};
            case 1000000002:
                return new int[][] {{6, 1}, {7, 1}, {0x10001, 2}, {0x10005, 2}};
            case 2000000001:
            case 2000000002:
                return new int[][] {{6, 1}, {7, 1}, {9, 1}, {13, 1}, {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}};
            case 2000001000:
                return new int[][] {{6, 1}, {7, 1}, {9, 1}, {11, 1}, {20, 1}, {0x10001, 2}, {0x10005, 2}, {0x10008, 2}, {0x10009, 1}, {0x10016, 1}};
            default:
                throw new IllegalArgumentException("unknown product " + pid);
        }
    }

    public final int pid;
    public final String mac;
    public volatile String name;
    /** The plain password; null or empty for none. */
    public volatile String password;
    /** Waiting for Wi-Fi credentials: not on the network yet. */
    public volatile boolean setupMode;
    /** Off the network: its plug was pulled. */
    public volatile boolean unplugged;
    private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

    /** A purifier that is on, with typical readings. */
    public Purifier(int pid, String mac, String name, String password) {
        this.pid = pid;
        this.mac = mac;
        this.name = name;
        this.password = password;
        layout(pid);
        set(6, 1);
        set(7, pid == 2000001000 ? 11 : pid / 1000000000 == 2 ? 85 : 1);
        set(11, 1);
        set(20, 50);
        set(0x10001, 35);
        set(0x10002, 1);
        set(0x10005, 120);
        set(0x10006, 80);
        set(0x10008, 22);
        set(0x10009, 45);
    }

    public synchronized void set(int id, int value) {
        values.put(id, value);
    }

    public synchronized int get(int id) {
        Integer value = values.get(id);
        return value == null ? 0 : value;
    }

    /** Applies one command frame; answers false for a frame it can't read. */
    public synchronized boolean apply(byte[] frame) {
        if (frame.length < 5 || frame[0] != (byte) 0xCB || frame[frame.length - 1] != (byte) 0xBC) {
            return false;
        }
        int command = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        int value = 0;
        for (int i = 4; i < frame.length - 1; i++) {
            value = value << 8 | frame[i] & 0xFF;
        }
        if (command == 8) {
            set(0x10005, 0);
            set(0x10006, 100);
        } else if (command == 6 || command == 7 || command == 9 || command == 11 || command == 13 || command == 20) {
            set(command, value);
            // A TCL purifier given a manual speed runs in manual mode.
            if (command == 11 && pid == 2000001000) {
                set(7, 10);
            }
        } else {
            return false;
        }
        return true;
    }

    public synchronized byte[] status() {
        int[][] layout = layout(pid);
        int length = 0;
        for (int[] field : layout) {
            length += field[1];
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (int[] field : layout) {
            if (field[1] == 1) {
                buffer.put((byte) get(field[0]));
            } else {
                buffer.putShort((short) get(field[0]));
            }
        }
        return buffer.array();
    }

    /** Whether a presented password (the hex of the password's MD5, as the app sends it) is right. */
    public boolean accepts(String presented) {
        String own = password;
        return own == null || own.isEmpty() || md5(own).equalsIgnoreCase(presented);
    }

    /** Waits until every ms have passed, reading every in short steps so that a change counts at once. */
    static void pause(java.util.function.LongSupplier every) throws InterruptedException {
        for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < every.getAsLong(); ) {
            Thread.sleep(100);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static byte[] unhex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * A purifier from its command-line form: [setup:]pid,mac,name[,password]; "setup:" starts it
     * waiting for Wi-Fi credentials.
     */
    public static Purifier parse(String spec) {
        boolean setup = spec.startsWith("setup:");
        String[] parts = spec.substring(setup ? 6 : 0).split(",", 4);
        Purifier purifier = new Purifier(Integer.parseInt(parts[0]), parts[1], parts[2], parts.length > 3 ? parts[3] : null);
        purifier.setupMode = setup;
        return purifier;
    }
}
