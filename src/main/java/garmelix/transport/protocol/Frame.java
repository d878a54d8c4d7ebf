package garmelix.transport.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import garmelix.transport.Link;

/**
 * The frame being received: the blocks' data put back together into one serialized packet
 * (command, payload length, follow-up command, payload).
 */
public final class Frame {
    private static byte[] data = new byte[512];
    private static int length = 0;

    /**
     * Takes one block, its 6-byte header and then its data. Block index 0 starts a new frame.
     */
    public static synchronized void append(byte[] block) {
        if (block[3] == 0) {
            length = 0;
        }
        int size = Link.readLength(block);
        if (length + size > data.length) {
            byte[] grown = new byte[(length + size) * 2];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        System.arraycopy(block, Link.headerSize, data, length, size);
        length += size;
    }

    public static short getCommand() {
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    /**
     * The command the client awaits after this frame, 0 for none.
     */
    public static short getFollowUpCommand() {
        return (short) (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
    }

    public static DataInputStream openPayload() {
        return new DataInputStream(new ByteArrayInputStream(data, Packet.headerLength, length - Packet.headerLength));
    }
}
