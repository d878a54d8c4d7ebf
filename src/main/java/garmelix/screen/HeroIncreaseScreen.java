/*
 * Lets the player spend a limited pool of hero points across the army's unit rows and sends the
 * result to the server. The constructor builds one scrolling ItemList that holds a points header,
 * a cost list with one row per army unit and a second list with one row per hero. Each row takes
 * three list items: name, count and a label for the added value. Navigation keys move a
 * highlighted row until command 81 switches to edit mode, where UP spends a point and DOWN refunds
 * one. Command 55 either asks for confirmation while points remain or calls sendSelection and
 * closes the screen.
 */
package garmelix.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.game.model.Player;
import garmelix.entity.BaseScreen;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.text.Strings;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public final class HeroIncreaseScreen extends BarrakUnits {

    /**
     * Outer list that contains the header text, both separators and the two nested lists. Its item
     * 1 is the label rewritten with the remaining points.
     */
    ItemList itemList;
    ItemList costList, unitList;

    /**
     * Optional per-row requirement tables indexed like costValues. While it is null, spending
     * points changes only the cost rows and never the hero rows.
     */
    public Stage[] stages = null;

    /**
     * Column 0 holds the hero's cost, used as the key matched against requirement ids. Column 1
     * holds the running total added by those requirements.
     */
    private short[][] unitCounts;
    private String[][] unitCountTexts;

    private boolean selecting;
    /**
     * maxHeroPoints keeps the starting amount so refunds can never raise the pool above it.
     */
    private byte heroPoints, maxHeroPoints;
    private String heroPointsText;

    /**
     * Column 0 is the unit's cost and column 1 is the number of points placed on that row;
     * sendSelection sends both columns.
     */
    private short[][] costValues;
    private String[][] costValueTexts;

    /**
     * Index of the first item of the highlighted row in costList. Navigation steps by 3, so it
     * stays a multiple of 3 (0, 3, 6, ...).
     */
    private byte selectedRow = 0;

    public HeroIncreaseScreen(byte heroPoints) {
        this.heroPoints = heroPoints;
        this.maxHeroPoints = this.heroPoints;
        this.heroPointsText = String.valueOf(this.heroPoints);

        this.itemList = new ItemList((short) 16, (byte) FontTools.getFont(headerFont).getHeight(), (short)(GameCanvas.instance.getWidth() - 32), (short)(GameCanvas.instance.getHeight()
                - FontTools.getFont(headerFont).getHeight() - SoftKeys.height), false, false);
        this.itemList.cursorY = 10;
        // Added as the first text, so the value after the format codes becomes itemList item 1,
        // which handleKey rewrites.
        this.itemList.addText(Strings.get(134, null) + ":    \f4" + this.heroPointsText,
                BaseScreen.textColor, false, -1);

        this.itemList.addImage("separator.png",
                (short) (this.itemList.getWidth() / 2),
                (short) (this.itemList.cursorY + (FontTools.getFont(captionFont).getHeight() << 2)),
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 3);
        // Moves the cursor five caption lines down, past the separator, which sits four lines
        // below the old cursor.
        this.itemList.cursorY += FontTools.getFont(captionFont).getHeight() * 5;
        // The nested list is placed at the current cursor of the outer list with a fixed height of
        // 55.
        this.costList = new ItemList((short) 2, (byte) this.itemList.cursorY, (short)(GameCanvas.instance.getWidth() - 32), (short) 55, false, false);
        this.itemList.addList(this.costList);
        this.costList.cursorY = 2;
        this.costValues = new short[Player.Army.units.length][2];
        this.costValueTexts = new String[Player.Army.units.length][2];
        for (byte i = 0; i < Player.Army.units.length; i++) {
            // Each addText produces three items: the name, the current count and a trailing empty
            // label that later shows "+n".
            this.costList.addText(Player.Army.units[i].name + "\f4" + Player.Army.units[i].count + "\f7\0",
                    BaseScreen.textColor, (byte) 2, false, -1);
            this.costValues[i][0] = (short) Player.Army.units[i].cost;
            this.costValueTexts[i][0] = String.valueOf(this.costValues[i][0]);
        }
        // each row holds three items: name, count and the added value
        for (byte i = 0; i < Player.Army.units.length * 3; i++) {
            if (i % 3 != 0 && this.costList.getItem(i) != null) {
                if (i % 3 == 1) {
                    this.costList.getItem(i).width = (short)(((GameCanvas.instance.getWidth() - 32) * 60) / 100);
                } else if (i % 3 == 2) {
                    this.costList.getItem(i).width = (short)(((GameCanvas.instance.getWidth() - 32) * 80) / 100);
                }
            }
        }

        // Advances the outer cursor past the cost list's filled height so the next separator lands
        // below it.
        this.itemList.cursorY += this.costList.cursorY + 2;

        this.unitCounts = new short[Player.Army.heroes.length][2];
        this.unitCountTexts = new String[Player.Army.heroes.length][2];

        this.itemList.addImage("separator.png",
                (short) (this.itemList.getWidth() / 2),
                (short) (this.itemList.cursorY + (FontTools.getFont(captionFont).getHeight() << 1)),
                (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 3);
        this.itemList.cursorY += FontTools.getFont(captionFont).getHeight() * 5;
        this.itemList.addText(Strings.get(104, null) + ":", BaseScreen.textColor, false, -1);
        this.unitList = new ItemList((short) 0, this.itemList.cursorY, (short)(GameCanvas.instance.getWidth() - 32), (short) 100, false, false);
        this.unitList.cursorY = 2;
        this.itemList.addList(this.unitList);
        for (byte i = 0; i < Player.Army.heroes.length; i++) {
            this.unitList.addText(Player.Army.heroes[i].name + "\f4" + Player.Army.heroes[i].count
                    + "\f7\0", BaseScreen.textColor, (byte) 2, false, -1);
            // This column 0 value is what requirement ids are compared against in handleKey.
            this.unitCounts[i][0] = (short) Player.Army.heroes[i].cost;
            this.unitCountTexts[i][0] = String.valueOf(this.unitCounts[i][0]);
        }
        for (byte i = 0; i < Player.Army.heroes.length * 3; i++) {
            if (i % 3 != 0 && this.unitList.getItem(i) != null) {
                if (i % 3 == 1) {
                    this.unitList.getItem(i).width = (short)(((GameCanvas.instance.getWidth() - 32) * 60) / 100);
                } else if (i % 3 == 2) {
                    this.unitList.getItem(i).width = (short)(((GameCanvas.instance.getWidth() - 32) * 80) / 100);
                }
            }
        }
        // Starts in navigation mode with row 0 drawn in the normal style.
        this.selecting = false;
        this.costList.getItem(0).setStyle(BarrakUnits.normalStyle, 2);
        // Registers command 81 (toggle edit mode) and command 55 (finish); 55 is then relabelled
        // with string 148.
        this.softKeys = new SoftKeys(new byte[] { 81 }, new byte[] { 55 }, null);
        this.title = Strings.get(144, null);
        this.softKeys.setLabel((short) 148, (byte) 55);
    }

    public final void onShow() {
    }

    /**
     * Outside edit mode, UP and DOWN move between rows and wrap. With 4 units, DOWN on row start 9
     * goes to 0, and UP on 0 goes to (4-1)*3 = 9. In edit mode, UP spends and DOWN refunds one
     * point on the highlighted row.
     */
    protected final void handleKey(int keyCode) {
        if (!this.selecting) {
            if (GameCanvas.instance.getGameAction(keyCode) == Canvas.DOWN) {
                if (this.selectedRow < (this.costValues.length - 1) * 3) {
                    this.selectRow((byte) (this.selectedRow + 3));
                } else {
                    this.selectRow((byte) 0);
                }
            } else if (GameCanvas.instance.getGameAction(keyCode) == Canvas.UP) {
                if (this.selectedRow > 0) {
                    this.selectRow((byte) (this.selectedRow - 3));
                } else {
                    this.selectRow((byte) ((this.costValues.length - 1) * 3));
                }
            }
        } else {
            if (GameCanvas.instance.getGameAction(keyCode) == Canvas.UP) {
                // Example: with 3 points left on row start 3, UP leaves 2 points, sets
                // costValues[1][1] to 1 and shows "+1" in costList item 5. At 0 points a message
                // is shown instead.
                if (this.heroPoints > 0) {
                    this.heroPoints--;
                    this.heroPointsText = String.valueOf(this.heroPoints);
                    this.costValues[this.selectedRow / 3][1]++;
                    this.costValueTexts[this.selectedRow / 3][1] = String.valueOf(this.costValues[this.selectedRow / 3][1]);
                    ((LabelItem) this.itemList.getItem(1)).text = this.heroPointsText;
                    ((LabelItem) this.costList.getItem((byte) (2 + this.selectedRow))).text = "+" + this.costValueTexts[this.selectedRow / 3][1];

                    // A null stages table or an out-of-range row ends the handling here, after the
                    // point has already been spent.
                    if (this.stages == null) {
                        return;
                    }
                    int[][] reqInfo = null;
                    if (this.selectedRow / 3 >= 0 && this.selectedRow / 3 < this.stages.length) {
                        reqInfo = this.stages[this.selectedRow / 3].requirements;
                    }
                    if (reqInfo != null) {
                        // For each requirement pair {id, amount}, only the first hero whose column
                        // 0 equals id receives the amount. Its added-value label at index 2 + u*3
                        // shows the new total.
                        for (byte s = 0; s < reqInfo.length; s++) {
                            for (byte u = 0; u < this.unitCounts.length; u++) {
                                if (this.unitCounts[u][0] == reqInfo[s][0]) {
                                    this.unitCounts[u][1] += reqInfo[s][1];
                                    this.unitCountTexts[u][1] = String.valueOf(this.unitCounts[u][1]);
                                    ((LabelItem) this.unitList.getItem((byte) (2 + u * 3))).text = "+" + this.unitCountTexts[u][1];
                                    break;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    GameCanvas.showMessage(Strings.get(135, null), Strings.get(136, null));
                }
            } else if (GameCanvas.instance.getGameAction(keyCode) == Canvas.DOWN) {
                // A refund is refused when the pool is already full. It is also skipped silently
                // when this row has no points placed on it.
                if (this.heroPoints + 1 > this.maxHeroPoints) {
                    GameCanvas.showMessage(Strings.get(135, null), Strings.get(137, null));
                } else if (this.costValues[this.selectedRow / 3][1] != 0) {
                    this.heroPoints++;
                    this.heroPointsText = String.valueOf(this.heroPoints);
                    this.costValues[this.selectedRow / 3][1]--;
                    this.costValueTexts[this.selectedRow / 3][1] = String.valueOf(this.costValues[this.selectedRow / 3][1]);
                    ((LabelItem) this.itemList.getItem(1)).text = this.heroPointsText;
                    ((LabelItem) this.costList.getItem((byte) (2 + this.selectedRow))).text = this.costValues[this.selectedRow / 3][1] != 0 ? "+" + this.costValueTexts[this.selectedRow / 3][1] : " ";

                    if (this.stages == null) {
                        return;
                    }
                    int[][] reqInfo = null;
                    if (this.selectedRow / 3 >= 0 && this.selectedRow / 3 < this.stages.length) {
                        reqInfo = this.stages[this.selectedRow / 3].requirements;
                    }
                    if (reqInfo != null) {
                        for (byte s = 0; s < reqInfo.length; s++) {
                            for (byte u = 0; u < this.unitCounts.length; u++) {
                                if (this.unitCounts[u][0] == reqInfo[s][0]) {
                                    // Reverses the additions made by UP using the same first-match
                                    // rule, so hero totals follow the points placed on each row.
                                    this.unitCounts[u][1] -= reqInfo[s][1];
                                    this.unitCountTexts[u][1] = String.valueOf(this.unitCounts[u][1]);
                                    ((LabelItem) this.unitList.getItem((byte) (2 + u * 3))).text = this.unitCounts[u][1] != 0 ? "+" + this.unitCountTexts[u][1] : "";
                                    break;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * The move is ignored if the target row cannot be selected. Otherwise the old row is
     * deactivated before the new one takes the current style, so only one row is highlighted.
     */
    private void selectRow(byte row) {
        if (!this.costList.isSelectable(row)) {
            return;
        }
        this.costList.getItem(this.selectedRow).deactivate();
        this.selectedRow = row;
        this.costList.getItem(this.selectedRow).setStyle(BarrakUnits.currentStyle, 2);
    }

    public final boolean handleCommand(Command2 command) {
        switch ((byte) command.id) {
            case 81:
                // The shared style in BarrakUnits flips along with the mode, so the highlighted
                // row shows edit or normal styling.
                if (this.selecting) {
                    BarrakUnits.currentStyle = BarrakUnits.normalStyle;
                } else {
                    BarrakUnits.currentStyle = BarrakUnits.editStyle;
                }
                this.selecting = !this.selecting;
                this.costList.getItem(this.selectedRow).setStyle(BarrakUnits.currentStyle, 2);
                return true;
            case 55:
                // Unspent points trigger a confirmation dialog through ConfirmListener instead of
                // sending. With none left, the selection is sent, the busy state is cleared, the
                // screen closes and the shared style is reset for later screens.
                if (this.heroPoints != 0) {
                    GameCanvas.showDialog(Strings.get(135, null) + "!", Strings.get(145, null), Strings.get(41, null) + "?", new ConfirmListener(this));
                } else {
                    this.sendSelection();
                    GameCanvas.instance.setBusy(false);
                    GameCanvas.instance.closeScreen();
                    BarrakUnits.currentStyle = BarrakUnits.normalStyle;
                }
                return true;
            default:
                return super.handleCommand(command);
        }
    }

    public final void onExit() {
    }

    /**
     * Any exception during drawing is logged and the frame is dropped, so a paint failure does not
     * escape to the canvas.
     */
    public final void paint(Graphics graphics) {
        try {
            super.paint(graphics);
            this.itemList.paint(graphics, (byte) 0);
            this.softKeys.paint(graphics);
        } catch (Exception exception) {
            Link.logMessage("HeroIncrease " + exception.getMessage());
        }
    }

    /**
     * Payload: one byte with the unit-row count, then for each row its cost and its added points
     * as two shorts.
     */
    void sendSelection() {
        Packet pkt = new Packet(Commands.codes[53], (short) (4 * this.costValues.length), (short) 0);
        try {
            pkt.writeByte((byte) this.costValues.length);
            for (byte i = 0; i < this.costValues.length; i++) {
                pkt.writeShort(this.costValues[i][0]);
                pkt.writeShort(this.costValues[i][1]);
            }
        } catch (Exception e) {
            Link.logMessage("sendSelection" + e.toString());
        }
        Link.instance.sendCommand(pkt);
    }

    /**
     * Pointer input is ignored; this screen reacts only to keys and soft-key commands.
     */
    protected final void onPointerPressed(int i, int j) {
    }

    protected final void onPointerReleased(int i, int j) {
    }

    protected final void onPointerDragged(int i, int j) {
    }
}
