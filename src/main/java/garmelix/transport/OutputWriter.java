/*
 * Runs on its own thread and sends the packets that Link.sendCommand queues, taking them in slot
 * order. Every 200 ms it walks the queue and splits each packet into chunks of at most the block
 * size. Each chunk goes out behind a header built by Link.buildHeader, and the slot is freed once
 * every chunk is written. A failed write keeps the chunk position so the packet can resume later.
 * While Link is stopping, the writer closes the connection once nothing is queued.
 */
package garmelix.transport;

import java.io.DataOutputStream;
import java.io.IOException;

import garmelix.Main2;
import garmelix.transport.protocol.Packet;

final class OutputWriter
        implements Runnable {
    public DataOutputStream output;
    short sequence;
    Thread thread;
    /**
     * Guards the queue and its tail against sendCommand; built with new, so it is an object of its
     * own.
     */
    String lock;
    /**
     * Ring of serialized packets; Link.sendCommand fills it at queueTail and grows it when full.
     */
    byte[][] queue;
    byte queueTail;
    private Link link;
    /**
     * With chunkIndex, tracks progress through the packet at queueIndex and is kept across passes,
     * so an interrupted packet resumes at the chunk that failed.
     */
    private int sentOffset;
    private int chunkIndex;
    private int totalSent;
    private byte queueIndex;
    /**
     * Packets queued but not yet fully sent.
     */
    byte pendingCount;

    public OutputWriter(Link link, DataOutputStream dataOutputStream) {
        this.link = link;
        this.lock = new String(new byte[]{1});
        this.queue = new byte[5][0];
        this.queueTail = 0;
        this.sentOffset = 0;
        this.chunkIndex = 0;
        this.totalSent = 0;
        this.sequence = 1;
    }

    /**
     * Writes one header and its chunk, then flushes. Returns false without writing when the
     * liveness check finds the link down, and also on a write error.
     */
    private boolean sendData(byte[] header, byte[] data, int offset, int length) {
        this.link.isSocketAlive();
        if (Link.isConnected(this.link)) {
            try {
                this.output.write(header);
                this.output.write(data, offset, length);
                this.output.flush();
                return true;
            } catch (IOException iOException) {
                Link.logMessageOrError("sendData " + iOException.getMessage(), false);
            } catch (Error error) {
                Link.logMessage(error.getMessage());
            }
        }
        return false;
    }

    public final void run() {
        while (!Main2.exiting && Link.isLinkOpen(this.link)) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException interruptedException) {
                Link.logMessageOrError("Thread interrup: " + interruptedException.getMessage(), false);
            }
            if (Link.isStopping(this.link)) {
                // close only once nothing is left to send
                boolean drained = this.pendingCount <= 0;
                if (drained) {
                    for (int i = 0; i < this.queue.length; ++i) {
                        if (this.queue[i] == null || this.queue[i].length <= 0) continue;
                        drained = false;
                        break;
                    }
                }
                if (drained) {
                    this.link.closeConnection();
                    break;
                }
            }
            if (this.pendingCount <= 0) continue;
            short sent = 0;
            while (this.pendingCount > 0) {
                if (!Link.isConnected(this.link)) break;
                // Past the end the index becomes -1, and the scan below restarts at the first
                // non-null slot.
                if (this.queueIndex >= this.queue.length) {
                    this.queueIndex = -1;
                }
                if (this.queueIndex < 0) {
                    for (int i = 0; i < this.queue.length; ++i) {
                        if (this.queue[i] != null) {
                            this.queueIndex = (byte) i;
                            break;
                        }
                    }
                    this.sentOffset = 0;
                    this.chunkIndex = 0;
                }
                if (this.queueIndex >= 0) {
                    byte[] data;
                    if ((data = this.queue[this.queueIndex]) != null && data.length >= Link.headerSize) {
                        // Bytes 2 and 3 of the packet's own bytes give its payload length; adding
                        // Packet.headerLength gives how many bytes are sent.
                        short payloadLength = (short) (((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
                        int end = (short) (payloadLength + Packet.headerLength);
                        // The chunk count rounds up. With a block size of 256, a 600-byte packet
                        // whose length fields also give 600 is sent as 3 chunks of 256, 256 and 88
                        // bytes.
                        byte chunks = (byte) (data.length / Link.blockLength());
                        if (data.length % Link.blockLength() > 0) {
                            chunks = (byte) (chunks + 1);
                        }
                        byte[] header = new byte[Link.headerSize];
                        synchronized (this.lock) {
                            while (this.chunkIndex < chunks && Link.isConnected(this.link)) {
                                short chunkLength;
                                chunkLength = Link.blockLength();
                                if (end - this.sentOffset < Link.blockLength()) {
                                    chunkLength = (short) (end - this.sentOffset);
                                }
                                Link.buildHeader(header, this.sequence, chunks, (byte) this.chunkIndex, chunkLength);
                                boolean ok = this.sendData(header, data, this.sentOffset, (int) chunkLength);
                                // On a failed write the position stays, so a later pass resends
                                // from this chunk.
                                if (!ok) break;
                                this.sentOffset += chunkLength;
                                sent = (short) (sent + (Link.headerSize + chunkLength));
                                ++this.chunkIndex;
                            }
                            this.totalSent += sent;
                            // Only a fully sent packet frees its slot and lowers the pending
                            // count.
                            if (this.chunkIndex == chunks) {
                                this.queue[this.queueIndex] = null;
                                ++this.queueIndex;
                                this.sentOffset = 0;
                                this.chunkIndex = 0;
                                --this.pendingCount;
                            }
                            continue;
                        }
                    }
                    // A null or too-short slot is cleared and skipped without changing
                    // pendingCount.
                    this.queue[this.queueIndex] = null;
                    ++this.queueIndex;
                    this.sentOffset = 0;
                    this.chunkIndex = 0;
                }
            }
        }
        this.thread = null;
    }
}
