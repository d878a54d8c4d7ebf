package garmelix.entity;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the GameCanvas shows over the map. Its type is the canvas's mode while it shows.
 */
public abstract class BaseScreen {
    /**
     * The colour of plain list text.
     */
    public static int defaultFont = 0xFFFFFF;

    public short screenType = 0;

    public abstract void paint(Graphics g);

    public void keyPressed(int keyCode) {
    }
}
