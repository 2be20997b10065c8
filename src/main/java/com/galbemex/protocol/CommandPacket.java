/*
 * Holds a device's properties as a map from integer field id to value and builds the byte frames
 * that send single commands. Subclasses fill the map in initFields, which this constructor calls.
 * They can use clearFields and readFields with an {id, size} layout such as ALL_FIELDS to zero or
 * decode status bytes. commandToBuffer wraps one value in a fixed frame, and commandToHex returns
 * that frame through HexCodec.
 */
package com.galbemex.protocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.galbemex.device.AirDevice;
import com.galbemex.utils.HexCodec;

public abstract class CommandPacket {

    private final Map values = new HashMap();
    public byte data[];

    public CommandPacket() {
        // initFields runs before a subclass's own field initializers, so it must not rely on
        // fields the subclass initializes.
        initFields();
    }

    public final void setValue(int field, Object value) {
        values.put(Integer.valueOf(field), value);
    }

    public final Object getValue(int field) {
        return values.get(Integer.valueOf(field));
    }

    /**
     * Every property a screen may read, as {id, size}: power 6, fan level 7, child lock 9, work mode
     * 11, anion 13, humidifier 20, PM2.5 0x10001, formaldehyde 0x10002, filter run hours 0x10005,
     * filter life 0x10006, temperature 0x10008, humidity 0x10009, water shortage 0x10016.
     */
    protected static final int[][] ALL_FIELDS = {{6, 1}, {7, 1}, {9, 1}, {11, 1}, {13, 1}, {20, 1},
            {0x10001, 2}, {0x10002, 2}, {0x10005, 2}, {0x10006, 1}, {0x10008, 1}, {0x10009, 1}, {0x10016, 1}};

    /** Sets each {id, size} field to zero: a Byte for size 1, a Short for size 2. */
    protected final void clearFields(int[][] layout) {
        for (int[] field : layout) {
            // The boxed type matters, because commandToBuffer writes a Byte as one byte and a
            // Short as two.
            setValue(field[0], field[1] == 1 ? (Object) Byte.valueOf((byte) 0) : (Object) Short.valueOf((short) 0));
        }
    }

    /**
     * Reads status bytes into the {id, size} fields in order, big-endian. Data shorter than the
     * layout (none, or an empty status) leaves every value as it was.
     */
    protected final void readFields(int[][] layout, byte[] status) {
        int length = 0;
        for (int[] field : layout) {
            // For ALL_FIELDS the total is 16 bytes: six one-byte fields, three two-byte fields,
            // then four one-byte fields; any bytes past the total are ignored.
            length += field[1];
        }
        if (status == null || status.length < length) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(status);
        for (int[] field : layout) {
            // Bytes are signed, so a status byte 0xC8 reads as -56, and shorts use ByteBuffer's
            // default big-endian order.
            setValue(field[0], field[1] == 1 ? (Object) Byte.valueOf(buffer.get()) : (Object) Short.valueOf(buffer.getShort()));
        }
    }

    public abstract void initFields();

    public abstract int modeOf(AirDevice device);

    public abstract int fanLevelAction(int level);

    public abstract int workModeAction(int mode);

    public void setData(byte data[]) {
        this.data = data;
    }

    public void setDataHex(String hex) {
        setData(HexCodec.decode(hex));
    }

    public String commandToHex(int command, Object value) {
        byte buffer[] = commandToBuffer(command, value);
        return HexCodec.encode(buffer);
    }

    public byte[] commandToBuffer(int command, Object value) {
        // The command id is written as a 16-bit value, so ids at or above 0x10000, such as the
        // 0x1xxxx entries in ALL_FIELDS, cannot be sent.
        if (command >= 0x10000)
            throw new RuntimeException("commandToBuffer unsupported command");
        byte commandData[] = null;
        if (value != null) {
            // The payload is built big-endian in a scratch buffer and then trimmed to the bytes
            // written, so a Boolean or Byte gives 1 byte, a Short 2 and an Integer 4.
            ByteBuffer buffer = ByteBuffer.allocate(16);
            if (value instanceof Boolean) {
                if (((Boolean) value).booleanValue())
                    buffer.put((byte) 1);
                else
                    buffer.put((byte) 0);
            } else
            if (value instanceof Byte)
                buffer.put(((Byte) value).byteValue());
            else
            if (value instanceof Short)
                buffer.putShort(((Short) value).shortValue());
            else
            if (value instanceof Integer)
                buffer.putInt(((Integer) value).intValue());
            else
                throw new RuntimeException("initSendBuffer unsupported object ");
            commandData = new byte[buffer.position()];
            System.arraycopy(buffer.array(), 0, commandData, 0, commandData.length);
        }
        if (commandData == null)
            commandData = new byte[0];
        // The frame is marker -53, the command as a little-endian short, a zero byte, the payload,
        // then marker -68; command 7 with Byte 2 gives {-53, 7, 0, 0, 2, -68}, and a null value
        // gives a 5-byte frame.
        ByteBuffer commandBuffer = ByteBuffer.allocate(5 + commandData.length);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) -53);
        commandBuffer.putShort((short) command);
        commandBuffer.put((byte) 0);
        commandBuffer.put(commandData);
        commandBuffer.put((byte) -68);
        return commandBuffer.array();
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration gives no fixed field order in this output.
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet())
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");

        sb.append("\n");
        return sb.toString();
    }

    public static void logBuffer(String tag, byte buffer[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 255 maps a negative byte into 0-255, and one-digit results get a
            // leading zero, so {10, -1} logs as "0A FF ".
            String hexs = Integer.toHexString(buffer[i] & 255);
            if (hexs.length() == 1)
                hexs = "0" + hexs;
            sb.append(hexs.toUpperCase() + " ");
        }

        Log.d(tag, "buffer: " + sb.toString());
    }
}
