/*
 * Holds the commands of a screen's two soft keys and its sub-menus, turns key codes into chosen
 * commands and paints the bar. Key -6 picks the left side and -7 the right. keyPressed keeps only
 * that side's enabled commands, and choose either returns the single one or opens them as a menu.
 * While a menu is open, open, side and selected hold its state, and paint reads that state.
 */
package garmelix.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.entity.GameCanvas;
import garmelix.text.Strings;

/**
 * A screen's two soft keys, painted at the bottom: the left one holds the screen's commands, the
 * right one its menu. A key with one enabled command runs it, one with several opens them as a
 * menu. The last commands of the menu open the sub-menus, one each, in order.
 */
public final class SoftKeys {
    /**
     * paint puts the bar's top at the canvas height less this many pixels.
     */
    public static short height = 20;
    private Command2[][] sides = new Command2[2][];
    private Command2[][] subMenus;
    /**
     * The menu now shown, null when none; side is the key that opened it and selected the
     * highlighted row.
     */
    private Command2[] open = null;
    private byte side;
    private byte selected;

    public SoftKeys() {
        this(null, null, null);
    }

    /**
     * Each array holds command ids, labelled from the strings table; a null array gives an empty
     * side or no sub-menus.
     */
    public SoftKeys(byte[] commands, byte[] menuCommands, byte[][] subMenus) {
        this.sides[0] = toCommands(commands);
        this.sides[1] = toCommands(menuCommands);
        this.subMenus = new Command2[subMenus == null ? 0 : subMenus.length][];
        for (int i = 0; i < this.subMenus.length; ++i) {
            this.subMenus[i] = toCommands(subMenus[i]);
        }
    }

    private static Command2[] toCommands(byte[] ids) {
        Command2[] commands = new Command2[ids == null ? 0 : ids.length];
        for (int i = 0; i < commands.length; ++i) {
            commands[i] = new Command2(ids[i]);
        }
        return commands;
    }

    /**
     * Adds a command, a server-defined one, to the left (side 0) or right (side 1) soft key.
     */
    public void add(Command2 command, int side) {
        // The sub-menu openers are counted from the end of sides[1], so a command added to side 1
        // takes a place among them.
        Command2[] grown = new Command2[this.sides[side].length + 1];
        System.arraycopy(this.sides[side], 0, grown, 0, grown.length - 1);
        grown[grown.length - 1] = command;
        this.sides[side] = grown;
    }

    /**
     * Searches the left key, then the right key, then each sub-menu, comparing the low byte of
     * each id; the first match wins.
     */
    Command2 find(byte command) {
        for (int s = 0; s < 2 + this.subMenus.length; ++s) {
            Command2[] commands = s < 2 ? this.sides[s] : this.subMenus[s - 2];
            for (int i = 0; i < commands.length; ++i) {
                if ((byte) commands[i].id == command) {
                    return commands[i];
                }
            }
        }
        return null;
    }

    public void setLabel(short stringId, byte command) {
        Command2 found = find(command);
        if (found != null) {
            found.label = Strings.get(stringId, null);
        }
    }

    /**
     * Gives the command its own label back.
     */
    public void unbind(byte command) {
        setLabel((short) (300 + (command & 0xFF)), command);
    }

    public void setEnabled(byte command, boolean enabled) {
        Command2 found = find(command);
        if (found != null) {
            found.enabled = enabled;
        }
    }

    /**
     * Enables or disables all the commands of the left and of the right soft key.
     */
    public void setVisible(boolean left, boolean right) {
        // Sub-menu commands keep their own enabled flags.
        for (int s = 0; s < 2; ++s) {
            for (int i = 0; i < this.sides[s].length; ++i) {
                this.sides[s][i].enabled = s == 0 ? left : right;
            }
        }
    }

    /**
     * Counts first, then copies, so the result holds exactly the enabled commands in their order;
     * it may be empty.
     */
    private static Command2[] enabled(Command2[] commands) {
        int count = 0;
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i].enabled) {
                ++count;
            }
        }
        Command2[] shown = new Command2[count];
        for (int i = 0, j = 0; i < commands.length; ++i) {
            if (commands[i].enabled) {
                shown[j++] = commands[i];
            }
        }
        return shown;
    }

    public boolean isMenuOpen() {
        return this.open != null;
    }

    public void closeMenu() {
        this.open = null;
    }

    /**
     * Takes a soft key, or any key while a menu is open, and returns the command chosen, if any.
     */
    public Command2 keyPressed(int keyCode) {
        // Codes below -5, the soft keys among them, skip getGameAction and count as no game
        // action.
        int action = keyCode < -5 ? 0 : GameCanvas.instance.getGameAction(keyCode);
        if (this.open == null) {
            if (keyCode != -6 && keyCode != -7) {
                return null;
            }
            this.side = (byte) (keyCode == -6 ? 0 : 1);
            return choose(enabled(this.sides[this.side]));
        }
        // UP and DOWN move the highlight and stop at the ends without wrapping.
        if (action == Canvas.UP && this.selected > 0) {
            --this.selected;
        } else if (action == Canvas.DOWN && this.selected < this.open.length - 1) {
            ++this.selected;
        } else if (action == Canvas.FIRE || keyCode == (this.side == 0 ? -6 : -7)) {
            Command2 chosen = this.open[this.selected];
            this.open = null;
            // at is where the sub-menu openers begin in the right key's full list: five right
            // commands and two sub-menus give at = 3, so entry 3 opens sub-menu 0 and entry 4
            // sub-menu 1. The match is by identity.
            int at = this.sides[1].length - this.subMenus.length;
            for (int i = 0; i < this.subMenus.length; ++i) {
                if (this.side == 1 && this.sides[1][at + i] == chosen) {
                    return choose(enabled(this.subMenus[i]));
                }
            }
            return chosen;
        } else if (keyCode == -6 || keyCode == -7) {
            this.open = null;
        }
        return null;
    }

    /**
     * No enabled commands give null with no menu; several open a menu at its first row.
     */
    private Command2 choose(Command2[] commands) {
        if (commands.length == 1) {
            return commands[0];
        }
        if (commands.length > 1) {
            this.open = commands;
            this.selected = 0;
        }
        return null;
    }

    private String label(Command2[] commands) {
        commands = enabled(commands);
        // A side with no enabled command shows no label, one shows that command's label, several
        // show string 300.
        return commands.length == 0 ? "" : commands.length == 1 ? commands[0].label : Strings.get(300, null);
    }

    public void paint(Graphics g) {
        FontTools font = FontTools.getFont(BarrakUnits.itemFont);
        int width = GameCanvas.instance.getWidth();
        int top = GameCanvas.instance.getHeight() - height;
        // In MODE_VIEW, while values are edited, the bar takes another colour.
        g.setColor(BarrakUnits.softKeyMode == BarrakUnits.MODE_EDIT ? 0x303030 : 0x504000);
        g.fillRect(0, top, width, height);
        g.setColor(0xFFFFFF);
        font.drawString(g, label(this.sides[0]), 4, top + 2, 0);
        font.drawString(g, label(this.sides[1]), width - 4, top + 2, Graphics.TOP | Graphics.RIGHT);
        // the key thread may close the menu while this paints
        Command2[] open = this.open;
        if (open != null) {
            int line = font.getHeight() + 2;
            // The box sits just above the bar, one line of font height plus 2 per command and 4
            // pixels more, on the half of the screen of its key.
            int boxTop = top - line * open.length - 4;
            int x = this.side == 0 ? 0 : width / 2;
            g.setColor(0x202838);
            g.fillRect(x, boxTop, width / 2, top - boxTop);
            for (int i = 0; i < open.length; ++i) {
                g.setColor(i == this.selected ? 0xFFD040 : 0xFFFFFF);
                font.drawString(g, open[i].label, x + 4, boxTop + 2 + i * line, 0);
            }
        }
    }
}
