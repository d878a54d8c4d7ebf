package garmelix.entity;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.game.model.Building;
import garmelix.game.model.Player;
import garmelix.text.Strings;
import garmelix.ui.BaseListener;

/**
 * The one Canvas of the game. It paints the current screen, a dialog over it, and the wait
 * state while a reply from the server is awaited.
 */
public class GameCanvas extends Canvas {
    public static GameCanvas instance = null;
    /**
     * The goods the server sent for the screen that shows them.
     */
    public static Building[] buildingList = null;
    private BaseScreen current = null;
    private BaseScreen previous = null;
    /**
     * Notification lines over the canvas, each shown for 4 s from its time: as many as the chat
     * hands on at once.
     */
    private String[] lines = new String[5];
    private long[] lineTimes = new long[5];
    /**
     * Paints again when a line's time is up, so that it goes and a queued line takes its place.
     */
    private Timer lineTimer = new Timer();
    private short mode = 0;
    private short previousMode = 0;
    private boolean blocked = false;
    private boolean busy = false;
    private short progress = 0;
    public String dialogTitle = null;
    public String dialogText;
    private String dialogQuestion;
    private BaseListener dialogListener;
    /**
     * The map, shown while no screen is open; null until the map frame arrives.
     */
    public Level map = null;

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
    }

    /**
     * A dialog over the current screen. With a listener, fire or the left soft key runs its
     * action and the right soft key closes it; without one, any of these keys closes it.
     */
    public static void showDialog(String title, String text, String question, BaseListener listener) {
        GameCanvas canvas = instance;
        canvas.dialogTitle = title == null ? "" : title;
        canvas.dialogText = text == null ? "" : text;
        canvas.dialogQuestion = question;
        canvas.dialogListener = listener;
        if (listener != null) {
            listener.onShow();
        }
        refresh();
    }

    public static void showMessage(String title, String text) {
        showDialog(title, text, "", null);
    }

    public static void refresh() {
        if (instance != null) {
            instance.repaint();
        }
    }

    public static void setProgress(short percent) {
        instance.progress = percent;
        refresh();
    }

    public final boolean isDialogShown() {
        return this.dialogTitle != null;
    }

    public final BaseScreen getCurrent() {
        return this.current;
    }

    /**
     * Shows the screen; with keepPrevious, closing it returns to the screen shown before.
     */
    public final void show(BaseScreen screen, boolean keepPrevious) {
        this.previous = keepPrevious ? this.current : null;
        this.previousMode = this.mode;
        this.mode = screen == null ? 0 : screen.screenType;
        this.current = screen;
        refresh();
    }

    public final void closeScreen() {
        show(this.previous, false);
    }

    /**
     * Drops the goods the server sent.
     */
    public final void reset() {
        buildingList = null;
        refresh();
    }

    public final boolean isMenuOpen() {
        return this.current != null && this.current.isMenuOpen();
    }

    public final void setMenuOpen(boolean open) {
        if (!open && this.current != null) {
            this.current.closeMenu();
        }
    }

    /**
     * A free notification line, -1 while all show.
     */
    public final byte freeLine() {
        for (byte i = 0; i < this.lines.length; ++i) {
            if (this.lines[i] == null || System.currentTimeMillis() - this.lineTimes[i] > 4000L) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A line "name: text"; a queued line comes whole as text with no name, a blank one as null.
     */
    public final void addLine(String name, String text) {
        byte free = freeLine();
        if (free >= 0 && text != null) {
            this.lines[free] = name == null ? text : name + ": " + text;
            this.lineTimes[free] = System.currentTimeMillis();
            refresh();
            this.lineTimer.schedule(new TimerTask() {
                public void run() {
                    refresh();
                }
            }, 4001L);
        }
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
        g.drawRegion(image, x, y, width, height, transform, toX, toY, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public final short getMode() {
        return this.mode;
    }

    public final short getPreviousMode() {
        return this.previousMode;
    }

    /**
     * barrier holds the user's keys until unblock; busy shows the wait state.
     */
    public final void block(boolean barrier, boolean busy) {
        this.blocked = barrier;
        this.busy = busy;
        this.progress = 0;
        refresh();
    }

    public final void unblock(boolean busy) {
        this.blocked = false;
        if (busy) {
            this.busy = false;
        }
        refresh();
    }

    public final boolean isBlocked() {
        return this.blocked;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
        refresh();
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (this.current != null) {
            this.current.paint(g);
        }
        if (getCurrent() == null && this.map != null) {
            this.map.paint(g);
        }
        if (this.busy) {
            // the share of the awaited reply received so far
            g.setColor(0x808080);
            g.drawRect(20, getHeight() - 12, getWidth() - 40, 6);
            g.fillRect(20, getHeight() - 12, (getWidth() - 40) * this.progress / 100, 6);
        }
        for (int i = 0, y = 0; i < this.lines.length; ++i) {
            if (this.lines[i] != null && System.currentTimeMillis() - this.lineTimes[i] <= 4000L) {
                g.setColor(0x204020);
                g.fillRect(0, y, getWidth(), Font.getDefaultFont().getHeight());
                g.setColor(0xFFFFFF);
                g.setFont(Font.getDefaultFont());
                g.drawString(this.lines[i], 2, y, Graphics.TOP | Graphics.LEFT);
                y += Font.getDefaultFont().getHeight();
            }
        }
        if (this.dialogTitle != null) {
            paintDialog(g);
        }
    }

    private void paintDialog(Graphics g) {
        Font font = Font.getDefaultFont();
        int line = font.getHeight() + 2;
        // The text wraps at spaces inside the box, which grows to hold its rows and rises to stay
        // on the screen.
        ItemList text = new ItemList((short) 12, (short) 0, (short) (getWidth() - 24), (short) getHeight(), false, true, true);
        text.addText(this.dialogText, 0xFFFFFF, false, 0);
        int height = line * 4 + text.cursorY;
        int top = Math.max(0, Math.min(getHeight() / 3, getHeight() - height));
        g.setFont(font);
        g.setColor(0x203040);
        g.fillRect(8, top, getWidth() - 16, height);
        g.setColor(0xFFFFFF);
        g.drawRect(8, top, getWidth() - 17, height - 1);
        g.drawString(this.dialogTitle, getWidth() / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
        g.translate(0, top + 2 + line);
        text.paint(g, (byte) 0);
        g.translate(0, -top - 2 - line);
        g.setFont(font);
        if (this.dialogQuestion != null) {
            g.drawString(this.dialogQuestion, getWidth() / 2, top + 2 + line + text.cursorY, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.dialogListener != null) {
            g.drawString(Strings.get(215, null), 12, top + height - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(Strings.get(34, null), getWidth() - 12, top + height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    protected void pointerPressed(int x, int y) {
        if (this.current != null) {
            this.current.pointer(0, x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (this.current != null) {
            this.current.pointer(1, x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        if (this.current != null) {
            this.current.pointer(2, x, y);
        }
    }

    /**
     * On the map the arrows move the army a tile, onto tiles the map does not block; other keys
     * go to the map.
     */
    private void moveArmy(int keyCode) {
        byte x = Player.Army.getMapX();
        byte y = Player.Army.getMapY();
        if (keyCode == -1 || keyCode == -2) {
            y = (byte) (y + (keyCode == -1 ? -1 : 1));
        } else if (keyCode == -3 || keyCode == -4) {
            x = (byte) (x + (keyCode == -3 ? -1 : 1));
        } else {
            this.map.keyPressed(keyCode);
            return;
        }
        if (!this.map.isBlocked(x, y)) {
            Player.Army.setMapPosition(x, y);
        }
    }

    public void keyPressed(int keyCode) {
        if (this.dialogTitle != null) {
            if (keyCode == -5 || keyCode == -6 || keyCode == -7) {
                BaseListener listener = this.dialogListener;
                this.dialogTitle = null;
                this.dialogListener = null;
                if (listener != null && keyCode != -7) {
                    listener.onAction();
                }
            }
        } else if (!this.blocked && this.current != null) {
            this.current.keyPressed(keyCode);
        } else if (!this.blocked && this.map != null && Player.Army != null) {
            moveArmy(keyCode);
        }
        refresh();
    }
}
