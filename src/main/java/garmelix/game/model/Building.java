package garmelix.game.model;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a screen's lists: an army unit or cell, a good for sale, a unit for hire.
 */
public class Building {
    public int id;
    public String name = "";
    public int count;

    public void draw(Graphics g, short x, short y, short theme) {
    }
}
