package garmelix.game.model;

import garmelix.screen.ItemScreen;

/**
 * A unit of the army; type is its kind as a bit (1, 2, 4, 8, 16), which the shop's modes filter.
 */
public class Unit extends Building {
    public byte type;

    /**
     * The next list of units is made anew.
     */
    public static void reload() {
        ItemScreen.refreshPending = true;
    }
}
