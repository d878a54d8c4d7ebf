package garmelix.entity;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;

/**
 * A unit on the map: its tile, its state (a walker in state 2 wanders) and whether it shows. It
 * shows once moveTo has placed it.
 */
public class Unit {
    private byte x;
    private byte y;
    byte state;
    private boolean active = false;

    public final byte getX() {
        return this.x;
    }

    public final byte getY() {
        return this.y;
    }

    public final byte getState() {
        return this.state;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void moveTo(byte x, byte y) {
        this.x = x;
        this.y = y;
        this.active = true;
    }

    /**
     * Draws the unit on its tile; x and y are the view's origin in pixels, tiles are 25 apart.
     */
    public void paint(Graphics g, int x, int y) {
        g.drawImage(FontTools.loadImage("unit.png"), this.x * 25 - x, this.y * 25 - y, Graphics.TOP | Graphics.LEFT);
    }
}
