package garmelix.game.model;

/**
 * The player's army. Army is null until the server's army frame arrives.
 */
public final class Player {
    public static Player Army = null;
    public int id;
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
