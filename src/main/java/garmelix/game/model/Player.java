package garmelix.game.model;

/**
 * The player's army. Army is null until the server's army frame arrives.
 */
public final class Player {
    public static Player Army = null;
    public int id;
}
