package garmelix.game.model;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.entity.BaseScreen;
import garmelix.text.Strings;

/**
 * An item of a screen's lists: an army unit or cell, a good for sale, a unit for hire. count is
 * the amount in its slot; limit is the most it may be raised to, 0 for no limit; prices are by
 * price level.
 */
public class Building {
    public int id;
    public String name = "";
    public int count;
    public int limit;
    public int cost;
    public int[] prices = new int[0];
    public byte level;
    public boolean complete = true;

    public int getId() {
        return this.id;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public byte getLevel() {
        return this.level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public boolean matches(Building other) {
        return other != null && other.id == this.id;
    }

    /**
     * The price at a price level; a level below 0 is the first, one past the last is the last.
     */
    public int priceFor(byte level) {
        if (this.prices.length == 0) {
            return 0;
        }
        return this.prices[Math.min(Math.max(level, 0), this.prices.length - 1)];
    }

    /**
     * Changes the count by delta, never below 0 and, when bounded, never past the limit.
     */
    public void adjust(short delta, boolean bounded, boolean refresh) {
        this.count = Math.max(this.count + delta, 0);
        if (bounded && this.limit > 0 && this.count > this.limit) {
            this.count = this.limit;
        }
        if (refresh) {
            GameCanvas.refresh();
        }
    }

    /**
     * The item in its slot; bit 0 of theme draws it highlighted, the high byte less one is the
     * price level shown.
     */
    public void draw(Graphics g, short x, short y, short theme) {
        drawIcon(g, x, y, this.name.length() > 0 ? this.name.substring(0, 1) : "");
        drawMarker(g, x, y, this.level);
        if (this.count > 0) {
            drawCount(g, x, y, String.valueOf(this.count));
        }
        drawValue(g, x, y, String.valueOf(priceFor((byte) ((theme >> 8) - 1))));
        if ((theme & 1) != 0) {
            drawSelection(g, x, y);
        }
    }

    /**
     * Fills the overlay with the item's name, count and price at the level.
     */
    public void select(ItemList overlay, short level) {
        overlay.clear();
        overlay.addText(this.name, BaseScreen.textColor, false, this.id);
        overlay.addText(Strings.get(411, new String[]{String.valueOf(this.count)}), BaseScreen.textColor, false, -1);
        overlay.addText(Strings.get(412, new String[]{String.valueOf(priceFor((byte) ((level >> 8) - 1)))}), BaseScreen.textColor, false, -1);
    }

    public static void drawIcon(Graphics g, short x, short y, String text) {
        g.drawImage(FontTools.loadImage("icon.png"), x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        FontTools.getFont(0).drawString(g, text, x + 20, y + 8, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawBadge(Graphics g, short x, short y, String text) {
        g.setColor(0xC03030);
        g.fillArc(x + 26, y + 2, 13, 13, 0, 360);
        g.setColor(0xFFFFFF);
        FontTools.getFont(0).drawString(g, text, x + 32, y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawMarker(Graphics g, short x, short y, byte level) {
        g.setColor(0xFFD040);
        for (int i = 0; i < level; ++i) {
            g.fillRect(x + 3 + i * 5, y + 2, 3, 3);
        }
    }

    public static void drawCount(Graphics g, short x, short y, String text) {
        g.setColor(0xFFFFFF);
        FontTools.getFont(0).drawString(g, text, x + 38, y + 20, Graphics.TOP | Graphics.RIGHT);
    }

    public static void drawValue(Graphics g, short x, short y, String text) {
        g.setColor(0xFFD040);
        FontTools.getFont(0).drawString(g, text, x + 3, y + 20, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSelection(Graphics g, short x, short y) {
        g.setColor(0xFFD040);
        g.drawRect(x, y, 39, 40);
        g.drawRect(x + 1, y + 1, 37, 38);
    }
}
