/*
 * Draws one line of text for an ItemList in its own font and colour, and can put a frame of
 * borderWidth nested rectangles in borderColor around it. Its height and width are the font's
 * measure of the text.
 */
package garmelix.screen;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.entity.ListItem;
import garmelix.game.ui.Colors;

/**
 * A text of an ItemList in its colour.
 */
public class LabelItem extends ListItem {
    public String text;
    public int color;
    public boolean focusable;
    private FontTools font;

    public LabelItem(String text, int color, FontTools font, short x, short y, int id) {
        this.text = text;
        this.color = color;
        this.font = font;
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public void draw(Graphics graphics, short offsetX, short offsetY, byte anchorOverride) {
        // The text starts width pixels right of x, because width is the room left of it; the
        // list's scroll offsets move it back.
        int left = this.x + this.width - offsetX;
        int top = this.y - offsetY;
        int anchor = anchorOverride != 0 ? anchorOverride : this.anchor != 0 ? this.anchor : Graphics.TOP | Graphics.LEFT;
        graphics.setColor(this.color);
        this.font.drawString(graphics, this.text, left, top, anchor);
        if (this.borderColor != Colors.NONE) {
            graphics.setColor(this.borderColor);
            int textWidth = this.font.stringWidth(this.text);
            // A centred text starts half its width left of the anchor point, so the frame shifts
            // there too.
            if ((anchor & Graphics.HCENTER) != 0) {
                left -= textWidth / 2;
            }
            // Each ring lies one pixel further out: for text 30 wide and 12 tall, ring 1 is
            // drawRect(left-2, top-1, 33, 13) and ring 2 drawRect(left-3, top-2, 35, 15).
            for (int border = 1; border <= this.borderWidth; ++border) {
                graphics.drawRect(left - border - 1, top - border, textWidth + border * 2 + 1, getHeight() + border * 2 - 1);
            }
        }
    }

    public short getHeight() {
        return (short) this.font.getHeight();
    }

    public short getWidth() {
        return (short) this.font.stringWidth(this.text);
    }

    public String getText() {
        return this.text;
    }
}
