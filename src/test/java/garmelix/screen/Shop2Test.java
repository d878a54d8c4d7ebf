package garmelix.screen;

import static garmelix.screen.ShopTest.keys;
import static garmelix.screen.ShopTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.game.model.Building;
import garmelix.game.model.Unit;

/**
 * The warehouse (section 32), then the auction (section 64) once it is left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Shop2Test {
    static ShopBuilding shop;

    @Test
    public void browsesBothRowsAndScrollsPastTheVisibleSlots() throws Exception {
        Harness.start("shop2.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof ShopBuilding
                && ((ShopBuilding) GameCanvas.instance.getCurrent()).cursor == 0, 20000);
        shop = (ShopBuilding) GameCanvas.instance.getCurrent();
        // down to the goods, right to the 7th of them: the row scrolls by 2
        keys(-2, -4, -4, -4, -4, -4, -4);
        assertEquals(1, shop.activeList);
        assertEquals(6, shop.cursor);
        assertEquals(2, shop.scrollOffsets[1]);
        assertEquals("Tower", shop.overlay.getItem(0).getText());
        // left to the 2nd: the row scrolls back with it
        keys(-3, -3, -3, -3, -3);
        assertEquals(1, shop.scrollOffsets[1]);
        // up to the units, in the same column
        keys(-1);
        assertEquals(0, shop.activeList);
        assertEquals(0, shop.cursor);
        assertEquals("Spearmen", shop.overlay.getItem(0).getText());
    }

    @Test
    public void filtersTheArmysUnitsByKind() throws Exception {
        keys(-4, -4);
        // the Filter sub-menu (49): Infantry, Archers, Cavalry, Heroes, All, Siege
        byte[] modes = {1, 2, 4, 8, -1, 16};
        for (int i = 0; i < modes.length; ++i) {
            menu(4);
            for (int j = 0; j < i; ++j) {
                keys(-2);
            }
            keys(-5);
            assertEquals(modes[i], shop.mode);
            assertEquals(0, shop.cursor);
            assertEquals(0, shop.scrollOffsets[0]);
            Building[] units = shop.getItems((byte) 0);
            assertEquals(modes[i] == -1 ? 5 : 1, units.length);
            assertEquals(modes[i] == -1 ? 1 : modes[i], ((Unit) units[0]).type);
        }
    }

    @Test
    public void ordersOnlyWhenEveryGoodIsAffordable() throws Exception {
        int from = ShopTest.logSize();
        // a Shield, then Order (48): all seven goods are within the gold
        keys(-2, -6, -1);
        menu(2);
        Harness.await("recv cmd=25 reply=16 len=8 payload=00 00 00 16 00 00 00 01", from, 5000);
        ItemScreen auction = ShopTest.next(shop);
        assertEquals(64, auction.screenType);
        // a Sword at the auction: the Crown costs 1500, more than the gold
        from = ShopTest.logSize();
        keys(-2, -6, -1);
        menu(3);
        assertEquals("Attention/Not enough resources for this order", ShopTest.dialog(-7));
        assertEquals(1, GameCanvas.buildingList[0].getCount());
        Thread.sleep(500);
        synchronized (Harness.log) {
            assertFalse(Harness.log.subList(from, Harness.log.size()).toString().contains("cmd=25"));
        }
    }
}
