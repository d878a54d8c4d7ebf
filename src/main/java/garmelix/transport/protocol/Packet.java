package garmelix.transport.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet for the server. Serialized as command (2 bytes), payload length (2 bytes), the reply
 * it awaits (2 bytes), then the payload, big-endian.
 */
public final class Packet {
    public static final short headerLength = 6;
    private short command;
    private short replyCommand;
    private ByteArrayOutputStream payload;
    private DataOutputStream output;

    public Packet(short command) {
        this(command, (short) 0, (short) 0);
    }

    /**
     * size is only the payload's first capacity; the payload grows as it is written.
     */
    public Packet(short command, short size, short replyCommand) {
        this.command = command;
        this.replyCommand = replyCommand;
        this.payload = new ByteArrayOutputStream(size > 0 ? size : 16);
        this.output = new DataOutputStream(this.payload);
    }

    public short getReplyCommand() {
        return this.replyCommand;
    }

    /**
     * A packet that awaits a reply holds the user's input until it comes.
     */
    public boolean isBlocking() {
        return this.replyCommand != 0;
    }

    public void writeByte(byte value) throws IOException {
        this.output.writeByte(value);
    }

    public void writeShort(short value) throws IOException {
        this.output.writeShort(value);
    }

    public void writeInt(int value) throws IOException {
        this.output.writeInt(value);
    }

    public void writeString(String value) throws IOException {
        this.output.writeUTF(value);
    }

    public byte[] toBytes() {
        byte[] data = this.payload.toByteArray();
        byte[] bytes = new byte[headerLength + data.length];
        bytes[0] = (byte) (this.command >> 8);
        bytes[1] = (byte) this.command;
        bytes[2] = (byte) (data.length >> 8);
        bytes[3] = (byte) data.length;
        bytes[4] = (byte) (this.replyCommand >> 8);
        bytes[5] = (byte) this.replyCommand;
        System.arraycopy(data, 0, bytes, headerLength, data.length);
        return bytes;
    }
}
