package garmelix.game.model;

/**
 * A cell: on the map a tile with its sprite and frame; in the army a group of units.
 */
public class Cell extends Building {
    /**
     * The cost of one unit of the group.
     */
    public int getCost() {
        return this.cost;
    }
}
