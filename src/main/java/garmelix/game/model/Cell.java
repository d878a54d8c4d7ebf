package garmelix.game.model;

/**
 * A cell: on the map a tile with its sprite and frame; in the army a group of units.
 */
public class Cell extends Building {
}
