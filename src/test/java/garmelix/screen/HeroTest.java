/*
 * Drives a HeroIncreaseScreen with key presses against the "heroes.txt" scenario, then checks its
 * row labels, highlight borders and dialogs, and the command line the harness logs. All tests
 * share one running canvas. Each test first calls fresh(), which closes the previous test's
 * screen. Closing sends that screen's points, and the scenario then opens a new screen, so no test
 * depends on the points another one placed. labels() and separators() read the screen's state as
 * one string and as a count of painted bands.
 */
package garmelix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.game.ui.Colors;

public class HeroTest {
    /**
     * The last test's screen, kept so fresh() can close it and then wait for a different instance.
     */
    private static HeroIncreaseScreen screen;

    /**
     * The rows of the canvas where the separator's colour shows, counted as bands.
     */
    private static int separators() {
        // Scans column 120 from y 0 to 319 and counts runs of matching rows, not rows: rows 50 to
        // 52 plus row 200 give 2.
        int bands = 0;
        boolean in = false;
        for (int y = 0; y < 320; ++y) {
            boolean here = Harness.pixel(120, y) == 0xa08040;
            // A band is counted only at its first matching row, where the previous row did not
            // match.
            bands += here && !in ? 1 : 0;
            in = here;
        }
        return bands;
    }

    @BeforeClass
    public static void start() throws Exception {
        // One scenario serves the whole class, so the server keeps reopening the screen for later
        // tests.
        Harness.start("heroes.txt");
    }

    /**
     * A screen with all 3 points in the pool: the last test's screen sends its points (the
     * scenario opens the screen anew on them).
     */
    private static void fresh() throws Exception {
        // Captured before any key, because closing the screen changes getCurrent() and the wait
        // below must tell the new screen from this one.
        HeroIncreaseScreen old = screen;
        // A dialog a test left open is dismissed first, so the following -7 reaches the screen
        // itself.
        if (GameCanvas.instance != null && GameCanvas.instance.isDialogShown()) {
            key(-7);
        }
        if (old != null && GameCanvas.instance.getCurrent() == old) {
            key(-7);
            // Closing with points left raises a dialog, and -5 accepts it so the screen still
            // sends and closes.
            if (GameCanvas.instance.isDialogShown()) {
                key(-5);
            }
        }
        // Identity with old matters: until the new screen arrives, getCurrent() may still return
        // the old one.
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof HeroIncreaseScreen && GameCanvas.instance.getCurrent() != old, 20000);
        screen = (HeroIncreaseScreen) GameCanvas.instance.getCurrent();
    }

    private static void key(int... codes) {
        for (int code : codes) {
            GameCanvas.instance.keyPressed(code);
        }
    }

    /**
     * The pool, then the "+n" of each unit row, then of each hero row.
     */
    private static String labels() {
        // Six fields in all: itemList item 1, costList items 2, 5 and 8, and unitList items 2 and
        // 5. A fresh screen reads "3|||||".
        String text = screen.itemList.getItem(1).getText();
        for (int i = 2; i < 9; i += 3) {
            text += "|" + screen.costList.getItem(i).getText();
        }
        for (int i = 2; i < 6; i += 3) {
            text += "|" + screen.unitList.getItem(i).getText();
        }
        return text;
    }

    @Test
    public void opensWithThePointsTheUnitsTheHeroesAndTheSeparators() throws Exception {
        fresh();
        assertEquals("3|||||", labels());
        assertEquals(2, separators());
    }

    @Test
    public void upAndDownMoveTheHighlightedRowAndWrap() throws Exception {
        fresh();
        key(-2);
        // One step down lands on costList item 3, so rows are 3 items apart, and only the
        // highlighted row has a border.
        assertEquals(BarrakUnits.normalStyle, screen.costList.getItem(3).borderColor);
        assertEquals(Colors.NONE, screen.costList.getItem(0).borderColor);
        // From item 3, two more steps reach 6 and then wrap to 0; up from 0 then wraps to 6.
        key(-2, -2);
        assertEquals(BarrakUnits.normalStyle, screen.costList.getItem(0).borderColor);
        key(-1);
        assertEquals(BarrakUnits.normalStyle, screen.costList.getItem(6).borderColor);
        assertEquals(Colors.NONE, screen.costList.getItem(0).borderColor);
    }

    @Test
    public void aPointPlacedAddsItsStagesRequirementsToTheHeroRows() throws Exception {
        fresh();
        // -6 enters edit mode, shown by editStyle, and -1 places one point, taking the pool from 3
        // to 2.
        key(-6, -1);
        assertEquals(BarrakUnits.editStyle, screen.costList.getItem(0).borderColor);
        assertEquals("2|+1|||+2|", labels());
        key(-6, -2, -6, -1, -1);
        assertEquals("0|+1|+2||+4|+6", labels());
        // With the pool at 0, a further -1 raises the dialog and leaves every label unchanged.
        key(-1);
        assertEquals("Attention", GameCanvas.instance.dialogTitle);
        assertEquals("No points left", GameCanvas.instance.dialogText);
        assertEquals("0|+1|+2||+4|+6", labels());
    }

    @Test
    public void aPointTakenBackDropsTheHeroRowsButNotPastThePoolOrZero() throws Exception {
        fresh();
        key(-6, -2);
        assertEquals("Attention", GameCanvas.instance.dialogTitle);
        assertEquals("No point to take back", GameCanvas.instance.dialogText);
        // The first row's label reads a single space here rather than an empty string.
        key(-7, -1, -2);
        assertEquals("3| ||||", labels());
        key(-1, -6, -2, -6, -2);
        assertEquals("2|+1|||+2|", labels());
        assertNull(GameCanvas.instance.dialogTitle);
    }

    @Test
    public void allPointsPlacedAreSentAndTheScreenCloses() throws Exception {
        fresh();
        // Log size taken first, so await matches only lines logged after these keys.
        int from = Harness.log.size();
        // Keys place 2 points on the first row and 1 on the second. The pool is then empty, so -7
        // closes the screen with no dialog.
        key(-6, -1, -1, -6, -2, -6, -1, -7);
        assertNull(GameCanvas.instance.getCurrent());
        Harness.await("recv cmd=53 reply=0 len=13 payload=03 00 65 00 02 00 66 00 01 00 67 00 00", from, 5000);
    }

    @Test
    public void pointsLeftAreSentOnlyOnceTheDialogIsAccepted() throws Exception {
        fresh();
        int from = Harness.log.size();
        key(-6, -1, -7);
        assertEquals("Attention!", GameCanvas.instance.dialogTitle);
        assertEquals("Not all points are placed", GameCanvas.instance.dialogText);
        // The dialog keeps the screen current, and nothing is sent until -5 accepts.
        assertEquals(screen, GameCanvas.instance.getCurrent());
        key(-5);
        assertNull(GameCanvas.instance.getCurrent());
        Harness.await("recv cmd=53 reply=0 len=13 payload=03 00 65 00 01 00 66 00 00 00 67 00 00", from, 5000);
    }
}
