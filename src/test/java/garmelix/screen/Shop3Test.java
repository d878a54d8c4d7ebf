package garmelix.screen;

import static garmelix.screen.ShopTest.keys;
import static garmelix.screen.ShopTest.menu;
import static garmelix.screen.ShopTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

/**
 * A section without its own commands (-2) keeps the ones every section has.
 */
public class Shop3Test {
    @Test
    public void aSectionWithoutItsOwnCommandsCanBeLeftAndClosedForTheMap() throws Exception {
        Harness.start("shop3.txt");
        ItemScreen shop = next(null);
        keys(-7);
        assertEquals("Map|Leave|", Harness.texts(124));
        keys(-6);
        // Leave, with nothing pending, sends codes[15] at once
        int from = Harness.log.size();
        menu(1);
        Harness.await("recv cmd=15", from, 5000);
        next(shop);
        menu(0);
        assertNull(GameCanvas.instance.getCurrent());
        // the market and a panel with nothing in either list: up and down do nothing
        for (short section : new short[]{4, -5}) {
            Packet request = new Packet(Commands.codes[4]);
            request.writeShort(section);
            Link.instance.sendCommand(request);
            Harness.until(() -> GameCanvas.instance.getCurrent() instanceof ShopBuilding, 5000);
            keys(-1, -2);
            assertTrue(((ItemScreen) GameCanvas.instance.getCurrent()).screenType == section);
            menu(0);
        }
    }
}
