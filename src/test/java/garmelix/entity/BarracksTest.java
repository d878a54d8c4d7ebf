package garmelix.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import garmelix.screen.HireBarrakScreen;

public class BarracksTest {
    @Test
    public void opensWithTheArmysCellsAndTheUnitsForHire() throws Exception {
        Harness.start("barracks.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof HireBarrakScreen, 20000);
        // row 0: the two cells the army holds of five; row 1: three units for hire
        assertEquals(0x4a7a3a, Harness.pixel(17 + 42, 50));
        assertEquals(0x505050, Harness.pixel(17 + 2 * 42, 50));
        assertEquals(0x4a7a3a, Harness.pixel(17 + 2 * 42, 94));
        assertEquals(0x505050, Harness.pixel(17 + 3 * 42, 94));
    }
}
