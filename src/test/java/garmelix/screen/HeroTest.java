package garmelix.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import garmelix.screen.HeroIncreaseScreen;

public class HeroTest {
    /**
     * The rows of the canvas where the separator's colour shows, counted as bands.
     */
    private static int separators() {
        int bands = 0;
        boolean in = false;
        for (int y = 0; y < 320; ++y) {
            boolean here = Harness.pixel(120, y) == 0xa08040;
            bands += here && !in ? 1 : 0;
            in = here;
        }
        return bands;
    }

    @Test
    public void opensWithThePointsTheUnitsTheHeroesAndTheSeparators() throws Exception {
        Harness.start("heroes.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof HeroIncreaseScreen, 20000);
        assertEquals(2, separators());
    }
}
