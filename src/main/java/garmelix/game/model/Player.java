package garmelix.game.model;

import java.util.Hashtable;

import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

/**
 * The player's army. Army is null until the server's army frame arrives.
 */
public final class Player {
    public static Player Army = null;
    public int id;
    public int gold;
    public int food;
    public int capacity;
    public int balance;
    public int resourceId;
    /**
     * Stock amounts by resource id and kind.
     */
    public Hashtable stocks = new Hashtable();
    public boolean chatOpen;
    public Unit[] units = new Unit[0];
    public Unit[] heroes = new Unit[0];
    public Cell[] cells = new Cell[5];

    /**
     * Asks the server for the army anew; its army frame answers.
     */
    public static void refreshAll() {
        Link.instance.sendCommand(new Packet(Commands.codes[4], (short) 0, Commands.codes[5]));
    }

    /**
     * The units of the kinds in mode, all of them for -1; null when there are none.
     */
    public Unit[] getUnits(byte mode) {
        int count = 0;
        for (int i = 0; i < this.units.length; ++i) {
            if ((this.units[i].type & mode) != 0) {
                ++count;
            }
        }
        if (count == 0) {
            return null;
        }
        Unit[] found = new Unit[count];
        for (int i = 0, j = 0; i < this.units.length; ++i) {
            if ((this.units[i].type & mode) != 0) {
                found[j++] = this.units[i];
            }
        }
        return found;
    }

    public Cell[] getCells() {
        return this.cells;
    }

    public boolean canAfford(Building item) {
        return item != null && this.gold >= item.priceFor(item.getLevel());
    }

    public int getStock(int resource, byte kind, int fallback) {
        Integer amount = (Integer) this.stocks.get(new Integer(resource * 256 + kind));
        return amount == null ? fallback : amount.intValue();
    }

    public int getGold() {
        return this.gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getFood() {
        return this.food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getBalance() {
        return this.balance;
    }

    // the army's tile on the map
    private byte mapX;
    private byte mapY;

    public byte getMapX() {
        return this.mapX;
    }

    public byte getMapY() {
        return this.mapY;
    }

    public void setMapPosition(byte x, byte y) {
        this.mapX = x;
        this.mapY = y;
    }
}
