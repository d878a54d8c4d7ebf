/*
 * Builds the content of a scrollable box for the canvas and its screens. addText splits a text
 * into rows at "\n"; a two-character "\b" row becomes a badge 44 pixels tall, and any other row,
 * wrapped at spaces when wrap is set, goes to addRow. addRow cuts the row at "\f" marks into label
 * items at cursorY, then moves cursorY down one row. paint clips to the box and shifts items and
 * nested lists by scrollOffset, which scrollUp and scrollDown change one row at a time.
 */
package garmelix.entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.screen.ClipBadge;
import garmelix.screen.LabelItem;
import garmelix.screen.TextLabel;

/**
 * Items in a box: texts added row by row at cursorY, images, and nested lists placed relative to
 * this list. In a text, "\fN" starts a new item in the column at N tenths of the width, "\n"
 * starts a new row, and a row "\bN" is a badge of kind N. With wrap set, long rows wrap at spaces.
 */
public class ItemList {
    /**
     * The y of the next row, so also the height of everything added; the dialog in GameCanvas
     * reads it to size its box, and scrollDown compares it with the box height.
     */
    public short cursorY = 0;
    /**
     * How far the items are moved down in the box; scrolling down makes it negative.
     */
    public int scrollOffset = 0;
    private short x;
    private short y;
    private short width;
    private short height;
    private boolean framed;
    private boolean centered;
    private boolean wrap;
    private boolean visible = true;
    private Vector items = new Vector();
    private Vector lists = new Vector();

    public ItemList(short x, short y, short width, short height, boolean framed, boolean centered) {
        this(x, y, width, height, framed, centered, false);
    }

    public ItemList(short x, short y, short width, short height, boolean framed, boolean centered, boolean wrap) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.framed = framed;
        this.centered = centered;
        this.wrap = wrap;
    }

    public void addText(String text, int style, boolean focusable, int id) {
        addText(text, style, (byte) 0, focusable, id);
    }

    /**
     * Adds the text's rows; each of its items takes the style with a frame borderWidth wide.
     */
    public void addText(String text, int style, byte borderWidth, boolean focusable, int id) {
        FontTools font = FontTools.getFont(0);
        int start = 0;
        // start may equal the length, so a text ending in "\n" adds a trailing empty row and an
        // empty text adds one empty row: "a\n" gives "a" at start 0, then "" at start 2.
        for (int end; start <= text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String row = text.substring(start, end);
            if (row.length() == 2 && row.charAt(0) == '\b') {
                // The badge kind is the digit minus '0', and x is (width - 41) / 2, e.g. 39 for a
                // width of 119.
                this.items.addElement(new ClipBadge((short) (row.charAt(1) - '0'), (short) ((this.width - 41) / 2), this.cursorY));
                this.cursorY += 44;
                continue;
            }
            // Rows holding "\f" never wrap, and a row needs a space after its first character to
            // be cut; a first word wider than the box stays whole and overflows.
            while (this.wrap && row.indexOf('\f') < 0 && font.stringWidth(row) > this.width && row.indexOf(' ') > 0) {
                int cut = row.lastIndexOf(' ');
                // Steps back to earlier spaces until the head fits. With 10-pixel characters and
                // width 50, "aa bb cc" (80) cuts at index 5, adding "aa bb" and leaving "cc".
                while (font.stringWidth(row.substring(0, cut)) > this.width && row.lastIndexOf(' ', cut - 1) > 0) {
                    cut = row.lastIndexOf(' ', cut - 1);
                }
                addRow(row.substring(0, cut), style, borderWidth, focusable, id, font);
                row = row.substring(cut + 1);
            }
            addRow(row, style, borderWidth, focusable, id, font);
        }
    }

    private void addRow(String row, int style, byte borderWidth, boolean focusable, int id, FontTools font) {
        int column = 0;
        int from = 0;
        do {
            // Every "\f" must be followed by a digit, read as the next part's column; the first
            // part is column 0. "Gold\f612" gives "Gold", then "12" at column 6.
            int next = row.indexOf('\f', from);
            String part = row.substring(from, next < 0 ? row.length() : next);
            // A part that is just "\0" becomes an empty label.
            LabelItem item = new LabelItem(part.equals("\0") ? "" : part, style, font, (short) 0, this.cursorY, id);
            // With width 100, column 6 gives 60.
            item.width = (short) (this.width * column / 10);
            if (this.centered) {
                item.x = (short) (this.width / 2);
                item.anchor = Graphics.TOP | Graphics.HCENTER;
            }
            item.focusable = focusable;
            if (borderWidth > 0) {
                item.borderWidth = borderWidth;
            }
            this.items.addElement(item);
            if (next < 0) {
                break;
            }
            column = row.charAt(next + 1) - '0';
            from = next + 2;
        } while (true);
        // cursorY moves once per row, so all parts of a row share one y.
        this.cursorY += font.getHeight() + 2;
    }

    /**
     * An image from the image folder, cut to the crop where one is given.
     */
    public void addImage(String path, short x, short y, byte cropX, byte cropY, byte cropWidth, byte cropHeight, byte anchor) {
        this.items.addElement(new TextLabel(path, x, y, cropX, cropY, cropWidth, cropHeight, anchor));
    }

    public void addList(ItemList list) {
        this.lists.addElement(list);
    }

    public ListItem getItem(int index) {
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        return (ListItem) this.items.elementAt(index);
    }

    public short getWidth() {
        return this.width;
    }

    public boolean isSelectable(int index) {
        return getItem(index) != null;
    }

    /**
     * Whether the item is there and wholly inside the box as scrolled now.
     */
    public boolean isValidIndex(int index) {
        ListItem item = getItem(index);
        // With height 100, an item at y 90 and 14 tall ends at 104 and fails; after one scrollDown
        // of 14 it spans 76 to 90 and passes.
        return item != null && item.y + this.scrollOffset >= 0 && item.y + this.scrollOffset + item.getHeight() <= this.height;
    }

    /**
     * The first focusable text from index on in the colour, or -1.
     */
    public int nextIndex(int index, int color) {
        // A negative start is clamped to 0, so nextIndex(-1, c) searches from the first item.
        for (int i = Math.max(index, 0); i < this.items.size(); ++i) {
            if (getItem(i) instanceof LabelItem && ((LabelItem) getItem(i)).focusable && ((LabelItem) getItem(i)).color == color) {
                return i;
            }
        }
        return -1;
    }

    public int previousIndex(int index, int color) {
        // A start past the end is clamped to the last item.
        for (int i = Math.min(index, this.items.size() - 1); i >= 0; --i) {
            if (getItem(i) instanceof LabelItem && ((LabelItem) getItem(i)).focusable && ((LabelItem) getItem(i)).color == color) {
                return i;
            }
        }
        return -1;
    }

    public void scrollDown() {
        // Scrolls only while the content's bottom lies below the box, by one small-font row plus
        // 2, the height addRow gives a row.
        if (this.cursorY + this.scrollOffset > this.height) {
            this.scrollOffset -= FontTools.getFont(0).getHeight() + 2;
        }
    }

    public void scrollUp() {
        // Stops once the top of the content is back at the top of the box.
        if (this.scrollOffset < 0) {
            this.scrollOffset += FontTools.getFont(0).getHeight() + 2;
        }
    }

    public void clear() {
        this.items.removeAllElements();
        this.lists.removeAllElements();
        // Resetting scrollOffset with cursorY keeps an emptied list from staying scrolled past its
        // content.
        this.cursorY = 0;
        this.scrollOffset = 0;
    }

    public void reset() {
        clear();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The id of the framed item, -1 when none is.
     */
    public int selectedValue() {
        for (int i = 0; i < this.items.size(); ++i) {
            // Returns the id of the first item whose border colour is set, so with several framed
            // items the earliest wins.
            if (getItem(i).borderColor != garmelix.game.ui.Colors.NONE) {
                return getItem(i).getId();
            }
        }
        return -1;
    }

    public void paint(Graphics g, byte anchor) {
        if (this.visible) {
            paint(g, this.x, this.y, anchor);
        }
    }

    private void paint(Graphics g, int left, int top, byte anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so a nested list is also cut to its parent's
        // box.
        g.clipRect(left, top, this.width, this.height);
        for (int i = 0; i < this.items.size(); ++i) {
            // Items get the negated origin, pushed up by scrollOffset, so their own coordinates
            // stay relative to the box.
            getItem(i).draw(g, (short) -left, (short) (-top - this.scrollOffset), anchor);
        }
        for (int i = 0; i < this.lists.size(); ++i) {
            ItemList list = (ItemList) this.lists.elementAt(i);
            // A nested list's place is relative to this box and moves with its scroll, but it
            // scrolls its own items by its own scrollOffset.
            list.paint(g, left + list.x, top + this.scrollOffset + list.y, anchor);
        }
        // The saved clip is restored before the frame so the caller's later drawing is not cut to
        // this box.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.framed) {
            g.setColor(0x808080);
            g.drawRect(left, top, this.width - 1, this.height - 1);
        }
    }
}
