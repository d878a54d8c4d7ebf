/*
 * Plays a packed sprite/frame sequence on one map cell, one step per draw call, hiding the cell's
 * grid index (low seven bits) while playing and writing it back after the last step; isWaiting
 * then reports completion.
 */
package garmelix.entity;

import javax.microedition.lcdui.Graphics;

import garmelix.game.model.Cell;

public final class FrameAnimation extends Animation {
    private byte[] frames;
    private byte frameIndex;
    private byte cellIndex;
    private Level map;

    public FrameAnimation(Level map, byte[] frames, byte cellIndex) {
        super(map);
        this.map = map;
        this.frames = null;
        this.frameIndex = 0;
        this.cellIndex = -1;

        this.frames = frames;
        // Only seven bits are kept because the index is later stored in the low seven bits of a
        // grid byte.
        this.cellIndex = ((byte) (cellIndex & 0x7F));
    }

    final void draw(Graphics g) {
        if (!this.map.hasCell(this.cellIndex)) {
            return;
        }
        Cell cell;
        if ((cell = this.map.getCell(this.cellIndex)) == null) {
            return;
        }
        if (this.frameIndex == 0) {
            // First step only: clear the low seven bits, keeping the top bit.
            this.map.getGrid()[cell.getRow()][cell.getColumn()] = ((byte) (this.map.getGrid()[cell.getRow()][cell.getColumn()] & 0xFFFFFF80));
        }
        // each frame byte packs two values: the upper bits and the lower nibble
        cell.setSprite((byte) ((this.frames[this.frameIndex] & ~0xF) >> 4));
        cell.setFrame((byte) (this.frames[this.frameIndex] & 0xF));

        cell.draw(g, this.map.rowOffset(cell.getRow()), (short) (this.map.columnOffset(cell.getColumn()) - 28), (short) -126);

        this.frameIndex = ((byte) (this.frameIndex + 1));
        if (this.frameIndex > this.frames.length - 1) {
            this.frames = null;
            this.frameIndex = 0;

            this.map.getGrid()[cell.getRow()][cell.getColumn()] = ((byte) (this.map.getGrid()[cell.getRow()][cell.getColumn()] & 0xFFFFFF80 | this.cellIndex));

            this.cellIndex = -1;
        }
    }

    final boolean isWaiting() {
        // Short-circuit: the base counter is consulted only once playback is over, so the first
        // such call returns false and later ones true.
        return ((this.frames == null) || (!this.map.hasCell(this.cellIndex)) || (this.frameIndex >= this.frames.length)) && (super.isWaiting());
    }

    final void reset() {
        this.frames = null;
    }
}
