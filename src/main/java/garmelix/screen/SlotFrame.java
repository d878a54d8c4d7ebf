package garmelix.screen;

import javax.microedition.lcdui.Graphics;

/**
 * The 41x42 frame of a badge slot, plain or selected.
 */
public final class SlotFrame {
    public static void draw(Graphics g, short x, short y) {
        g.setColor(0x808080);
        g.drawRect(x, y, 40, 41);
    }

    public static void drawSelected(Graphics g, short x, short y) {
        g.setColor(BarrakUnits.focusStyle);
        g.drawRect(x, y, 40, 41);
        g.drawRect(x + 1, y + 1, 38, 39);
    }
}
