package garmelix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.game.model.Building;
import garmelix.game.model.Player;

/**
 * The market (section 4), then the trader (section 8) each time a shop is left. The tests share
 * the running MIDlet and run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static void keys(int... codes) {
        for (int code : codes) {
            GameCanvas.instance.keyPressed(code);
        }
    }

    /**
     * Runs the command at index of the right soft key's menu.
     */
    static void menu(int index) {
        keys(-7);
        for (int i = 0; i < index; ++i) {
            keys(-2);
        }
        keys(-5);
    }

    /**
     * The dialog shown, "title/text", then closed with key: -5 runs its action, -7 does not.
     */
    static String dialog(int key) {
        String shown = GameCanvas.instance.dialogTitle + "/" + GameCanvas.instance.dialogText;
        keys(key);
        return shown;
    }

    /**
     * The screen the server opens after before, once the reply awaited has come and its first
     * paint has selected an item.
     */
    static ItemScreen next(Object before) throws Exception {
        Harness.until(() -> GameCanvas.instance.getCurrent() != before && !GameCanvas.instance.isBlocked()
                && ((ItemScreen) GameCanvas.instance.getCurrent()).cursor >= 0, 5000);
        return (ItemScreen) GameCanvas.instance.getCurrent();
    }

    static int logSize() {
        synchronized (Harness.log) {
            return Harness.log.size();
        }
    }

    @Test
    public void opensWithTheArmysUnitsAndTheGoods() throws Exception {
        Harness.start("shop.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof ShopBuilding, 20000);
        assertEquals(4, GameCanvas.instance.getMode());
        // row 0: the army's three units, then empty slots; row 1: the four goods
        assertEquals(0x4a7a3a, Harness.pixel(17 + 2 * 42, 33));
        assertEquals(0x505050, Harness.pixel(17 + 3 * 42, 33));
        assertEquals(0x4a7a3a, Harness.pixel(17 + 3 * 42, 77));
        assertEquals(0x505050, Harness.pixel(17 + 4 * 42, 77));
    }

    @Test
    public void raisesAndLowersTheCountWithinGoldAndCapacity() throws Exception {
        ItemScreen market = (ItemScreen) GameCanvas.instance.getCurrent();
        keys(-2, -6);
        assertTrue(market.editing);
        // the Sword: up and right raise it by 1, down and left lower it
        keys(-1, -1, -4, -2, -3);
        assertEquals(1, market.getSelectedItem().getCount());
        // the capacity of 400 holds 8 at price 50, the 9th is refused
        for (int i = 0; i < 8; ++i) {
            keys(-1);
        }
        assertEquals(8, market.getSelectedItem().getCount());
        assertEquals("Impossible!/Not enough room", dialog(-7));
        // the Horse costs 550 at its level, more than the gold
        keys(-6, -4, -4, -4, -6, -1);
        assertEquals("Impossible!/Not enough gold", dialog(-7));
        assertEquals(0, market.getSelectedItem().getCount());
        keys(-6);
        assertFalse(market.editing);
    }

    @Test
    public void savesBothListsAndTakesTheGoodsCostFromTheGold() throws Exception {
        ItemScreen market = (ItemScreen) GameCanvas.instance.getCurrent();
        Building sword = GameCanvas.buildingList[0];
        int from = logSize();
        // one of the Riders (the cursor keeps to the end of the army's row), then Buy (84)
        keys(-1, -6, -1);
        menu(2);
        Harness.await("recv cmd=25 reply=16 len=16 payload=00 00 00 0d 00 00 00 01 00 00 00 15 00 00 00 08", from, 5000);
        // the 8 Swords at cost 0, 50
        assertEquals(100, Player.Army.getGold());
        assertEquals(0, sword.getCount());
        assertFalse(market.hasAnyItems() || market.editing);
        // with nothing left pending the market is left at once
        Harness.await("recv cmd=15", from, 5000);
        assertEquals(8, next(market).screenType);
    }

    @Test
    public void tradesTheArmysUnitsAtTheirCost1() throws Exception {
        ItemScreen trader = (ItemScreen) GameCanvas.instance.getCurrent();
        int from = logSize();
        // two Spearmen, at 20, then Save (84)
        keys(-6, -1, -1);
        menu(2);
        Harness.await("recv cmd=25 reply=16 len=8 payload=00 00 00 0b 00 00 00 02", from, 5000);
        assertEquals(60, Player.Army.getGold());
        next(trader);
    }

    @Test
    public void warnsBeforeLeavingWithItemsPending() throws Exception {
        ItemScreen trader = (ItemScreen) GameCanvas.instance.getCurrent();
        int from = logSize();
        keys(-6, -1, -6);
        menu(1);
        assertEquals("Attention/Leave without saving?", dialog(-5));
        Harness.await("recv cmd=15", from, 5000);
        trader = next(trader);
        // nothing pending: Leave sends codes[15] at once
        from = logSize();
        menu(1);
        assertNull(GameCanvas.instance.dialogTitle);
        Harness.await("recv cmd=15", from, 5000);
        trader = next(trader);
        // 102 asks for the army anew, its reply brings gold 800
        menu(4);
        Harness.await("recv cmd=4 reply=5", from, 5000);
        Harness.until(() -> Player.Army.getGold() == 800 && !GameCanvas.instance.isBlocked(), 5000);
        // 95 goes back: no screen
        menu(3);
        assertNull(GameCanvas.instance.getCurrent());
    }
}
