package garmelix.game.model;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;

/**
 * A cell: on the map a tile with its sprite and frame; in the army a group of units.
 */
public class Cell extends Building {
    /**
     * The cost of one unit of the group.
     */
    public int getCost() {
        return this.cost;
    }

    // the map side: the tile and what is drawn on it
    private byte row;
    private byte column;
    private byte sprite;
    private byte frame;

    public byte getRow() {
        return this.row;
    }

    public byte getColumn() {
        return this.column;
    }

    public void setPosition(byte row, byte column) {
        this.row = row;
        this.column = column;
    }

    public void setSprite(byte sprite) {
        this.sprite = sprite;
    }

    public void setFrame(byte frame) {
        this.frame = frame;
    }

    /**
     * On the map, which passes theme -126, draws the tile: frame number frame of the strip
     * /garmelix/img/cell{sprite}.png, frames of 25x53 side by side, its top left at x, y. In a
     * list it draws as any item.
     */
    public void draw(Graphics g, short x, short y, short theme) {
        if (theme != -126) {
            super.draw(g, x, y, theme);
            return;
        }
        g.drawRegion(FontTools.loadImage("cell" + this.sprite + ".png"), this.frame * 25, 0, 25, 53, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
