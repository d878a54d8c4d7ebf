package garmelix.entity;

/**
 * Paths on the map's tiles, searched within an area around a point: steps go to the four
 * neighbours, onto tiles the map does not block.
 */
public final class PathFinder {
    /**
     * The tiles within radiusX and radiusY of x, y: area[i][j] is 1 where tile
     * (x - radiusX + i, y - radiusY + j) can be walked, 0 where it is blocked or off the map.
     */
    public static byte[][] buildArea(byte x, byte y, byte radiusX, byte radiusY) {
        Level map = GameCanvas.instance.map;
        if (map == null) {
            return null;
        }
        byte[][] area = new byte[2 * radiusX + 1][2 * radiusY + 1];
        for (int i = 0; i < area.length; ++i) {
            for (int j = 0; j < area[i].length; ++j) {
                if (!map.isBlocked((byte) (x - radiusX + i), (byte) (y - radiusY + j))) {
                    area[i][j] = 1;
                }
            }
        }
        return area;
    }

    /**
     * The shortest path from the area's centre x, y to the target, both ends included, as
     * {x, y} pairs; null when the target lies outside the area or cannot be reached in it.
     */
    public static byte[][] findPath(byte x, byte y, byte[][] area, byte targetX, byte targetY) {
        int width = area.length;
        int height = area[0].length;
        int radiusX = (width - 1) / 2;
        int radiusY = (height - 1) / 2;
        int tx = targetX - x + radiusX;
        int ty = targetY - y + radiusY;
        if (tx < 0 || ty < 0 || tx >= width || ty >= height || area[tx][ty] == 0) {
            return null;
        }
        // breadth-first from the centre; from[k] is the tile a tile k = i * height + j was reached
        // from, -1 for one not reached yet
        short[] from = new short[width * height];
        for (int k = 0; k < from.length; ++k) {
            from[k] = -1;
        }
        short[] queue = new short[width * height];
        int start = radiusX * height + radiusY;
        int target = tx * height + ty;
        int head = 0;
        int tail = 0;
        queue[tail++] = (short) start;
        from[start] = (short) start;
        while (head < tail && from[target] < 0) {
            int k = queue[head++];
            int i = k / height;
            int j = k % height;
            for (int d = 0; d < 4; ++d) {
                int ni = i + (d == 0 ? 1 : d == 1 ? -1 : 0);
                int nj = j + (d == 2 ? 1 : d == 3 ? -1 : 0);
                if (ni < 0 || nj < 0 || ni >= width || nj >= height || area[ni][nj] == 0 || from[ni * height + nj] >= 0) {
                    continue;
                }
                from[ni * height + nj] = (short) k;
                queue[tail++] = (short) (ni * height + nj);
            }
        }
        if (from[target] < 0) {
            return null;
        }
        int length = 1;
        for (int k = target; k != start; k = from[k]) {
            ++length;
        }
        byte[][] path = new byte[length][2];
        for (int k = target, n = length - 1; n >= 0; k = from[k], --n) {
            path[n][0] = (byte) (x - radiusX + k / height);
            path[n][1] = (byte) (y - radiusY + k % height);
        }
        return path;
    }
}
