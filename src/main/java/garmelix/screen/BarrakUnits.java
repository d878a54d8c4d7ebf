package garmelix.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.FontTools;
import garmelix.entity.BaseScreen;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.game.model.Building;
import garmelix.game.model.Cell;
import garmelix.game.model.Unit;

/**
 * The base of the game's screens: a header with the title and subtitle, the soft keys, a text
 * list and the overlay that shows the selected item's details.
 */
public abstract class BarrakUnits extends BaseScreen {
    public static final int IMG_HEADER = FontTools.findImage("header.png");
    public static final int IMG_SLOT = FontTools.findImage("slot.png");
    public static final int IMG_EMPTY = FontTools.findImage("empty.png");
    public static final int IMG_ARROW_UP = FontTools.findImage("arrow_up.png");
    public static final int IMG_ARROW_DOWN = FontTools.findImage("arrow_down.png");
    public static final int IMG_SCROLL_LEFT = FontTools.findImage("scroll_left.png");
    public static final int IMG_SCROLL_RIGHT = FontTools.findImage("scroll_right.png");
    public static final int IMG_SHADOW = FontTools.findImage("shadow.png");
    public static final int headerFont = 1;
    public static final int captionFont = 0;
    public static final int itemFont = 0;
    /**
     * Row styles: the frame colours of a row that is browsed, edited or focused. currentStyle is
     * the one a selected row takes now.
     */
    public static final int normalStyle = 0xC0C0C0;
    public static final int editStyle = 0xFF8000;
    public static final int focusStyle = 0xFFD040;
    public static int currentStyle = normalStyle;
    public static final byte MODE_EDIT = 0;
    public static final byte MODE_VIEW = 1;
    /**
     * MODE_VIEW while a screen's values are being edited: the soft-key bar shows it.
     */
    public static byte softKeyMode = MODE_EDIT;

    protected String title = "";
    protected String subtitle = null;
    public SoftKeys softKeys;
    public ItemList textList;
    protected ItemList overlay;
    protected ItemList panel;

    /**
     * The overlay's box; it starts shown when visible is set.
     */
    protected void setBounds(short x, short y, short width, short height, boolean visible) {
        this.overlay = new ItemList(x, y, width, height, false, false, true);
        this.overlay.setVisible(visible);
    }

    protected void createTextList(short x, short y, short width, short height, boolean wrap) {
        this.textList = new ItemList(x, y, width, height, false, false, wrap);
    }

    public void refreshScreen() {
        GameCanvas.refresh();
    }

    public String getTitle() {
        return this.title;
    }

    public void paint(Graphics g) {
        paintContent(g);
    }

    /**
     * The header, one line as tall as its font: its image, the title, centred or, with a subtitle
     * (or the screen's own title where getTitle shows another), at the left and that at the right.
     */
    public void paintContent(Graphics g) {
        Image header = FontTools.getImage(IMG_HEADER);
        int width = GameCanvas.instance.getWidth();
        g.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.panel != null) {
            this.panel.paint(g, (byte) 0);
        }
        String caption = this.subtitle != null ? this.subtitle : getTitle() != this.title ? this.title : null;
        g.setColor(0xFFFFFF);
        FontTools.getFont(headerFont).drawString(g, getTitle(), caption == null ? width / 2 : 8, 0, Graphics.TOP | (caption == null ? Graphics.HCENTER : Graphics.LEFT));
        if (caption != null) {
            g.setColor(0xC0C0C0);
            FontTools.getFont(captionFont).drawString(g, caption, width - 8, header.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * The selection changed: the overlay's details are dropped.
     */
    protected void refreshSelection() {
        this.overlay.reset();
    }

    public void updateDisplay() {
        GameCanvas.refresh();
    }

    public boolean handleCommand(Command2 command) {
        switch ((byte) command.id) {
            case 52:
            case 55:
            case 95:
                goBack();
                return true;
            default:
                return false;
        }
    }

    public boolean isMenuOpen() {
        return this.softKeys != null && this.softKeys.isMenuOpen();
    }

    public void closeMenu() {
        if (this.softKeys != null) {
            this.softKeys.closeMenu();
        }
    }

    public void goBack() {
        GameCanvas.instance.closeScreen();
    }

    /**
     * Soft keys, and any key while their menu is open, go to the soft keys; the others to
     * handleKey.
     */
    public void keyPressed(int keyCode) {
        if (this.softKeys != null && (keyCode == -6 || keyCode == -7 || this.softKeys.isMenuOpen())) {
            Command2 chosen = this.softKeys.keyPressed(keyCode);
            if (chosen != null) {
                handleCommand(chosen);
            }
        } else {
            handleKey(keyCode);
        }
    }

    protected void handleKey(int keyCode) {
    }

    public void pointer(int event, int x, int y) {
        if (event == 0) {
            onPointerPressed(x, y);
        } else if (event == 1) {
            onPointerDragged(x, y);
        } else {
            onPointerReleased(x, y);
        }
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    /**
     * Centres the texts one under another from y, the selected one on a bar.
     */
    public static void drawList(Graphics g, short y, String[] items, byte selected, byte anchor, int color, FontTools font) {
        int width = GameCanvas.instance.getWidth();
        int line = font.getHeight() + 4;
        for (int i = 0; i < items.length; ++i) {
            if (i == selected) {
                g.setColor(0x404860);
                g.fillRect(8, y + i * line, width - 16, line);
            }
            g.setColor(color);
            font.drawString(g, items[i], width / 2, y + i * line + line / 2, anchor);
        }
    }

    public static Building[] toBuildings(Cell[] cells) {
        return copy(cells);
    }

    public static Building[] fromUnits(Unit[] units) {
        return copy(units);
    }

    private static Building[] copy(Building[] items) {
        if (items == null) {
            return null;
        }
        Building[] buildings = new Building[items.length];
        System.arraycopy(items, 0, buildings, 0, items.length);
        return buildings;
    }

    /**
     * A unit's figure, a hero's in its own image, framed when selected.
     */
    public static void drawUnit(Graphics g, short x, short y, boolean hero, boolean selected) {
        g.drawImage(FontTools.loadImage(hero ? "hero.png" : "unit.png"), x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
        if (selected) {
            g.setColor(focusStyle);
            g.drawRect(x + 2, y + 2, 36, 37);
        }
    }
}
