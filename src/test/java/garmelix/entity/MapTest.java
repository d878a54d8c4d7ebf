/*
 * Loads the map scenario, waits until cell 4 is known, then checks the grid byte at 7,8 and the
 * painted colours of two tiles.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;


public class MapTest {
    static int colourAt(Image screen, int row, int column) {
        int[] rgb = new int[1];
        Level map = GameCanvas.instance.map;
        // Samples the pixel 12 past a tile's origin. The row offset goes to getRGB's x argument
        // and the column offset to its y, so here the row sets the horizontal position.
        screen.getRGB(rgb, 0, 1, map.rowOffset((byte) row) + 12, map.columnOffset((byte) column) + 12, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theMapFrameShowsTheGridsCells() throws Exception {
        Harness.start("map.txt");
        Harness.until(() -> GameCanvas.instance.map != null && GameCanvas.instance.map.hasCell((byte) 4), 20000);
        assertEquals((byte) 0x84, GameCanvas.instance.map.getGrid()[7][8]);
        Image screen = Image.createImage(GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
        GameCanvas.instance.paint(screen.getGraphics());
        // cell 4 (cell0.png) on its tile 7,8; the ground on 3,3
        assertEquals(0x8B5A2B, colourAt(screen, 7, 8));
        assertEquals(0x3C8C3C, colourAt(screen, 3, 3));
    }
}
