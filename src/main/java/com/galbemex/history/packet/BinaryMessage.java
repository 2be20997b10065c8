package com.galbemex.history.packet;

import com.b.checksum.InetChecksum;

import java.nio.ByteBuffer;

/**
 * The envelope the cloud carries a binary command frame in: type 0x01, the frame's length (two
 * bytes, big-endian), the frame, then InetChecksum over type, length and frame (two bytes,
 * big-endian).
 */
public final class BinaryMessage {
    public static final byte TYPE_FRAME = 0x01;
    private final byte[] frame;

    public BinaryMessage(byte[] frame) {
        this.frame = frame;
    }

    public byte[] encode() {
        ByteBuffer buffer = ByteBuffer.allocate(frame.length + 5);
        buffer.put(TYPE_FRAME).putShort((short) frame.length).put(frame);
        buffer.putShort(InetChecksum.checksum(buffer.array(), frame.length + 3));
        return buffer.array();
    }
}
