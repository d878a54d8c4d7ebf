package garmelix.entity;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.Main2;
import garmelix.game.model.Cell;
import garmelix.game.model.Player;
import garmelix.screen.ChoiceScreen;
import garmelix.screen.Command2;
import garmelix.text.Strings;
import garmelix.transport.Link;

/**
 * The map: a grid of tiles 25 pixels apart, grid[row][column] for the tile at x = row,
 * y = column. The low 7 bits of a grid byte index a cell (0 for none), the top bit blocks the
 * tile. The map frame fills it; its thread repaints it while no screen is open, and each paint
 * moves its animations and walkers on.
 */
public final class Level extends BaseScreen implements Runnable {
    private byte[][] grid = new byte[0][0];
    private Cell[] cells = new Cell[128];
    private Vector animations = new Vector();
    Vector units = new Vector();
    // the view's origin in pixels
    private int viewX;
    private int viewY;

    public Level() {
        new Thread(this).start();
    }

    boolean hasCell(byte index) {
        return index > 0 && this.cells[index] != null;
    }

    byte[][] getGrid() {
        return this.grid;
    }

    short rowOffset(byte row) {
        return (short) (row * 25 - this.viewX);
    }

    short columnOffset(byte column) {
        return (short) (column * 25 - this.viewY);
    }

    Cell getCell(byte index) {
        return hasCell(index) ? this.cells[index] : null;
    }

    /**
     * Tiles off the map and tiles with the top bit set cannot be walked.
     */
    public boolean isBlocked(byte x, byte y) {
        return x < 0 || y < 0 || x >= this.grid.length || y >= this.grid[x].length || (this.grid[x][y] & 0x80) != 0;
    }

    /**
     * A new grid drops the cells and animations of the old one; the walkers stay.
     */
    public synchronized void setGrid(byte[][] grid) {
        this.grid = grid;
        this.cells = new Cell[128];
        for (int i = 0; i < this.animations.size(); ++i) {
            ((Animation) this.animations.elementAt(i)).reset();
        }
        this.animations.removeAllElements();
    }

    public synchronized void setCell(byte index, byte row, byte column, byte sprite, byte frame) {
        Cell cell = new Cell();
        cell.setPosition(row, column);
        cell.setSprite(sprite);
        cell.setFrame(frame);
        this.cells[index & 0x7F] = cell;
    }

    public synchronized void clearUnits() {
        this.units.removeAllElements();
    }

    public synchronized void addWalker(byte x, byte y, byte radius, byte state) {
        PathWalker walker = new PathWalker(radius);
        walker.moveTo(x, y);
        walker.state = state;
        this.units.addElement(walker);
    }

    public synchronized void setTarget(byte walker, byte x, byte y) {
        ((PathWalker) this.units.elementAt(walker)).setTarget(x, y);
    }

    public synchronized void animate(byte cellIndex, byte[] frames) {
        this.animations.addElement(new FrameAnimation(this, frames, cellIndex));
    }

    public synchronized void paint(Graphics g) {
        int width = GameCanvas.instance.getWidth();
        int height = GameCanvas.instance.getHeight();
        int columns = this.grid.length > 0 ? this.grid[0].length : 0;
        Player army = Player.Army;
        // the view follows the army and stays on the map
        if (army != null) {
            this.viewX = Math.max(0, Math.min(army.getMapX() * 25 + 12 - width / 2, this.grid.length * 25 - width));
            this.viewY = Math.max(0, Math.min(army.getMapY() * 25 + 12 - height / 2, columns * 25 - height));
        }
        for (byte column = 0; column < columns; ++column) {
            for (byte row = 0; row < this.grid.length; ++row) {
                g.setColor((this.grid[row][column] & 0x80) != 0 ? 0x707070 : 0x3C8C3C);
                g.fillRect(rowOffset(row), columnOffset(column), 25, 25);
            }
        }
        // tall cells overlap the tile above theirs, so rows further down are drawn later
        for (byte column = 0; column < columns; ++column) {
            for (byte row = 0; row < this.grid.length; ++row) {
                Cell cell = getCell((byte) (this.grid[row][column] & 0x7F));
                if (cell != null) {
                    cell.draw(g, rowOffset(row), (short) (columnOffset(column) - 28), (short) -126);
                }
            }
        }
        for (int i = 0; i < this.animations.size(); ++i) {
            Animation animation = (Animation) this.animations.elementAt(i);
            if (animation.isWaiting()) {
                this.animations.removeElementAt(i--);
            } else {
                animation.draw(g);
            }
        }
        for (int i = 0; i < this.units.size(); ++i) {
            ((Unit) this.units.elementAt(i)).paint(g, this.viewX, this.viewY);
        }
        if (army != null) {
            g.drawImage(FontTools.loadImage("army.png"), army.getMapX() * 25 - this.viewX, army.getMapY() * 25 - this.viewY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        FontTools.getFont(0).drawString(g, Strings.get(240, null), width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Fire asks whether to load the map again; the right soft key asks whether to quit.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -5) {
            GameCanvas.showDialog(Strings.get(208, null), Strings.get(242, null), "", new Screen(this));
        } else if (keyCode == -7) {
            GameCanvas.showDialog(Strings.get(240, null), Strings.get(241, null), "", new ExitScreen(this));
        } else if (keyCode == Canvas.KEY_NUM0) {
            // the connection's status, as a help text
            ChoiceScreen status = new ChoiceScreen(Strings.get(243, null), "", "");
            Link.instance.dumpStatus(status.textList);
            status.softKeys.add(new Command2(95), 0);
            GameCanvas.instance.show(status, false);
        }
    }

    public void run() {
        while (!Main2.exiting) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
            if (GameCanvas.instance.getCurrent() == null) {
                GameCanvas.refresh();
            }
        }
    }
}
