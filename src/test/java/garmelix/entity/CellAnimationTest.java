package garmelix.entity;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;


public class CellAnimationTest {
    @Test
    public void theAnimationPlaysItsFramesOnTheCellThenPutsTheCellBack() throws Exception {
        Harness.start("map.txt");
        Harness.until(() -> GameCanvas.instance.map != null && GameCanvas.instance.map.hasCell((byte) 2), 20000);
        byte[][] grid = GameCanvas.instance.map.getGrid();
        // while it plays, the grid holds no cell index on 6,3 and the animation draws cell 2
        Harness.until(() -> grid[6][3] == (byte) 0x80, 10000);
        Image screen = Image.createImage(GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
        String seen = "";
        do {
            GameCanvas.instance.paint(screen.getGraphics());
            String sprite = Integer.toHexString(MapTest.colourAt(screen, 6, 3)) + " ";
            seen = seen.endsWith(sprite) ? seen : seen + sprite;
        } while (grid[6][3] != (byte) 0x82);
        // sprite 1, sprite 2, then the cell from the grid in the last frame's sprite 0
        assertTrue(seen, seen.endsWith("e0c020 d03020 8b5a2b "));
    }
}
