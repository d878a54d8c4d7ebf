package garmelix.entity;

import javax.microedition.lcdui.Graphics;

import garmelix.game.ui.Colors;

/**
 * An item of an ItemList, placed at x, y in the list. A style puts a frame around it.
 */
public abstract class ListItem {
    public short x;
    public short y;
    public byte anchor;
    /**
     * For a text, the room left of it: where its column starts.
     */
    public short width;
    public int id = -1;
    public int borderColor = Colors.NONE;
    public byte borderWidth;

    /**
     * Draws the item at x - offsetX, y - offsetY; a non-zero anchorOverride replaces its anchor.
     */
    public abstract void draw(Graphics graphics, short offsetX, short offsetY, byte anchorOverride);

    public abstract short getHeight();

    public abstract short getWidth();

    public void setStyle(int color, int width) {
        this.borderColor = color;
        this.borderWidth = (byte) width;
    }

    public void deactivate() {
        this.borderColor = Colors.NONE;
    }

    public String getText() {
        return null;
    }

    public int getId() {
        return this.id;
    }
}
