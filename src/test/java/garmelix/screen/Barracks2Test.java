package garmelix.screen;

import static garmelix.screen.ShopTest.dialog;
import static garmelix.screen.ShopTest.keys;
import static garmelix.screen.ShopTest.menu;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.game.model.Player;

/**
 * The training camp (barracks type 2). Right menu: 52, 55, 84, 77, 78, 95, 102.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Barracks2Test {
    @Test
    public void clampsTheArmyToTheCapacityAndTheHiresToSlotsAndBudget() throws Exception {
        Harness.start("barracks2.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof HireBarrakScreen
                && BarracksTest.current().cursor == 0, 20000);
        ItemScreen camp = BarracksTest.current();
        // the cells take 90 of the capacity of 120: one more Spearman at 20, not two
        keys(-6, -1);
        assertEquals(3, camp.getSelectedItem().getCount());
        keys(-1);
        assertEquals("Impossible!/Not enough room", dialog(-7));
        // 150 of the budget is left: one of the Riders at cost 90
        keys(-6, -2);
        menu(3);
        assertEquals(1, camp.getSelectedItem().getCount());
        // the Horsemen would take a sixth slot
        keys(-4);
        menu(3);
        assertEquals("Impossible!/No free army slot", dialog(-7));
        // a second of the Riders is past the budget
        keys(-3, -6, -1);
        assertEquals("Impossible!/Not enough food", dialog(-7));
        keys(-6);
    }

    @Test
    public void savingMarksTheCapacityForTheNextPaintToRecord() throws Exception {
        ItemScreen camp = BarracksTest.current();
        assertEquals(120, Player.Army.getCapacity());
        menu(2);
        Harness.await("recv cmd=25 reply=17", 5000);
        ShopTest.next(camp);
        // save marked the capacity (-1): the paint of the camp anew records the length of list 1
        Harness.until(() -> Player.Army.getCapacity() == 3, 5000);
    }
}
