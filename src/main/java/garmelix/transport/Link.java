/*
 * Owns the socket connection to the game server and the two worker threads, InputReader and
 * OutputWriter, that read from and write to it. configure sets host and port and builds the
 * workers; connect opens the socket and gives each worker its stream. sendCommand queues a packet
 * for the writer and records which reply is awaited. A lost connection is found by isSocketAlive,
 * whose reset closes the socket and sets reconnecting so that the reader thread reconnects. State
 * is shared through static fields and package-level accessors, the latest instance is kept in
 * instance, and a short ring of log messages feeds dumpStatus.
 */
package garmelix.transport;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import garmelix.text.Strings;
import garmelix.entity.BaseScreen;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public final class Link {
    /**
     * Bytes in each block header written by buildHeader and parsed by InputReader.
     */
    public static short headerSize = 6;
    public static short reserved = 0;
    /**
     * Seconds of silence before the first keep-alive ping; also sent to the server in the
     * handshake.
     */
    public static int pingInterval = 30;
    /**
     * Limit for both keep-alive pings and reconnect attempts; it is passed only when a count
     * exceeds it.
     */
    public static int maxRetries = 3;
    public static String nickname = "";
    public static Link instance = null;
    /**
     * Ring of the five latest log messages, overwritten at logIndex.
     */
    private static String[] messageLog = new String[5];
    private static byte logIndex = 0;
    /**
     * Last message shown in a dialog, so the same error is not shown twice in a row.
     */
    private static String lastError = null;
    /**
     * Bytes of packet data per block; it also sizes InputReader's buffer when the reader is built.
     */
    private static short blockSize = 256;
    /**
     * Command code of the reply being waited for; deactivate sets it to -1.
     */
    public short state;
    /**
     * Time the current wait began or last saw progress; InputReader updates it while blocks of the
     * awaited frame arrive.
     */
    public long lastActivity;
    /**
     * True from the start of an opening attempt until it succeeds, and again after a reset;
     * InputReader reconnects while it is set.
     */
    public boolean reconnecting;
    private SocketConnection socket;
    /**
     * Result of the latest isSocketAlive check.
     */
    private boolean connected;
    /**
     * Set by requestClose: the reader stops, and the writer closes the link once its queue is
     * empty.
     */
    private boolean stopping;
    /**
     * Both worker loops run only while this is true.
     */
    private boolean open;
    private InputReader reader;
    private OutputWriter writer;
    private String host;
    private String port;
    /**
     * Reconnect attempts failed in the current cycle; reset sets it back to 0.
     */
    private byte retryCount;
    private StringBuffer logBuffer;

    public Link() {
        this.retryCount = 0;
        this.reconnecting = false;
        this.connected = false;
        this.stopping = false;
        instance = this;
        this.stopping = false;
        this.open = false;
    }

    /**
     * Shows a dialog only when showError is set and the message differs from the one shown last.
     * Every message, shown or not and null included, goes into the ring.
     */
    public static void logMessageOrError(String message, boolean showError) {
        if (message != null && !message.equals(lastError) && showError) {
            String title = Strings.get(135, null);
            GameCanvas.showMessage(title, message);
            lastError = message;
            GameCanvas.refresh();
        }
        messageLog[logIndex] = message;
        if (++logIndex >= messageLog.length) {
            logIndex = 0;
        }
    }

    /**
     * Same decoding as InputReader uses: bytes 4 and 5 big-endian with the top bit dropped, so 0
     * to 32767; a null header gives 0.
     */
    public static short readLength(byte[] header) {
        if (header == null) {
            return 0;
        }
        return (short) (((header[4] & 0x7F) << 8) | (header[5] & 0xFF));
    }

    public static byte readBlockCount(byte[] buff) {
        if (buff == null) {
            return 0;
        }
        return buff[2];
    }

    public final boolean isState(short command) {
        if (this.state == command) {
            return true;
        }
        return false;
    }

    public static void logException(Exception e) {
        e.printStackTrace();
        Link.logMessageOrError(e.getMessage(), false);
    }

    public static void logMessage(String msg) {
        Link.logMessageOrError(msg, false);
    }

    /**
     * Must run before connect. It builds new workers with no streams, which connect then fills in;
     * it does not open the socket.
     */
    public final void configure(String trsPort, String trsHost) {
        this.host = trsHost;
        this.port = trsPort;
        this.reader = new InputReader(this, null);
        this.writer = new OutputWriter(this, null);
        instance = this;
        this.stopping = false;
        this.open = false;
    }

    /**
     * reconnecting stays true if opening fails, which keeps InputReader retrying and makes reset a
     * no-op. Threads start only once, and later connects just replace their streams; a failed
     * first open starts the reader alone, so that it retries.
     */
    public final void connect() {
        try {
            this.reconnecting = true;
            this.socket = (SocketConnection) Connector.open("socket://" + this.host + ":" + this.port);
            this.reconnecting = false;
            this.open = true;
            this.reader.input = this.socket.openDataInputStream();
            if (this.reader.thread == null) {
                this.reader.thread = new Thread(this.reader);
                this.reader.thread.start();
            }
            this.writer.output = this.socket.openDataOutputStream();
            if (this.writer.thread == null) {
                this.writer.thread = new Thread(this.writer);
                this.writer.thread.start();
            }
            return;
        } catch (Exception exception) {
            Link.logMessageOrError("SocketListenerMe " + exception.toString(), false);
            // open is set on failure too, because the reader's loop runs only while open is true;
            // without it the reader would exit instead of retrying.
            this.open = true;
            if (this.reader.thread == null) {
                this.reader.thread = new Thread(this.reader);
                this.reader.thread.start();
            }
            return;
        }
    }

    /**
     * Sets the awaited reply before queuing, so the wait starts even if sending lags. Returns true
     * even for a null packet, which queues nothing, and false only when queuing throws.
     */
    public final boolean sendCommand(Packet pkg) {
        try {
            if (!(pkg == null || pkg.getReplyCommand() == 0)) {
                this.setState(pkg.getReplyCommand(), pkg.isBlocking());
            }
            OutputWriter outputWriter = this.writer;
            // Uses the writer's lock, which the writer also holds while sending a packet's chunks.
            synchronized (outputWriter.lock) {
                if (pkg != null) {
                    outputWriter.queue[outputWriter.queueTail] = pkg.toBytes();
                    ++outputWriter.queueTail;
                    // Past the end the tail wraps to slot 0. A tail on a slot not yet sent grows
                    // the queue and moves to the first new slot: with 5 slots full and slot 0
                    // taken, the queue grows to 10 and queueTail moves to 5.
                    if (outputWriter.queueTail >= outputWriter.queue.length) {
                        outputWriter.queueTail = 0;
                    }
                    // A free slot is either null, because it was cleared after sending, or
                    // zero-length, as created with the queue or its growth, so only a non-empty
                    // array marks a slot still waiting.
                    byte[] next = outputWriter.queue[outputWriter.queueTail];
                    if (next != null && next.length > 0) {
                        byte[][] grown = new byte[outputWriter.queue.length + 5][0];
                        System.arraycopy(outputWriter.queue, 0, grown, 0, outputWriter.queue.length);
                        outputWriter.queueTail = (byte) outputWriter.queue.length;
                        outputWriter.queue = grown;
                    }
                    ++outputWriter.pendingCount;
                }
            }
            return true;
        } catch (Exception exception) {
            String message = "sendCommand" + exception.toString();
            Link.logMessageOrError(message, false);
            return false;
        }
    }

    /**
     * A command of 0 means no reply is expected and leaves state alone. Otherwise the wait starts
     * now and the canvas is blocked, with barrier passed through.
     */
    public final void setState(short command, boolean barrier) {
        if (command == 0) {
            return;
        }
        this.state = command;
        this.lastActivity = System.currentTimeMillis();
        GameCanvas.instance.block(barrier, true);
    }

    /**
     * Probes the socket by asking for its local port; an IOException marks it dead and triggers
     * reset. Both workers call this before every read or write, so this is where a lost connection
     * is first noticed.
     */
    public final boolean isSocketAlive() {
        this.connected = this.socket != null;
        if (!this.connected) {
            return false;
        }
        try {
            this.connected = true;
            this.socket.getLocalPort();
        } catch (IOException iOException) {
            this.connected = false;
            this.reset();
        }
        return this.connected;
    }

    /**
     * Skipped while reconnecting, so finding the socket dead again during a reconnect does not
     * restart the cycle. Zeroing the reader's buffer drops any partial block.
     */
    private void reset() {
        if (this.reconnecting) {
            return;
        }
        logMessageOrError(Strings.get(147, null), false);
        if (GameCanvas.instance.isBusy()) {
            GameCanvas.instance.setBusy(false);
        }
        byte[] buffer = this.reader.buffer;
        if (buffer != null) {
            for (int i = 0; i < buffer.length; ++i) {
                buffer[i] = 0;
            }
        }
        // The dead socket is dropped, so a failed reconnect counts as one. This hands recovery to
        // the InputReader thread, which reconnects on its next pass.
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException iOException) {
        }
        this.socket = null;
        this.reconnecting = true;
        // A new cycle gets the full maxRetries allowance.
        this.retryCount = 0;
    }

    /**
     * Sends the connection settings: the ping interval and retry limit as ints, the block size as
     * a short, and the nickname. Any exception is swallowed without logging.
     */
    public final void sendHandshake() {
        try {
            Packet packet = new Packet(Commands.codes[3], (short) 30, (short) 0);
            packet.writeInt(pingInterval);
            packet.writeInt(maxRetries);
            packet.writeShort(blockSize);
            packet.writeString(Link.nickname);
            this.sendCommand(packet);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * -1 is the value deactivate sets when no reply is awaited.
     */
    public final boolean isActive() {
        if (this.state != -1) {
            return true;
        }
        return false;
    }

    /**
     * Ends the current wait and lifts the canvas block.
     */
    public final void deactivate() {
        this.state = -1;
        GameCanvas.instance.unblock(true);
    }

    public final void touch() {
        this.lastActivity = System.currentTimeMillis();
    }

    /**
     * Writes diagnostic lines to log: whether the reader is receiving, the last read and sent
     * sequences, the canvas mode and previous mode, free memory, and the logged messages. One
     * StringBuffer is reused and emptied between lines.
     */
    public final void dumpStatus(ItemList log) {
        if (log == null) {
            return;
        }
        if (this.reader != null) {
            // Russian labels: receiving while the reader is consuming data, waiting otherwise.
            if (this.reader.reading) {
                log.addText("Получение", BaseScreen.textColor, false, 0);
            } else {
                log.addText("Ожидание", BaseScreen.textColor, false, 0);
            }
        }
        if (this.logBuffer == null) {
            this.logBuffer = new StringBuffer();
        } else {
            this.logBuffer.delete(0, this.logBuffer.length());
        }
        this.logBuffer.append("last read: ").append(this.reader.lastRead);
        this.logBuffer.append(" / last sent: ").append(this.writer.sequence);
        log.addText(this.logBuffer.toString(), BaseScreen.textColor, false, 0);
        this.logBuffer.delete(0, this.logBuffer.length());
        this.logBuffer.append("cur. sceen mode: ").append(GameCanvas.instance.getMode());
        log.addText(this.logBuffer.toString(), BaseScreen.textColor, false, 0);
        this.logBuffer.delete(0, this.logBuffer.length());
        this.logBuffer.append("prev. sceen mode: ").append(GameCanvas.instance.getPreviousMode());
        log.addText(this.logBuffer.toString(), BaseScreen.textColor, false, 0);
        this.logBuffer.delete(0, this.logBuffer.length());
        this.logBuffer.append("freeMee: ").append(Runtime.getRuntime().freeMemory());
        log.addText(this.logBuffer.toString(), BaseScreen.textColor, false, 0);
        // Lists the ring in slot order, which after wrapping is not oldest first.
        for (byte i = 0; i < Link.messageLog.length; ++i) {
            if (Link.messageLog[i] == null) continue;
            log.addText(Link.messageLog[i], BaseScreen.textColor, false, 0);
        }
    }

    /**
     * Only flags the shutdown. With closePacket set, a close packet is queued first, and the
     * writer closes the socket once everything queued has gone out.
     */
    public final void requestClose(boolean closePacket) {
        this.stopping = true;
        if (closePacket) {
            this.sendCommand(new Packet(Commands.codes[24], (short) 0, (short) 0));
        }
    }

    /**
     * Clearing open ends both worker loops; instance is cleared as well, so later reads of
     * Link.instance see null.
     */
    public final void closeConnection() {
        this.open = false;
        try {
            if (this.socket != null) {
                this.socket.close();
            }
            this.socket = null;
        } catch (IOException iOException) {
            Link.logMessageOrError(iOException.getMessage(), false);
        }
        instance = null;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public static short getBlockSize() {
        return blockSize;
    }

    public static void setBlockSize(short size) {
        blockSize = size;
    }

    static boolean isConnected(Link link) {
        return link.connected;
    }

    static void resetLink(Link link) {
        link.reset();
    }

    static boolean isLinkOpen(Link link) {
        return link.open;
    }

    static boolean isStopping(Link link) {
        return link.stopping;
    }

    static byte getRetryCount(Link link) {
        return link.retryCount;
    }

    static void setRetryCount(Link link, byte count) {
        link.retryCount = count;
    }

    /**
     * Package-level copy of getBlockSize for the workers.
     */
    static short blockLength() {
        return blockSize;
    }

    // header layout: sequence (2 bytes), chunk count, chunk index, payload length (2 bytes)
    static byte[] buildHeader(byte[] buffer, short sequence, byte totalChunks, byte chunkIndex, short payloadLength) {
        for (int i = 0; i < headerSize; i++) {
            buffer[i] = (byte) 0;
        }
        buffer[0] = (byte) (sequence >> 8);
        buffer[1] = (byte) sequence;
        buffer[2] = totalChunks;
        buffer[3] = chunkIndex;
        buffer[4] = (byte) (payloadLength >> 8);
        buffer[5] = (byte) payloadLength;
        return buffer;
    }
}
