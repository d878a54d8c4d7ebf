package garmelix.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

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
        Harness.until(() -> GameCanvas.instance.map.getGrid()[6][1] == (byte) 0x80, 5000);
        paintOn(800);
        // sent to 3,5, it wanders in a new area around it and back
        Harness.until(() -> at(3, 5), 10000);
        paintUntil(false);
        assertTrue(Math.abs(this.walker.getX() - 3) <= 1 && Math.abs(this.walker.getY() - 5) <= 1);
        paintUntil(true);
        // a walker whose search fails leaves the other free to search and wander
        Link.instance.sendCommand(new Packet(Commands.codes[4]));
        Harness.until(() -> GameCanvas.instance.map.units.size() == 2, 5000);
        Thread painter = new Thread(() -> {
            for (int i = 0; i < 2000; ++i) GameCanvas.instance.map.paint(this.g);
        });
        painter.start();
        painter.join(30000);
        assertFalse(painter.isAlive());
    }
}
