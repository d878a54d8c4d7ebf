package garmelix.screen;

/**
 * What placing a hero point on a unit brings: {hero id, amount} pairs.
 */
public final class Stage {
    public int[][] requirements;

    public Stage(int[][] requirements) {
        this.requirements = requirements;
    }
}
