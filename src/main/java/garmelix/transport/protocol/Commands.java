package garmelix.transport.protocol;

import java.io.DataInputStream;
import java.io.IOException;

import garmelix.entity.GameCanvas;
import garmelix.entity.Level;
import garmelix.game.model.Player;
import garmelix.transport.Link;

/**
 * The command codes and the dispatch of a received frame. The server numbers its commands by
 * their place in this table, so codes[i] is i.
 */
public final class Commands {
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
        DataInputStream in = Frame.openPayload();
        switch (Frame.getCommand()) {
            case 5:
                if (Player.Army == null) {
                    Player.Army = new Player();
                }
                Player.Army.id = in.readInt();
                break;
            case 6:
                Link.logMessageOrError(in.readUTF(), true);
                break;
            case 13: {
                // after the army frame
                if (GameCanvas.instance.map == null) {
                    GameCanvas.instance.map = new Level();
                }
                Level map = GameCanvas.instance.map;
                byte[][] grid = new byte[in.readByte()][in.readByte()];
                for (int i = 0; i < grid.length; ++i) {
                    in.readFully(grid[i]);
                }
                map.setGrid(grid);
                Player.Army.setMapPosition(in.readByte(), in.readByte());
                for (byte n = in.readByte(); n > 0; --n) {
                    map.setCell(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
                }
                break;
            }
            case 14: {
                byte cell = in.readByte();
                byte[] frames = new byte[in.readByte()];
                in.readFully(frames);
                GameCanvas.instance.map.animate(cell, frames);
                break;
            }
            case 18:
                GameCanvas.instance.map.setTarget(in.readByte(), in.readByte(), in.readByte());
                break;
            case 19:
                GameCanvas.instance.map.clearUnits();
                for (byte n = in.readByte(); n > 0; --n) {
                    GameCanvas.instance.map.addWalker(in.readByte(), in.readByte(), in.readByte(), in.readByte());
                }
                break;
            default:
                Link.logMessage("unknown frame " + Frame.getCommand());
        }
    }
}
