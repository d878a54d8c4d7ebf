package garmelix.game.ui;

/**
 * Colour values with a meaning of their own.
 */
public final class Colors {
    /**
     * No colour: nothing is drawn.
     */
    public static final int NONE = -1;
}
