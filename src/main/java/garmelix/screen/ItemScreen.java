/*
 * An abstract screen that shows up to two lists of Building items, list 0 and list 1, either as
 * two centred horizontal rows or as one vertical column at the left or right edge. The selection
 * is the pair activeList and cursor plus a scroll offset for each list. Key handling, the touch
 * hit tests and the paint methods all read and repair this pair, and the paint methods pick a
 * first item when nothing is selected. In edit mode the arrow keys change the selected item's
 * value instead of moving. Helpers add up counts times per-level prices against army capacity, or
 * write the positive counts into a packet. Subclasses supply confirm.
 */
package garmelix.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.game.model.Building;
import garmelix.game.model.Player;
import garmelix.transport.Link;
import garmelix.transport.protocol.Packet;

public abstract class ItemScreen extends BarrakUnits {

    /**
     * A static request flag read by needsReload. While it is set, the next needsReload call clears
     * it and reports true, whatever list it is given.
     */
    public static boolean refreshPending = false;

    /**
     * Number of slots drawn per row or column. It bounds the drawing loop, the scroll window kept
     * by moveCursor and the spans used by the touch hit tests.
     */
    protected byte visibleCount;

    /**
     * Index of the first visible item for list 0 and list 1. moveCursor keeps the cursor inside
     * the window that starts here, and the touch tests add this offset to the tapped slot number.
     */
    byte[] scrollOffsets = new byte[2];

    /**
     * A value for each list, passed to Building.draw as the theme (with the low bit set for the
     * selected item) and to select. Its high byte minus one is the price level in totalValue, so
     * 0x0300 gives level 2.
     */
    protected short[] levels = new short[2];

    /**
     * Index of the selected item inside the active list, or -1 for no selection. The paint methods
     * switch to item 0 when this is negative.
     */
    protected byte cursor = -1;

    /**
     * The list that holds the cursor: 0, 1, or -1 for none.
     */
    protected byte activeList = -1;

    /**
     * While true, arrow keys change the selected item's value through adjustSelectedValue instead
     * of moving the cursor.
     */
    protected boolean editing = false;

    /**
     * Reports whether a screen type is one of a fixed set of seven codes; every other value gives
     * false.
     */
    public static final boolean isScreenType(short type) {
        switch (type) {
            case -5:
            case -2:
            case -1:
            case 4:
            case 8:
            case 32:
            case 64:
                return true;
            default:
                return false;
        }
    }

    /**
     * Counts the slots that fit on screen. A vertical column takes the height left after the
     * header, a 10 px gap, both arrows and the soft keys, at 44 px per slot. A horizontal row
     * takes the width minus 32 at 41 px per slot, so a 240 px wide canvas gives 208 / 41 = 5.
     */
    protected static byte computeVisibleCount(boolean rotated) {
        if (rotated) {
            return (byte) ((GameCanvas.instance.getHeight()
                    - FontTools.getImage(IMG_HEADER).getHeight() - 10
                    - FontTools.getImage(IMG_ARROW_UP).getHeight()
                    - FontTools.getImage(IMG_ARROW_DOWN).getHeight() - SoftKeys.height) / 44);
        } else {
            return (byte) ((GameCanvas.instance.getWidth() - 32) / 41);
        }
    }

    /**
     * A frame around the two rows, shown when visible.
     */
    protected static ItemList createPanel(boolean visible) {
        // The panel sits 6 px under the header, spans the full canvas width and is 92 px tall,
        // which covers the two 44 px rows paintTwoRows draws.
        ItemList panel = new ItemList((short) 0, (short) (FontTools.getImage(IMG_HEADER).getHeight() + 6),
                (short) GameCanvas.instance.getWidth(), (short) 92, true, false);
        panel.setVisible(visible);
        return panel;
    }

    ItemScreen(short screenType) {
        super();
        // The type is stored first because drawing, key handling and the hit tests all branch on
        // it.
        super.screenType = screenType;
        // Every type except -7 and -11 drops the shared building list, so list 1 reads as null
        // until it is filled again.
        if (screenType != -7 && screenType != -11) {
            GameCanvas.buildingList = null;
        }
    }

    /**
     * Draws visibleCount slots starting at startIndex. A row steps 42 px to the right; a column
     * steps 44 px down, or 36 px on type -5. The item at selectedIdx is drawn with theme bit 1
     * set, and -1 highlights nothing. Scroll arrows are then added when the window does not start
     * at 0 or does not reach the end of the list.
     */
    private void drawItemRow(final Graphics g, final Building[] items,
            final short theme, final byte startIndex, final short x,
            final short y, final short selectedIdx, boolean rotated,
            final boolean active) {
        if (g == null) {
            return;
        }
        short px = x;
        short py = y;

        byte itemIndex = startIndex;
        for (byte idx = 0; idx < visibleCount; idx++) {
            // Every type except -5 draws the slot background first, then the item if the slot
            // holds one.
            if (super.screenType != -5) {
                GameCanvas.drawRegion(g, FontTools.getImage(IMG_SLOT), 0, 0,
                        FontTools.getImage(IMG_SLOT).getWidth(),
                        FontTools.getImage(IMG_SLOT).getHeight(),
                        0, px, py,
                        0);
                // The startIndex check also skips every item when the window starts past the end
                // of a list that has shrunk.
                if (items != null && items.length > startIndex
                        && itemIndex < items.length
                        && items[itemIndex] != null) {
                    if (selectedIdx == itemIndex) {
                        items[itemIndex].draw(g, px, py,
                                (short) (theme | 1));
                    } else {
                        items[itemIndex].draw(g, px, py, theme);
                    }
                }
                // Empty-slot placeholders are drawn only in horizontal rows. The image is a strip
                // of 39 x 33 frames: frame 8 for a row flagged active, frame 7 otherwise.
                if (!rotated) {
                    if (items == null || itemIndex >= items.length
                            || items[itemIndex] == null) {
                        if (active) {
                            GameCanvas.drawRegion(g,
                                    FontTools.getImage(IMG_EMPTY),
                                    39 * 8, 0, 39, 33,
                                    0, px, py,
                                    0);
                        } else {
                            GameCanvas.drawRegion(g,
                                    FontTools.getImage(IMG_EMPTY),
                                    39 * 7, 0, 39, 33,
                                    0, px, py,
                                    0);
                        }
                    }
                }
            } else {
                // Type -5 gives each of the first ten slot positions its own placeholder frame. It
                // draws that frame one pixel to the right when the slot is empty, draws the item
                // over it, and marks the selected slot with Building.drawSelection.
                GameCanvas.drawRegion(g, FontTools.getImage(IMG_SLOT), 0,
                        0, FontTools.getImage(IMG_SLOT).getWidth(),
                        FontTools.getImage(IMG_SLOT).getHeight(),
                        0, px, py,
                        0);

                // placeholder frame shown in each empty slot
                int emptyFrame = -1;
                // Slots 1 to 4 share frame 4, and indexes from 10 up keep -1, so they get no
                // placeholder. For example, index 5 maps to frame 2, cut from x = 78.
                switch (itemIndex) {
                    case 0:
                        emptyFrame = 5;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        emptyFrame = 4;
                        break;
                    case 5:
                        emptyFrame = 2;
                        break;
                    case 6:
                        emptyFrame = 3;
                        break;
                    case 7:
                        emptyFrame = 1;
                        break;
                    case 8:
                        emptyFrame = 0;
                        break;
                    case 9:
                        emptyFrame = 6;
                        break;
                    default:
                        break;
                }
                if (emptyFrame >= 0 && emptyFrame <= 6
                        && (items == null || items.length <= itemIndex
                        || items[itemIndex] == null)) {
                    GameCanvas.drawRegion(g,
                            FontTools.getImage(IMG_EMPTY),
                            39 * emptyFrame, 0, 39, 33,
                            0, px + 1, py,
                            0);
                }
                if (items != null && items.length > startIndex
                        && itemIndex < items.length
                        && items[itemIndex] != null) {
                    if (selectedIdx == itemIndex) {
                        items[itemIndex].draw(g, px, py,
                                (short) (theme | 1));
                    } else {
                        items[itemIndex].draw(g, px, py, theme);
                    }
                }
                if (itemIndex == selectedIdx) {
                    Building.drawSelection(g, px, py);
                }
            }

            // itemIndex counts up from startIndex, so the slot at position idx shows item
            // startIndex + idx.
            itemIndex++;
            if (rotated) {
                if (super.screenType != -5) {
                    py += 44;
                } else {
                    py += 36;
                }
            } else {
                px += 42;
            }
        }

        // No arrows are drawn when the list itself is null. The up or left arrow appears once the
        // window has scrolled past item 0.
        if (items != null) {
            if (rotated) {
                if (startIndex > 0) {
                    GameCanvas.drawRegion(g,
                            FontTools.getImage(IMG_ARROW_UP),
                            0, 0,
                            FontTools.getImage(IMG_ARROW_UP).getWidth(),
                            FontTools.getImage(IMG_ARROW_UP).getHeight(),
                            0, x + 20, y - 3,
                            3);
                }
                if (startIndex + visibleCount < items.length
                        && super.screenType != -5) {
                    GameCanvas.drawRegion(g,
                            FontTools.getImage(IMG_ARROW_DOWN),
                            0, 0,
                            FontTools.getImage(IMG_ARROW_DOWN).getWidth(),
                            FontTools.getImage(IMG_ARROW_DOWN).getHeight(),
                            0, x + 20,
                            y + 44 * visibleCount + 3,
                            3);
                }
                // Type -5 always has ten slot positions, so its down arrow depends on that fixed
                // count rather than on the list length. With six visible slots from index 0 it
                // shows, because 6 < 10.
                if (super.screenType == -5 && startIndex + visibleCount < 10) {
                    GameCanvas.drawRegion(g,
                            FontTools.getImage(IMG_ARROW_DOWN),
                            0, 0,
                            FontTools.getImage(IMG_ARROW_DOWN).getWidth(),
                            FontTools.getImage(IMG_ARROW_DOWN).getHeight(),
                            0, x + 20,
                            y + 36 * visibleCount + 3,
                            3);
                }
            } else {
                // Row arrows sit 5 px left of the first slot and just past the last visible slot,
                // both 22 px below the row top.
                if (startIndex > 0) {
                    GameCanvas.drawRegion(g,
                            FontTools.getImage(IMG_SCROLL_LEFT),
                            0, 0,
                            FontTools.getImage(IMG_SCROLL_LEFT).getWidth(),
                            FontTools.getImage(IMG_SCROLL_LEFT).getHeight(),
                            0, x - 5, y + 22,
                            3);
                }
                if (startIndex + visibleCount < items.length) {
                    GameCanvas.drawRegion(g,
                            FontTools.getImage(IMG_SCROLL_RIGHT),
                            0, 0,
                            FontTools.getImage(IMG_SCROLL_RIGHT).getWidth(),
                            FontTools.getImage(IMG_SCROLL_RIGHT).getHeight(),
                            0,
                            x + 7 + visibleCount * 41, y + 22,
                            3);
                }
            }
        }
    }

    /**
     * Reads the selected item before and after the key, so the overlay is refilled only when the
     * selection changed or the overlay is already showing. In edit mode UP and DOWN step the value
     * by 1, and LEFT and RIGHT by 10. Otherwise, positive screen types move between lists with UP
     * and DOWN and along a list with LEFT and RIGHT. Other types move along the list with UP and
     * DOWN only.
     */
    protected void handleKey(final int key) {
        final Building were = getSelectedItem();
        final int action = GameCanvas.instance.getGameAction(key);

        if (editing) {
            switch (action) {
                case Canvas.UP:
                    adjustSelectedValue((short) 1);
                    break;
                case Canvas.LEFT:
                    adjustSelectedValue((short) -10);
                    break;
                case Canvas.RIGHT:
                    adjustSelectedValue((short) 10);
                    break;
                case Canvas.DOWN:
                    adjustSelectedValue((short) -1);
                    break;
                default:
            }
        } else {
            if (super.screenType > 0) {
                switch (action) {
                    case Canvas.UP:
                        moveSection(true);
                        break;
                    case Canvas.LEFT:
                        moveCursor(false);
                        break;
                    case Canvas.RIGHT:
                        moveCursor(true);
                        break;
                    case Canvas.DOWN:
                        moveSection(false);
                        break;
                    default:
                }
            } else {
                switch (action) {
                    case Canvas.UP:
                        moveCursor(false);
                        break;
                    case Canvas.DOWN:
                        moveCursor(true);
                        break;
                    default:
                }
            }
            // Soft keys are refreshed only after a move; edit steps leave them as
            // adjustSelectedValue set them.
            updateDisplay();
        }

        final Building is = getSelectedItem();

        // Type -5 skips both the selection refresh and the overlay.
        if (super.screenType != -5) {
        // The comparison is by reference, so a different item object at the same position still
        // counts as a change.
        if (were != is) {
            refreshSelection();
        }
        if ((were != is || overlay.isVisible()) && is != null) {
            is.select(overlay,
                    levels[activeList]);
        }
        }
    }

    /**
     * Switches to the previous list (UP) or the next list (DOWN) while keeping the cursor at the
     * same position inside the visible window. Example: list 0 scrolled to 2 with cursor 4 has
     * offset 2, so on list 1 scrolled to 0 the cursor becomes 2. It then drops to 1 if list 1
     * holds only two items.
     */
    private void moveSection(final boolean left) {
        // With no list active (both empty) there is no scroll to keep.
        final byte oldScroll = activeList < 0 ? 0 : scrollOffsets[activeList];
        final byte newActiveList = (byte) (left ? activeList - 1 : activeList
                + 1);
        final Building[] items;
        // A missing or empty target list leaves both activeList and cursor unchanged.
        if ((items = getItems(newActiveList)) == null || items.length == 0) {
            return;
        }

        activeList = newActiveList;
        cursor = (byte) (scrollOffsets[activeList] + (cursor - oldScroll));

        if (items != null && items.length <= cursor) {
            cursor = (byte) (items.length - 1);
        }
    }

    /**
     * Moves one step forward or back and ignores steps past either end; the scroll offset then
     * follows so the cursor stays inside the window. Example: with five visible slots, offset 0
     * and cursor 4, stepping forward gives cursor 5 and offset 5 - 5 + 1 = 1.
     */
    protected void moveCursor(final boolean up) {
        final Building[] items;
        if ((items = getItems(activeList)) == null) {
            return;
        }
        final byte newCursor = (byte) (up ? cursor + 1 : cursor - 1);
        if (newCursor < 0 || newCursor >= items.length) {
            return;
        }

        cursor = newCursor;

//        scroll up
        if (scrollOffsets[activeList] > cursor) {
            scrollOffsets[activeList] = cursor;
        }

//        scroll down
        if ((cursor - scrollOffsets[activeList]) >= visibleCount) {
            scrollOffsets[activeList] = (byte) (cursor - visibleCount + 1);
        }
    }

    /**
     * Here only index 1 yields a list, the shared GameCanvas.buildingList; index 0 and every other
     * index give null.
     */
    protected Building[] getItems(final byte index) {
        if (index == 1) {
            return GameCanvas.buildingList;
        } else {
            return null;
        }
    }

    public boolean handleCommand(final Command2 c) {
        // Dispatches on the low byte of the command id; ids not handled here go to the superclass.
        switch ((byte) c.id) {
            case 55:
                return confirm();
            // Writes each item's own count back through setCount. Reports false when list 0 is
            // missing or empty.
            case 78:
                Building[] is;
                if ((is = getItems((byte) 0)) == null || is.length == 0) {
                    return false;
                }
                for (byte i = 0; i < is.length; i++) {
                    if (is[i] != null) {
                        is[i].setCount(is[i].getCount());
                    }
                }
                return true;
            case 81:
                return toggleEditMode();
            case 84:
                return save();
            case 95:
                goBack();
                return true;
            case 102:
                Player.refreshAll();
                return true;
            default:
        }
        return super.handleCommand(c);
    }

    /**
     * Appends an int id followed by an int count for each item with a positive count, skipping
     * null and zero entries. Returns true once at least one pair was written; for example, counts
     * 0, 3, null, 2 write two pairs. A write error is logged and the loop goes on with the next
     * item.
     */
    protected static boolean addItemsToOrder(final Packet f,
            final Building[] is) {
        if (f == null) {
            return false;
        }
        if (is == null || is.length == 0) {
            return false;
        }

        boolean ok = false;
        for (short i = 0; i < is.length; i++) {
            if (is[i] != null && is[i].getCount() > 0) {
                try {
                    f.writeInt(is[i].getId());
                    f.writeInt(is[i].getCount());
                    ok = true;
                } catch (Exception e) {
                    Link.logMessage("addToOrderRequest" + e.toString());
                }
            }
        }
        return ok;
    }

    /**
     * Runs in this order: counts in both lists are zeroed, soft key 84 is disabled, edit mode is
     * left, then confirm runs unless the type is 16384. Any exception is logged and reported as
     * false.
     */
    protected boolean save() {
        try {
            resetItems(getItems((byte) 0));
            resetItems(getItems((byte) 1));
            softKeys.setEnabled((byte) 84, false);
            if (editing) {
                toggleEditMode();
            }
            if (super.screenType != 16384) {
                confirm();
            }
        } catch (Exception e) {
            Link.logMessage("sendSaveRequest" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Sets every positive count to 0; null or empty arrays are ignored.
     */
    private static void resetItems(final Building[] is) {
        if (is == null || is.length == 0) {
            return;
        }
        for (int i = 0; i < is.length; i++) {
            if (is[i] != null && is[i].getCount() > 0) {
                is[i].setCount(0);
            }
        }
    }

    /**
     * Hides the soft keys, then enables key 81 only when the cursor points at an actual item.
     */
    public void updateDisplay() {
        softKeys.setVisible(false, true);
        if (cursor >= 0 && activeList >= 0 && getSelectedItem() != null) {
            softKeys.setEnabled((byte) 81, true);
        }
    }

    protected abstract boolean confirm();

    /**
     * Returns true as soon as any item in list 0 or list 1 has a positive count.
     */
    protected final boolean hasAnyItems() {
        Building[] is;
        if ((is = getItems((byte) 0)) != null && is.length > 0) {
            for (short i = 0; i < is.length; i++) {
                if (is[i] != null && is[i].getCount() > 0) {
                    return true;
                }
            }
        }
        if ((is = getItems((byte) 1)) != null && is.length > 0) {
            for (short i = 0; i < is.length; i++) {
                if (is[i] != null && is[i].getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unless the screen is 0, sends a packet built from the screen code and two zeros; a send
     * failure is only logged and the local reset still runs. Next it leaves edit mode (except on
     * type -1) and closes the menu when the link is inactive. It then zeroes the army unit and
     * cell counts and resets the canvas and its current screen, returning true if it reaches the
     * end.
     */
    protected final boolean goToScreen(final short screen) {
        if (screen != 0) {
            try {
                final Packet f = new Packet(screen, (short) 0, (short) 0);
                Link.instance.sendCommand(f);
            } catch (Exception e) {
                Link.logMessage("goToPrevScreen" + e.toString());
            }
        }
        if (editing && super.screenType != -1) {
            toggleEditMode();
        }

        System.gc();

        if (GameCanvas.instance.isMenuOpen() && !Link.instance.isActive()) {
            GameCanvas.instance.setMenuOpen(false);
        }

        resetItems(Player.Army.getUnits((byte) -1));
        resetItems(Player.Army.getCells());

        GameCanvas.instance.reset();
        GameCanvas.instance.getCurrent().reset();

        return true;
    }

    /**
     * Returns null when the active list is missing or empty, or when the cursor is past its end.
     */
    protected final Building getSelectedItem() {
        final Building[] items;
        if ((items = getItems(activeList)) == null || items.length == 0) {
            return null;
        }
        if (items.length <= cursor) {
            return null;
        }
        return items[cursor];
    }

    /**
     * Leaving edit mode labels key 81 with text 7 and sets MODE_EDIT; entering it labels the key
     * 106 and sets MODE_VIEW. The flag flips only after the label and mode are set, so the branch
     * reads the old state.
     */
    protected boolean toggleEditMode() {
        if (editing) {
            softKeys.setLabel((short) 7, (byte) 81);
            BarrakUnits.softKeyMode = BarrakUnits.MODE_EDIT;
        } else {
            softKeys.setLabel((short) 106,
                    (byte) 81);
            BarrakUnits.softKeyMode = BarrakUnits.MODE_VIEW;
        }
        editing = !editing;
        return true;
    }

    /**
     * Does nothing outside edit mode or without a selection. Type 1, and type 4 on list 1, pass
     * false as the second flag of adjust; all others pass true. Any change enables save key 84.
     */
    protected boolean adjustSelectedValue(final short dx) {
        if (!editing) {
            return false;
        }
        final Building item;
        if ((item = getSelectedItem()) == null) {
            return false;
        }
        if (super.screenType == 1 || (super.screenType == 4 && activeList == 1)) {
            item.adjust(dx, false, true);
        } else {
            item.adjust(dx, true, true);
        }
        softKeys.setEnabled((byte) 84, true);
        return true;
    }

    /**
     * Reports only the screen type.
     */
    public String toString() {
        final StringBuffer b = new StringBuffer();
        b.append("screen type[").append(super.screenType).append("]\n");
        return b.toString();
    }

    /**
     * Hit test for paintTwoRows. The y position picks row 0, within the slot height below header +
     * 8, or row 1, 44 px lower. The x position must fall within the centred run of 42 px slots.
     * Example: width 240 and five slots give a left edge of (240 - 205 - 10 + 2) / 2 = 13. So x =
     * 100 maps to slot (100 - 13) / 42 = 2, and the cursor becomes that row's offset plus 2.
     */
    protected final boolean selectRowAt(final int x, final int y) {
        int st = -1;
        byte index = -1;
        if (y > FontTools.getImage(IMG_HEADER).getHeight() + 8
                && y < FontTools.getImage(IMG_HEADER).getHeight() + 8
                + FontTools.getImage(IMG_SLOT).getHeight()) {
            st = 0;
        } else if (y > FontTools.getImage(IMG_HEADER).getHeight() + 8 + 44
                && y < FontTools.getImage(IMG_HEADER).getHeight() + 8
                + FontTools.getImage(IMG_SLOT).getHeight() + 44) {
            st = 1;
        }

        if (st >= 0 && x > (GameCanvas.instance.getWidth() - 41
                * visibleCount - 2 * visibleCount + 2) / 2
                && x < (GameCanvas.instance.getWidth() - 41
                * visibleCount - 2 * visibleCount + 2) / 2 + 42
                * visibleCount) {
            index = (byte) ((x - (GameCanvas.instance.getWidth()
                    - 41 * visibleCount - 2 * visibleCount + 2) / 2) / 42);
        }

        // The row and slot become the selection without a check that an item is there. For a slot
        // past the end, getSelectedItem returns null and the overlay stays reset.
        if (index >= 0 && st >= 0) {
            activeList = (byte) st;
            cursor = (byte) (scrollOffsets[activeList] + index);
            updateDisplay();

            overlay.reset();
            final Building selected = getSelectedItem();
            if (selected != null) {
                selected.select(overlay, levels[activeList]);
            }
        }
        return index >= 0 && st >= 0;
    }

    /**
     * Hit test for the single column, starting at header + 10. Types other than -5 use a column
     * from x 16 to 56 with a 44 px pitch; type -5 uses a column 16 px from the right edge with a
     * 36 px pitch. Example: a 20 px header and y = 120 give slot (120 - 30) / 44 = 2. The hit
     * always adds list 0's offset and leaves activeList as it is.
     */
    protected final boolean selectItemAt(final int x, final int y) {
        byte index = -1;
        if (y < FontTools.getImage(IMG_HEADER).getHeight() + 10) {
            return false;
        } else if (super.screenType != -5) {
            if (y > FontTools.getImage(IMG_HEADER).getHeight() + 10
                    + visibleCount * 44) {
                return false;
            }

            if (x < 16 || x > 56) {
                return false;
            }

            index = (byte) ((y - (FontTools.getImage(IMG_HEADER).getHeight()
                    + 10)) / 44);
        }
        if (super.screenType == -5) {
            if (y > FontTools.getImage(IMG_HEADER).getHeight() + 10
                    + visibleCount * 36) {
                return false;
            }

            if (x < GameCanvas.instance.getWidth() - 16 - 40
                    || x > GameCanvas.instance.getWidth()
                    - 16) {
                return false;
            }

            index = (byte) ((y - (FontTools.getImage(IMG_HEADER).getHeight()
                    + 10)) / 36);
        }

        if (index >= 0) {
            cursor = (byte) (scrollOffsets[0] + index);
            updateDisplay();
            // Type -5 leaves the overlay untouched.
            if (super.screenType != -5) {
                overlay.reset();
                final Building selected = getSelectedItem();
                if (selected != null) {
                    selected.select(overlay, levels[activeList]);
                }
            }
        }
        return index >= 0;
    }

    /**
     * Before painting, a cursor that points at no item clears the selection and resets its list's
     * scroll. After the base content, an empty selection goes to item 0 of list 0, or of list 1
     * when list 0 is empty. Both rows are centred, row 0 at header + 8 and row 1 44 px lower. Row
     * 0 always passes the active flag, so its empty slots use a different placeholder frame.
     */
    protected final void paintTwoRows(final Graphics g) {
        if (g == null) {
            return;
        }
        if (activeList >= 0 && cursor >= 0) {
            final Building[] is = getItems(activeList);
            if (is == null || is.length <= cursor || is[cursor] == null) {
                if (activeList >= 0 && activeList < scrollOffsets.length) {
                    if (scrollOffsets[activeList] > 0) {
                        scrollOffsets[activeList] = 0;
                    }
                }
                cursor = -1;
                activeList = -1;
            }
        }

        super.paintContent(g);

        if (cursor < 0) {
            boolean changed = false;
            Building[] is;
            if ((is = getItems((byte) 0)) != null && is.length > 0) {
                activeList = 0;
                cursor = 0;
                changed = true;
            } else if ((is = getItems((byte) 1)) != null && is.length > 0) {
                activeList = 1;
                cursor = 0;
                changed = true;
            }
            if (changed) {
                updateDisplay();
            }
        }

        short py = (short) (FontTools.getImage(IMG_HEADER).getHeight() + 8);
        short px = (short) ((GameCanvas.instance.getWidth()
                - 41 * visibleCount - 2 * visibleCount + 2) / 2);

        if (activeList == 0) {
            drawItemRow(g, getItems((byte) 0),
                    levels[0],
                    scrollOffsets[0], px, py,
                    cursor, false, true);
        } else {
            drawItemRow(g, getItems((byte) 0),
                    levels[0],
                    scrollOffsets[0], px, py,
                    (short) -1, false, true);
        }

        py += 44;

        if (activeList == 1) {
            drawItemRow(g, GameCanvas.buildingList,
                    levels[1],
                    scrollOffsets[1], px, py,
                    cursor, false, false);
        } else {
            drawItemRow(g, GameCanvas.buildingList,
                    levels[1],
                    scrollOffsets[1], px, py, (short) -1,
                    false, false);
        }

        // When list 0 is active but its cursor points at nothing and list 1 starts with an item,
        // the selection jumps to list 1. The rows are already drawn, so the change shows on the
        // next paint.
        final Building[] items = getItems((byte) 0);
        if (activeList == 0
                && (items == null || items.length <= cursor || items[cursor] == null)
                && GameCanvas.buildingList != null && GameCanvas.buildingList.length > 0
                && GameCanvas.buildingList[0] != null) {
            activeList = 1;
            cursor = 0;
        }

        // The shadow is placed at the horizontal centre, 44 px below the top of the second row.
        GameCanvas.drawRegion(g, FontTools.getImage(IMG_SHADOW), 0,
                0, FontTools.getImage(IMG_SHADOW).getWidth(),
                FontTools.getImage(IMG_SHADOW).getHeight(),
                0,
                GameCanvas.instance.getWidth() / 2, py + 44,
                3);

        Building item;
        // A visible overlay is refilled from the current selection on every paint.
        if (overlay.isVisible()) {
            item = getSelectedItem();
            if (item != null) {
                item.select(overlay, levels[activeList]);
            }
        }
        if (overlay != null) {
            overlay.paint(g, (byte) 0);
        }
        softKeys.paint(g);
    }

    /**
     * Draws list 0 as one vertical column 16 px from the left edge, selecting item 0 when nothing
     * is selected; list 1 is not shown here.
     */
    protected final void paintListPanel(final Graphics g) {
        if (g == null) {
            return;
        }
        super.paintContent(g);

        if (cursor < 0) {
            boolean changed = false;
            Building[] is;
            if ((is = getItems((byte) 0)) != null && is.length > 0) {
                activeList = 0;
                cursor = 0;
                changed = true;
            }
            if (changed) {
                updateDisplay();
            }
        }

        final Building[] items = getItems((byte) 0);

        short y = (short) (FontTools.getImage(IMG_HEADER).getHeight() + 10);
        short x = 16;

        drawItemRow(g, items, levels[0],
                scrollOffsets[0], x, y, cursor, true, false);

        Building item;
        if (overlay.isVisible()) {
            item = getSelectedItem();
            if (item != null) {
                item.select(overlay, levels[activeList]);
            }
        }
        if (overlay != null) {
            overlay.paint(g, (byte) 0);
        }
        softKeys.paint(g);
    }

    /**
     * Uses the same column layout as paintListPanel but 16 px from the right edge, and paints the
     * overlay without refilling it from the selection.
     */
    protected final void paintSidePanel(final Graphics g) {
        if (g == null) {
            return;
        }
        super.paintContent(g);

        if (cursor < 0) {
            boolean changed = false;
            Building[] is;
            if ((is = getItems((byte) 0)) != null && is.length > 0) {
                activeList = 0;
                cursor = 0;
                changed = true;
            }
            if (changed) {
                updateDisplay();
            }
        }

        short y;
        short x;

        final Building[] items = getItems((byte) 0);

        y = (short) (FontTools.getImage(IMG_HEADER).getHeight() + 10);
        x = (short) (GameCanvas.instance.getWidth() - 16 - 40);

        drawItemRow(g, items, levels[0],
                scrollOffsets[0], x, y, cursor, true,
                false);

        if (overlay != null) {
            overlay.paint(g, (byte) 0);
        }
        softKeys.paint(g);
    }

    /**
     * Sums count times priceFor(level) over the list, taking the level as the high byte of
     * levels[which] minus one. Example: levels 0x0200 gives level 1, and counts of 3 at price 10
     * and 2 at price 5 total 40.
     */
    private int totalValue(final byte which) {
        final Building[] items;
        if ((items = getItems(which)) == null || items.length == 0) {
            return 0;
        }

        final byte level = (byte) ((levels[which] >> 8) - 1);

        int total = 0;
        for (byte i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getCount() > 0) {
                total += items[i].getCount() * items[i].priceFor(level);
            }
        }
        return total;
    }

    /**
     * Cuts the requested amount down to what the remaining army capacity can pay for at the
     * selected item's price; totalValue already includes the selected item's current count.
     * Example: capacity 100, total 40, price 25 and amount 5 need 125, more than the 60 left, so
     * the amount becomes 60 / 25 = 2. Returns 0 with no selection.
     */
    protected final short clampAmount(short amount, final byte which) {
        final Building building;
        if ((building = getSelectedItem()) == null) {
            return 0;
        }

        final int total = totalValue(which);
        final byte level = (byte) ((levels[which] >> 8) - 1);

        if ((Player.Army.getCapacity() - total)
                < (building.priceFor(level) * amount)) {
            amount = (short) ((Player.Army.getCapacity() - total)
                    / building.priceFor(level));
        }

        return amount;
    }

    /**
     * Gives the largest amount of the selected item the remaining capacity covers, by the same sum
     * as clampAmount. With capacity 100, total 40 and price 25 it gives 2.
     */
    protected final short maxAffordable(final byte which) {
        final Building building;
        if ((building = getSelectedItem()) == null) {
            return 0;
        }

        final int total = totalValue(which);
        final byte level = (byte) ((levels[which] >> 8) - 1);

        return (short) ((Player.Army.getCapacity() - total)
                / building.priceFor(level));
    }

    /**
     * Reports true when the pending flag was set (clearing it), when the list is null, or when any
     * entry is null or has a zero count. An empty array gives false.
     */
    protected static boolean needsReload(final Building[] items) {
        if (refreshPending) {
            refreshPending = false;
            return true;
        }
        if (items == null) {
            return true;
        }
        for (short i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return true;
            }
            if (items[i].getCount() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touch hooks do nothing at this level.
     */
    protected void onPointerPressed(final int x, final int y) {
    }

    protected void onPointerDragged(final int x, final int y) {
    }

    protected void onPointerReleased(final int x, final int y) {
    }
}
