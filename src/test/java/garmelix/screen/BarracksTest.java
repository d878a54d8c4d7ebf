package garmelix.screen;

import static garmelix.screen.ShopTest.dialog;
import static garmelix.screen.ShopTest.keys;
import static garmelix.screen.ShopTest.logSize;
import static garmelix.screen.ShopTest.menu;
import static garmelix.screen.ShopTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.game.model.Building;
import garmelix.game.model.Player;

/**
 * The barracks (type 1), open anew each time they are left. Right menu: 52, 55, 84, 77, 95, 102.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BarracksTest {
    static ItemScreen current() {
        return (ItemScreen) GameCanvas.instance.getCurrent();
    }

    @Test
    public void opensWithTheArmysCellsAndTheUnitsForHire() throws Exception {
        Harness.start("barracks.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof HireBarrakScreen, 20000);
        // row 0: the two cells the army holds of five; row 1: three units for hire
        assertEquals(0x4a7a3a, Harness.pixel(17 + 42, 33));
        assertEquals(0x505050, Harness.pixel(17 + 2 * 42, 33));
        assertEquals(0x4a7a3a, Harness.pixel(17 + 2 * 42, 77));
        assertEquals(0x505050, Harness.pixel(17 + 3 * 42, 77));
    }

    @Test
    public void raisesTheHireInEditModeThroughTheSameChecks() throws Exception {
        ItemScreen barracks = current();
        // the army's row is display only
        keys(-6);
        assertFalse(barracks.editing);
        // a budget of 100: two Spearmen at cost 50, not a third
        keys(-2, -6, -1, -1);
        assertEquals(2, barracks.getSelectedItem().getCount());
        keys(-1);
        assertEquals("Impossible!/Not enough food", dialog(-7));
        keys(-2, -6);
        assertEquals(1, barracks.getSelectedItem().getCount());
    }

    @Test
    public void savesBothListsAndTakesThePrice0OfTheHiresFromTheFood() throws Exception {
        ItemScreen barracks = current();
        int from = logSize();
        menu(2);
        // the army's 12 Spearmen and 5 Bowmen, the Spearman hired
        Harness.await("recv cmd=25 reply=17 len=24 payload=00 00 00 0b 00 00 00 0c 00 00 00 0c 00 00 00 05 00 00 00 0b 00 00 00 01", from, 5000);
        assertEquals(890, Player.Army.getFood());
        next(barracks);
    }

    @Test
    public void warnsBeforeLeavingWithHiresPending() throws Exception {
        ItemScreen barracks = current();
        int from = logSize();
        keys(-2);
        menu(3);
        menu(1);
        assertEquals("Attention/Leave without saving?", dialog(-5));
        Harness.await("recv cmd=15", from, 5000);
        barracks = next(barracks);
        // nothing pending: the army's counts went with the leaving
        from = logSize();
        menu(1);
        assertNull(GameCanvas.instance.dialogTitle);
        Harness.await("recv cmd=15", from, 5000);
        next(barracks);
    }

    @Test
    public void weighsBudgetSlotsAndCapacityOnHiring() throws Exception {
        Building[] hire = GameCanvas.buildingList;
        keys(-2, -4, -4);
        menu(3);
        assertEquals("Impossible/This unit is not ready yet", dialog(-7));
        // the capacity of 50 holds no Riders at price 60
        keys(-3);
        menu(3);
        assertEquals("Impossible!/Not enough room", dialog(-7));
        // it holds 5 Spearmen at 10, and the budget of 1000 pays for them
        keys(-3);
        menu(3);
        assertEquals(5, hire[0].getCount());
        // the army anew: five cells, 40 of the budget left, less the Spearmen's 250
        menu(5);
        Harness.until(() -> Player.Army.getCells()[4] != null && !GameCanvas.instance.isBlocked(), 5000);
        keys(-4);
        menu(3);
        assertNull(GameCanvas.instance.dialogTitle);
        // the Spearmen anew: 40 pays for none at cost 50
        keys(-3);
        menu(3);
        assertEquals("Impossible!/Not enough food", dialog(-7));
        // the Riders would take a sixth slot
        keys(-4);
        menu(3);
        assertEquals("Impossible!/No free army slot", dialog(-7));
        assertEquals(0, hire[0].getCount() + hire[1].getCount());
    }
}
