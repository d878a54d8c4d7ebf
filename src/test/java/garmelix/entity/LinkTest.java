/*
 * Drives a session against the handshake scenario: the payload of command 3, the army record with
 * id 4242, six commands of code 54 that must all arrive in order, and a quit that sends command
 * 24, disconnects, clears Link.instance and sets the exiting flag.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.Main2;
import garmelix.game.model.Player;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public class LinkTest {
    @Test
    public void startsSendsTheHandshakeAndClosesOnQuit() throws Exception {
        Harness.start("handshake.txt");
        // ping interval 30, retries 3, block size 256, then the JAD's nickname
        assertTrue(Harness.await("recv cmd=3 ", 20000).endsWith("payload=00 00 00 1e 00 00 00 03 01 00 00 06 74 65 73 74 65 72"));
        Harness.until(() -> Player.Army != null && Player.Army.id == 4242, 5000);
        // six packets at once: the queue of five wraps, then grows, and loses none
        for (int i = 1; i <= 6; ++i) {
            Packet packet = new Packet(Commands.codes[54]);
            // Each packet carries its own index as an int, so the awaited payload ends in 00 00 00
            // 0i and both the order and any loss show.
            packet.writeInt(i);
            Link.instance.sendCommand(packet);
        }
        for (int i = 1; i <= 6; ++i) {
            Harness.await("recv cmd=54 reply=0 len=4 payload=00 00 00 0" + i, 5000);
        }
        Main2.instance.quit(true);
        int closed = Harness.await("recv cmd=24 ", 0, 5000);
        // The disconnect is searched only from the line of command 24 on.
        Harness.await("disconnected", closed, 5000);
        assertNull(Link.instance);
        assertTrue(Main2.exiting);
    }
}
