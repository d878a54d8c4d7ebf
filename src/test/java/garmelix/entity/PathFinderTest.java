/*
 * Checks that findPath returns null when the target tile is blocked and, for an open target,
 * returns a path whose last entry is that target.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathFinderTest {
    @Test
    public void aTargetBehindAWallHasNoPath() {
        // the area of radius 2 around 5,5; the tiles at y 6 are blocked
        byte[] open = {1, 1, 1, 0, 1};
        byte[][] area = {open, open, open, open, open};
        assertNull(PathFinder.findPath((byte) 5, (byte) 5, area, (byte) 5, (byte) 7));
        byte[][] path = PathFinder.findPath((byte) 5, (byte) 5, area, (byte) 6, (byte) 4);
        assertEquals(3, path.length);
        // Each path entry holds x in index 0 and y in index 1.
        assertEquals(6, path[2][0]);
        assertEquals(4, path[2][1]);
    }
}
