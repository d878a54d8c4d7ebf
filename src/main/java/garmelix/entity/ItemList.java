package garmelix.entity;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of text lines in a box, each in its own colour.
 */
public class ItemList {
    private Vector lines = new Vector();
    private Vector colors = new Vector();

    public void addLine(String text, int color, boolean focusable, int id) {
        this.lines.addElement(text);
        this.colors.addElement(new Integer(color));
    }

    public void paint(Graphics g, int x, int y) {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        for (int i = 0; i < this.lines.size(); ++i) {
            g.setColor(((Integer) this.colors.elementAt(i)).intValue());
            g.drawString((String) this.lines.elementAt(i), x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
