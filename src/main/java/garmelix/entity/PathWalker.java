/*
 * Map unit that wanders idly: each paint draws it when on screen and, in state 2 with the canvas
 * not busy, either plans a random route near its saved start, holding the FontTools lock on
 * itself, or takes one step. Routes are walked out and back, then replanned.
 */
package garmelix.entity;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.game.model.Player;
import garmelix.transport.Link;

public final class PathWalker
        extends Unit {
    private byte[][] path;
    private byte[][] mapData;
    private byte radius;
    private byte pathIndex;

    private Random random = null;
    private byte startX;
    private byte startY;

    private boolean forward = true;

    /**
     * Counts skipped paint calls; a step is taken only on every sixth eligible call.
     */
    private byte waitTicks = 0;

    private Random getRandom() {
        if (this.random == null) {
            this.random = new Random();
        }
        return this.random;
    }

    public PathWalker(byte radius) {
        this.radius = radius;

        this.pathIndex = -1;
        this.mapData = null;
    }

    public final void paint(Graphics g, int x, int y) {
        if (g == null) {
            return;
        }
        if (!isActive()) {
            return;
        }
        // Tiles are 25 pixels and x and y are the view scroll; for example, tile 4 with scroll 60
        // gives 40.
        short screenX = (short) (getX() * 25 - x);
        short screenY = (short) (getY() * 25 - y);
        if ((screenX < 0) || (screenY < 0) || (screenX > GameCanvas.instance.getWidth()) || (screenY > GameCanvas.instance.getHeight())) {
            return;
        }
        super.paint(g, x, y);

        if (getState() != 2) {
            return;
        }

        if (GameCanvas.instance.isBusy()) {
            return;
        }

        try {
            if ((this.pathIndex < 0) || (this.path == null)) {
                // occasionally try to pick a new random destination within the radius
                if (getRandom().nextDouble() > 0.99D) {
                    FontTools.lock(this);

                    // The search area is built once, around the position at that time, and reused
                    // for later routes until setTarget clears it.
                    if (this.mapData == null) {
                        this.startX = getX();
                        this.startY = getY();

                        this.mapData = PathFinder.buildArea(this.startX, this.startY, this.radius, this.radius);
                    }
                    if (this.mapData != null) {
                        this.path = null;
                        for (short i = 0; (this.path == null) && (i < 10); i = (short) (i + 1)) {
                            // The offset lies in [-radius, radius) before truncation; for example,
                            // radius 3, draw 0.1 and x 10 give 7.6, stored as 7.
                            byte targetX = (byte) (getX() + (-this.radius + 2 * this.radius * getRandom().nextDouble()));
                            byte targetY = (byte) (getY() + (-this.radius + 2 * this.radius * getRandom().nextDouble()));

                            // Routes start from the saved start, not the current position.
                            this.path = PathFinder.findPath(this.startX, this.startY, this.mapData, targetX, targetY);
                        }
                        if (this.path != null) {
                            this.pathIndex = 0;
                        }
                    }

                    FontTools.unlock(this);
                }
                return;
            }
            // Wait without advancing while the army stands on the next cell or that cell is
            // blocked.
            if (((this.path[this.pathIndex][0] == Player.Army.getMapX()) && (this.path[this.pathIndex][1] == Player.Army.getMapY())) || (GameCanvas.instance.map.isBlocked(this.path[this.pathIndex][0], this.path[this.pathIndex][1]))) {
                return;
            }
            if (this.waitTicks < 5) {
                this.waitTicks = (byte) (this.waitTicks + 1);
                return;
            }
            this.waitTicks = 0;

            moveTo(this.path[this.pathIndex][0], this.path[this.pathIndex][1]);

            // walk the path back and forth
            if (this.forward) {
                this.pathIndex = (byte) (this.pathIndex + 1);
            } else {
                this.pathIndex = (byte) (this.pathIndex - 1);
            }
            // At the far end the index is clamped to the last cell and the walk turns back.
            if (this.pathIndex >= this.path.length) {
                this.pathIndex = (byte) (this.path.length - 1);
                this.forward = false;
            }
            if (this.pathIndex >= 0) {
                return;
            }
            // Back past the first cell: the index stays -1, so the next eligible paint plans a new
            // route.
            this.forward = true;
        } catch (Exception e) {
            // A failed search lets go of the lock it took (unlock is a no-op for a non-holder).
            FontTools.unlock(this);
            Link.logMessage("heroObject move " + e);
        }
    }

    public final void setTarget(byte x, byte y) {
        this.mapData = null;
        // Forgetting the area makes the next plan rebuild it around the new position.
        this.pathIndex = -1;

        moveTo(x, y);
    }
}
