package garmelix.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;


public class WalkerTest {
    Unit walker;
    Graphics g;

    boolean at(int x, int y) {
        return this.walker.getX() == x && this.walker.getY() == y;
    }

    void paintOn(int times) {
        for (int i = 0; i < times; ++i) {
            GameCanvas.instance.map.paint(this.g);
            assertFalse(at(6, 1));
        }
    }

    void paintUntil(boolean on35) {
        for (int i = 0; at(3, 5) != on35; ++i) {
            assertTrue(i < 20000);
            GameCanvas.instance.map.paint(this.g);
        }
    }

    @Test
    public void wandersWaitsAndGoesWhereItIsSent() throws Exception {
        Harness.start("walker.txt");
        Harness.until(() -> GameCanvas.instance.map != null && GameCanvas.instance.map.units.size() > 0, 20000);
        this.walker = (Unit) GameCanvas.instance.map.units.elementAt(0);
        this.g = Image.createImage(176, 220).getGraphics();
        // its one free neighbour 6,1 holds the army
        paintOn(800);
        // the dialog's request brings a map with the army on 5,1 and 6,1 blocked
        GameCanvas.instance.keyPressed(-5);
        GameCanvas.instance.keyPressed(-5);
        Harness.until(() -> Level.getGrid(GameCanvas.instance.map)[6][1] == (byte) 0x80, 5000);
        paintOn(800);
        // sent to 3,5, it wanders in a new area around it and back
        Harness.until(() -> at(3, 5), 10000);
        paintUntil(false);
        assertTrue(Math.abs(this.walker.getX() - 3) <= 1 && Math.abs(this.walker.getY() - 5) <= 1);
        paintUntil(true);
    }
}
