package garmelix.entity;

import javax.microedition.lcdui.Graphics;

public abstract class Animation {
    /**
     * Goes from 0 to 1 on the first isWaiting call and never returns to 0.
     */
    private byte delay = 0;

    public Animation(Level level) {
    }

    abstract void draw(Graphics graphics);

    // false on the first call, true on every later one
    boolean isWaiting() {
        if (this.delay > 0) {
            return true;
        }
        this.delay = ((byte) (this.delay + 1));
        return false;
    }

    abstract void reset();
}
