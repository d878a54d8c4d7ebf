package garmelix.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import garmelix.screen.ShopBuilding;

public class ShopTest {
    @Test
    public void opensWithTheArmysUnitsAndTheGoods() throws Exception {
        Harness.start("shop.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof ShopBuilding, 20000);
        assertEquals(4, GameCanvas.instance.getMode());
        // row 0: the army's three units, then empty slots; row 1: the four goods
        assertEquals(0x4a7a3a, Harness.pixel(17 + 2 * 42, 50));
        assertEquals(0x505050, Harness.pixel(17 + 3 * 42, 50));
        assertEquals(0x4a7a3a, Harness.pixel(17 + 3 * 42, 94));
        assertEquals(0x505050, Harness.pixel(17 + 4 * 42, 94));
    }
}
