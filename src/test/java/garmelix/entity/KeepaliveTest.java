package garmelix.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.game.model.Player;
import garmelix.transport.Link;

public class KeepaliveTest {
    @Test
    public void pingsAfterSilenceThenResetsAndReconnectsAndTheNewLinkStaysUp() throws Exception {
        Link.pingInterval = 1;
        Harness.start("map.txt");
        int at = Harness.await("recv cmd=3 ", 0, 20000);
        for (int i = 0; i <= Link.maxRetries; ++i) {
            at = Harness.await("recv cmd=54 ", at + 1, 5000);
        }
        at = Harness.await("disconnected", at, 5000);
        at = Harness.await("connected", at + 1, 10000);
        // the army id, then the sequence of the last frame read
        at = Harness.await("recv cmd=55 ", at, 5000);
        assertTrue(Harness.log.get(at).endsWith("payload=00 00 10 92 00 04"));
        // the map sent after 55 is applied, and the new link pings before any new reset
        Harness.until(() -> Player.Army.getMapX() == 5, 10000);
        int ping = Harness.await("recv cmd=54 ", at, 10000);
        for (int i = at; i < ping; ++i) {
            assertFalse(Harness.log.get(i).contains("disconnected"));
        }
    }
}
