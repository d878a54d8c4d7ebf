/*
 * Runs on its own thread and turns the socket's byte stream into protocol blocks, and groups
 * blocks into frames. Each 200 ms pass first handles a pending reconnect. Next it sends a
 * keep-alive once input has been quiet too long. Then it polls, without blocking, for header bytes
 * and then payload bytes in buffer. Each whole block goes to processPacket, which appends it to
 * Frame and, once a frame's last block has arrived, compiles its commands and updates the reply
 * Link is waiting for. Retry and connection state is shared with Link, and the sequence of the
 * last completed frame is kept so it can be resumed.
 */
package garmelix.transport;

import java.io.DataInputStream;
import java.io.IOException;

import garmelix.Main2;
import garmelix.text.Strings;
import garmelix.entity.GameCanvas;
import garmelix.game.model.Player;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Frame;
import garmelix.transport.protocol.Packet;

final class InputReader implements Runnable {
    public DataInputStream input;
    public boolean reading;
    /**
     * Sequence of the block most recently parsed, with its top bit dropped; cleared once its frame
     * completes.
     */
    public short lastRead;
    /**
     * Holds one block: the 6-byte header at index 0, then the payload. Sized from the block size
     * in force when the reader is built, plus 10 bytes.
     */
    byte[] buffer;
    Thread thread;
    private Link link;
    private long lastReadTime;
    /**
     * Blocks still due in the current frame; 0 means the next block starts a new frame.
     */
    private byte remaining;
    /**
     * Sequence of the last completed frame, sent in the resume packet after a reconnect.
     */
    private short pendingCode;
    /**
     * Keep-alive pings sent since data last arrived; kept apart from Link's reconnect count.
     */
    private byte retries;
    /**
     * True until the first data arrives; no keep-alive is sent before then.
     */
    private boolean idle;
    private int bytesReceived;

    public InputReader(Link link, DataInputStream inputStream) {
        this.link = link;
        this.lastRead = 0;
        this.reading = false;
        this.bytesReceived = 0;
        this.idle = true;
        this.remaining = 0;
        this.buffer = new byte[Link.blockLength() + 10];
    }

    /**
     * Polls without blocking. It reads up to length bytes into buffer at offset only when the
     * stream already has bytes waiting. It returns 0 when nothing is waiting, when the link is
     * down or when the read throws. The liveness check runs first, refreshing Link's connected
     * flag, and may trigger a reset.
     */
    private short readData(int offset, int length) {
        this.link.isSocketAlive();
        if (Link.isConnected(this.link)) {
            try {
                if (this.input.available() > 0) {
                    return (short) this.input.read(this.buffer, offset, length);
                }
            } catch (IOException iOException) {
                Link.logMessageOrError("readData: " + iOException.getMessage(), false);
            } catch (Error error) {
                Link.logMessage(error.getMessage());
            }
        }
        return 0;
    }

    /**
     * The loop ends when the application exits or the link is closed or stopping. Clearing thread
     * at the end lets Link.connect start a new reader.
     */
    public final void run() {
        // 0 while the header is being read, 1 while the payload is being read
        int stage = 0;
        // offset is where the next read lands in buffer, and expected is how many bytes the
        // current stage still needs; both return to 0 and headerSize after each block.
        short offset = 0;
        short expected = Link.headerSize;
        while (!Main2.exiting && Link.isLinkOpen(this.link) && !Link.isStopping(this.link)) {
            try {
                Thread.sleep(200L);
                // A successful reconnect sends codes[55] with the army id and the sequence of the
                // last completed frame. A failed one, or a failed first connect, counts toward
                // Link.maxRetries.
                if (this.link.reconnecting) {
                    this.link.connect();
                    if (this.link.isSocketAlive()) {
                        // The new link's silence is counted from now, as after received data.
                        this.retries = 0;
                        this.lastReadTime = System.currentTimeMillis();
                        // With no army yet (a failed first connect) there is nothing to resume,
                        // and the queued handshake goes instead.
                        if (Player.Army != null) {
                            Packet packet = new Packet(Commands.codes[55]);
                            packet.writeInt(Player.Army.id);
                            packet.writeShort(this.pendingCode);
                            this.link.sendCommand(packet);
                        }
                    } else {
                        Link.setRetryCount(this.link, (byte) (Link.getRetryCount(this.link) + 1));
                    }
                    if (Link.getRetryCount(this.link) > Link.maxRetries) {
                        RetryAction retryAction = new RetryAction(this);
                        String title = Strings.get(29, null);
                        String text = Strings.get(31, null);
                        GameCanvas.showDialog(title, text, "", retryAction);
                        this.link.reconnecting = false;
                    } else {
                        // After an attempt, whether it succeeded or not, the thread waits 5 s
                        // while attempts remain.
                        Thread.sleep(5000L);
                    }
                }
                if (Link.isConnected(this.link) && !this.link.reconnecting) {
                    if (!this.idle) {
                        long now = System.currentTimeMillis();
                        // The allowed silence grows with each unanswered ping. With pingInterval
                        // 30, pings go out after 30, 60, 90 and 120 s without data. At 150 s, with
                        // retries at 4, the link is reset.
                        if (now - this.lastReadTime > (this.retries + 1) * Link.pingInterval * 1000 && Player.Army != null) {
                            if (this.retries > Link.maxRetries) {
                                Link.resetLink(this.link);
                            } else {
                                ++this.retries;
                                this.link.sendCommand(new Packet(Commands.codes[54], (short) 0, (short) 0));
                            }
                        }
                    }
                }
                short count;
                while (this.input != null && (count = this.readData(offset, expected)) > 0) {
                    if (!Link.isConnected(this.link)) break;
                    // Any data counts as a sign of life: the silence timer, the ping count and the
                    // idle flag are all reset.
                    this.lastReadTime = System.currentTimeMillis();
                    this.idle = false;
                    this.retries = 0;
                    offset = (short) (offset + count);
                    this.bytesReceived += count;
                    this.reading = true;
                    if (stage == 0) {
                        // A partial header read shrinks what is still asked for, so the next read
                        // fills only the rest of the header; for example, 4 of 6 bytes leaves
                        // expected at 2.
                        if (count != Link.headerSize) {
                            expected = (short) (expected - count);
                        }
                        if (offset == Link.headerSize) {
                            // Both fields are big-endian with the top bit masked, so each ranges
                            // from 0 to 32767. The payload then lands right after the header,
                            // since offset is already headerSize.
                            this.lastRead = (short) (((this.buffer[0] & 0x7F) << 8) | (this.buffer[1] & 0xFF));
                            expected = (short) (((this.buffer[4] & 0x7F) << 8) | (this.buffer[5] & 0xFF));
                            // A length that would overrun buffer drops the partial block and
                            // resets the link. With a block size of 256 the buffer holds 266
                            // bytes, so payloads over 260 are refused.
                            if (expected > this.buffer.length - Link.headerSize) {
                                Link.logMessage("inputRun: payload length " + expected);
                                offset = 0;
                                expected = Link.headerSize;
                                Link.resetLink(this.link);
                                break;
                            }
                            stage = 1;
                        }
                    } else {
                        expected = (short) (expected - count);
                    }
                    // A block whose header gives no data is whole with its header.
                    if (stage == 1 && expected == 0) {
                        this.processPacket();
                        offset = 0;
                        expected = Link.headerSize;
                        stage = 0;
                    }
                    Thread.sleep(100L);
                }
                // reading is true only while the inner loop is consuming data; dumpStatus reports
                // it.
                this.reading = false;
            } catch (Exception exception) {
                Link.logMessage("inputRun " + exception.toString());
            } catch (Error error) {
                Link.logMessage(error.getMessage());
            }
        }
        this.thread = null;
    }

    /**
     * Called with one whole block in buffer. Byte 2 of its header gives the frame's block count,
     * which is taken only when a frame's first block arrives. Example: a count of 4 sets remaining
     * to 4; after that block remaining is 3, and progress shows (4 - 3) * 100 / 4 = 25.
     */
    private synchronized void processPacket() {
        try {
            int total = Link.readBlockCount(this.buffer);
            if (this.remaining == 0) {
                this.remaining = (byte) total;
            }
            Frame.append(this.buffer);
            --this.remaining;
            // Progress is reported only for the frame whose command Link is waiting on, and only
            // while lastActivity is set.
            if (Frame.getCommand() == Link.instance.state && Link.instance.lastActivity > 0L) {
                Link.instance.lastActivity = System.currentTimeMillis();
                GameCanvas.setProgress((short) ((total - this.remaining) * 100 / total));
            }
            if (this.remaining != 0) {
                return;
            }
            try {
                // The canvas block state is read before Commands.compile runs, and that earlier
                // value is passed on with the follow-up state.
                boolean blocked = GameCanvas.instance.isBlocked();
                short command = Frame.getCommand();
                short next = Frame.getFollowUpCommand();
                Commands.compile();
                // A frame that answers the awaited command ends the wait; a non-zero follow-up
                // command starts a wait for the next one.
                if (this.link.isState(command)) {
                    this.link.deactivate();
                }
                if (next != 0) {
                    this.link.setState(next, blocked);
                }
            } catch (Exception exception) {
                Link.logMessage("compileGameCommand: " + exception.getMessage());
            }
            // The completed frame's sequence is kept for the resume packet.
            this.pendingCode = this.lastRead;
            this.lastRead = 0;
            return;
        } catch (Exception exception) {
            Link.logMessage("putPkg " + exception.getMessage());
            return;
        }
    }
}
