/*
 * Turns one received frame into client state. compile takes the command code from Frame and reads
 * the payload field by field in the exact order the server wrote it. It then fills the shared
 * globals Player.Army, GameCanvas.buildingList, the map and the chat screen, or shows a new
 * screen. The private readers share these layouts across several frame kinds. Frame must already
 * hold a complete frame, and the map frames 14, 18 and 19 rely on frame 13 having created the map.
 */
package garmelix.transport.protocol;

import java.io.DataInputStream;
import java.io.IOException;

import garmelix.entity.GameCanvas;
import garmelix.entity.Level;
import garmelix.game.model.Building;
import garmelix.game.model.Cell;

import garmelix.game.model.Player;
import garmelix.game.model.Unit;
import garmelix.screen.ChatScreen;
import garmelix.screen.ChoiceScreen;
import garmelix.screen.Command2;
import garmelix.screen.CountryForm;
import garmelix.screen.HeroIncreaseScreen;
import garmelix.screen.HireBarrakScreen;
import garmelix.screen.ItemScreen;
import garmelix.screen.ShopBuilding;
import garmelix.screen.Stage;
import garmelix.transport.Link;

/**
 * The command codes and the dispatch of a received frame. The server numbers its commands by
 * their place in this table, so codes[i] is i.
 */
public final class Commands {
    /**
     * Eighty codes, so callers write Commands.codes[5] to get the code 5.
     */
    public static final short[] codes = new short[80];

    static {
        for (short i = 0; i < codes.length; ++i) {
            codes[i] = i;
        }
    }

    /**
     * Reads the frame that Frame holds and hands its fields to the class that owns them. The
     * fields of each frame are listed in README's wire format table.
     */
    public static void compile() throws IOException {
        // The stream starts just past the 6-byte header. A frame shorter than its fields makes a
        // read throw EOFException out of compile, which skips the refresh.
        DataInputStream in = Frame.openPayload();
        switch (Frame.getCommand()) {
            case 5:
                // The army object is created once and updated in place. readArmy puts into the
                // existing stocks table without clearing it, so keys from earlier frames remain.
                if (Player.Army == null) {
                    Player.Army = new Player();
                }
                readArmy(in, Player.Army);
                break;
            case 6:
                Link.logMessageOrError(in.readUTF(), true);
                break;
            case 7: {
                short section = in.readShort();
                // a section opens the shop only if it is one of the item screen's types
                if (!ItemScreen.isScreenType(section)) {
                    Link.logMessage("unknown shop " + section);
                    break;
                }
                ShopBuilding shop = new ShopBuilding(section);
                // Shop layout: a short section, then a unit list in readUnits' layout.
                GameCanvas.buildingList = readUnits(in);
                GameCanvas.instance.show(shop, false);
                break;
            }
            case 8: {
                HireBarrakScreen barracks = new HireBarrakScreen(in.readShort());
                // Counts are signed bytes, so a list holds at most 127 entries.
                Cell[] cells = new Cell[in.readByte()];
                for (int i = 0; i < cells.length; ++i) {
                    cells[i] = (Cell) readItem(in, new Cell());
                }
                GameCanvas.buildingList = cells;
                GameCanvas.instance.show(barracks, false);
                break;
            }
            case 9: {
                // Each stage is a count byte followed by that many pairs of ints. A stage with
                // count 1 and ints 7 and 3 becomes requirements {{7, 3}}.
                HeroIncreaseScreen heroes = new HeroIncreaseScreen(in.readByte());
                heroes.stages = new Stage[in.readByte()];
                for (int i = 0; i < heroes.stages.length; ++i) {
                    int[][] requirements = new int[in.readByte()][];
                    for (int j = 0; j < requirements.length; ++j) {
                        requirements[j] = new int[]{in.readInt(), in.readInt()};
                    }
                    heroes.stages[i] = new Stage(requirements);
                }
                GameCanvas.instance.show(heroes, false);
                break;
            }
            case 10:
            case 11: {
                String title = in.readUTF();
                String prompt = in.readUTF();
                ChoiceScreen choice;
                // Both codes start with title and prompt. Code 10 then adds one string, and code
                // 11 adds a count and that many text/int pairs.
                if (Frame.getCommand() == 10) {
                    choice = new ChoiceScreen(title, prompt, in.readUTF());
                } else {
                    String[] items = new String[in.readByte()];
                    int[] values = new int[items.length];
                    for (int i = 0; i < items.length; ++i) {
                        items[i] = in.readUTF();
                        values[i] = in.readInt();
                    }
                    choice = new ChoiceScreen(title, prompt, items, values);
                }
                // The command count comes after the list. The first command goes to soft-key slot
                // 0 and every later one to slot 1, so three commands land in slots 0, 1, 1.
                for (int i = 0, count = in.readByte(); i < count; ++i) {
                    choice.softKeys.add(readCommand(in), Math.min(i, 1));
                }
                GameCanvas.instance.show(choice, false);
                break;
            }
            case 12:
                GameCanvas.instance.show(new CountryForm(in.readUTF()), false);
                break;
            case 20: {
                // a chat left for the map (52) stays open and shows again
                ChatScreen chat = ChatScreen.getInstance();
                if (GameCanvas.instance.getCurrent() != chat) {
                    GameCanvas.instance.show(chat, true);
                }
                break;
            }
            case 56: {
                boolean canWrite = in.readBoolean();
                boolean isSending = in.readBoolean();
                Object[] messages = readMessages(in);
                // readMessages returns names, texts and ids in that order, and the casts follow
                // it.
                ChatScreen.getInstance().enterChat((String[]) messages[0], (String[]) messages[1], (int[]) messages[2], canWrite, isSending);
                break;
            }
            case 57: {
                ChatScreen.getInstance().showStatusPair(in.readInt(), in.readInt());
                break;
            }
            case 59: {
                Object[] messages = readMessages(in);
                ChatScreen.getInstance().queueMessages((String[]) messages[0], (String[]) messages[1], (int[]) messages[2]);
                break;
            }
            case 61: {
                ChatScreen chat = ChatScreen.getInstance();
                // A leading 0 selects the room list, any other value a room's messages. Room
                // entries put the id before the name, unlike messages.
                if (in.readByte() == 0) {
                    chat.items = new String[in.readByte()];
                    chat.roomIds = new int[chat.items.length];
                    for (int i = 0; i < chat.items.length; ++i) {
                        chat.roomIds[i] = in.readInt();
                        chat.items[i] = in.readUTF();
                    }
                    // Set only after both arrays are filled. ChatTest waits on state 1 to see the
                    // rooms.
                    chat.state = 1;
                } else {
                    Object[] messages = readMessages(in);
                    chat.enterRoom((String[]) messages[0], (String[]) messages[1], (int[]) messages[2]);
                }
                break;
            }
            case 13: {
                // after the army frame
                if (GameCanvas.instance.map == null) {
                    GameCanvas.instance.map = new Level();
                }
                Level map = GameCanvas.instance.map;
                // Dimension expressions are evaluated left to right, so the first byte is the row
                // count. Bytes 10 and 8 give grid[10][8], followed by 80 bytes row by row.
                byte[][] grid = new byte[in.readByte()][in.readByte()];
                for (int i = 0; i < grid.length; ++i) {
                    in.readFully(grid[i]);
                }
                map.setGrid(grid);
                Player.Army.setMapPosition(in.readByte(), in.readByte());
                // A count of zero or less sets no cells. Each cell entry takes five bytes.
                for (byte n = in.readByte(); n > 0; --n) {
                    map.setCell(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
                }
                break;
            }
            case 14: {
                byte cell = in.readByte();
                byte[] frames = new byte[in.readByte()];
                in.readFully(frames);
                // Needs the map from frame 13, as GameCanvas.instance.map is not created here.
                GameCanvas.instance.map.animate(cell, frames);
                break;
            }
            case 18:
                GameCanvas.instance.map.setTarget(in.readByte(), in.readByte(), in.readByte());
                break;
            case 19:
                // The walker list is cleared first, so each frame replaces it. Each walker entry
                // takes four bytes.
                GameCanvas.instance.map.clearUnits();
                for (byte n = in.readByte(); n > 0; --n) {
                    GameCanvas.instance.map.addWalker(in.readByte(), in.readByte(), in.readByte(), in.readByte());
                }
                break;
            default:
                // An unknown code leaves its payload unread, but the canvas is still refreshed
                // below.
                Link.logMessage("unknown frame " + Frame.getCommand());
        }
        GameCanvas.refresh();
    }

    /**
     * The army: its numbers, its stocks, units, heroes and its five cells (a cell that is not
     * there comes as false).
     */
    private static void readArmy(DataInputStream in, Player army) throws IOException {
        // Army layout: six ints, a stock count byte, entries of int, byte and int, the unit and
        // hero lists, then the cell flags.
        army.id = in.readInt();
        army.gold = in.readInt();
        army.food = in.readInt();
        army.capacity = in.readInt();
        army.balance = in.readInt();
        army.resourceId = in.readInt();
        for (int i = 0, count = in.readByte(); i < count; ++i) {
            int resource = in.readInt();
            // The key packs the resource with the byte: resource 3 with byte 2 gives 3*256+2 =
            // 770.
            army.stocks.put(new Integer(resource * 256 + in.readByte()), new Integer(in.readInt()));
        }
        army.units = readUnits(in);
        army.heroes = readUnits(in);
        for (int i = 0, count = in.readByte(); i < count; ++i) {
            // army.cells must have at least count slots. Slots past count keep their earlier
            // values.
            army.cells[i] = in.readBoolean() ? (Cell) readItem(in, new Cell()) : null;
        }
    }

    /**
     * Unit layout: readItem's fields followed by one type byte.
     */
    private static Unit[] readUnits(DataInputStream in) throws IOException {
        Unit[] units = new Unit[in.readByte()];
        for (int i = 0; i < units.length; ++i) {
            units[i] = (Unit) readItem(in, new Unit());
            units[i].type = in.readByte();
        }
        return units;
    }

    /**
     * Fills the object the caller passes in, so Cell and Unit share one layout, and returns that
     * same object.
     */
    private static Building readItem(DataInputStream in, Building item) throws IOException {
        item.id = in.readInt();
        item.name = in.readUTF();
        item.count = in.readShort();
        item.limit = in.readShort();
        item.cost = in.readShort();
        item.prices = new int[in.readByte()];
        for (int i = 0; i < item.prices.length; ++i) {
            item.prices[i] = in.readInt();
        }
        item.level = in.readByte();
        item.complete = in.readBoolean();
        return item;
    }

    /**
     * A server-defined command; an empty prompt and no field labels stand for none.
     */
    private static Command2 readCommand(DataInputStream in) throws IOException {
        // Command layout: int id, label, two shorts, prompt, then a count byte and that many
        // labels.
        int id = in.readInt();
        String label = in.readUTF();
        short packetType = in.readShort();
        short argument = in.readShort();
        String prompt = in.readUTF();
        String[] labels = new String[in.readByte()];
        for (int i = 0; i < labels.length; ++i) {
            labels[i] = in.readUTF();
        }
        return new Command2(id, label, packetType, argument, prompt.length() == 0 ? null : prompt, labels.length == 0 ? null : labels);
    }

    /**
     * Chat messages: the names, the texts and the ids.
     */
    private static Object[] readMessages(DataInputStream in) throws IOException {
        // Each message arrives as name, text, int id. The three parallel arrays come back in an
        // Object[] of that order.
        String[] names = new String[in.readByte()];
        String[] texts = new String[names.length];
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; ++i) {
            names[i] = in.readUTF();
            texts[i] = in.readUTF();
            ids[i] = in.readInt();
        }
        return new Object[]{names, texts, ids};
    }
}
