package garmelix.transport.protocol;

import java.io.DataInputStream;
import java.io.IOException;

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
            default:
                Link.logMessage("unknown frame " + Frame.getCommand());
        }
    }
}
