package garmelix.screen;

import static garmelix.screen.ShopTest.keys;
import static garmelix.screen.ShopTest.menu;
import static garmelix.screen.ShopTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;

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
    }
}
