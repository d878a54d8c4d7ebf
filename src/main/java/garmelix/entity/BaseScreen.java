package garmelix.entity;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;

/**
 * A screen the GameCanvas shows over the map. Its type is the canvas's mode while it shows.
 */
public abstract class BaseScreen {
    /**
     * The colours of plain text and of the names in a chat.
     */
    public static int textColor = 0xFFFFFF;
    public static int nameColor = 0x80C0FF;
    public static FontTools menuFont = FontTools.getFont(1);
    /**
     * The title a screen may show instead of its own.
     */
    public static String headline = "";

    public short screenType = 0;

    public abstract void paint(Graphics g);

    public void keyPressed(int keyCode) {
    }

    /**
     * A pointer press (0), drag (1) or release (2) at x, y.
     */
    public void pointer(int event, int x, int y) {
    }

    public void reset() {
    }

    public boolean isMenuOpen() {
        return false;
    }

    public void closeMenu() {
    }
}
