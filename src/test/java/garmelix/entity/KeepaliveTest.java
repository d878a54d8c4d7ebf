package garmelix.entity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.transport.Link;

public class KeepaliveTest {
    @Test
    public void pingsAfterSilenceThenResetsAndReconnects() throws Exception {
        Link.pingInterval = 1;
        Harness.start("handshake.txt");
        int at = Harness.await("recv cmd=3 ", 0, 20000);
        for (int i = 0; i <= Link.maxRetries; ++i) {
            at = Harness.await("recv cmd=54 ", at + 1, 5000);
        }
        at = Harness.await("disconnected", at, 5000);
        at = Harness.await("connected", at + 1, 10000);
        // the army id, then the sequence of the last frame read
        assertTrue(Harness.log.get(Harness.await("recv cmd=55 ", at, 5000)).endsWith("payload=00 00 10 92 00 01"));
    }
}
