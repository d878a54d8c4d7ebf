package garmelix;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's images, loaded once by name from /garmelix/img/ and known by an id, and its fonts:
 * each FontTools instance is one font (id 0 small, 1 medium, 2 large).
 */
public final class FontTools {
    /**
     * The most the balance form takes at once.
     */
    public static int amountHint = 10000;
    private static String[] names = new String[0];
    private static Hashtable images = new Hashtable();
    private static FontTools[] fonts = new FontTools[3];
    private static Object lockHolder = null;
    public Font font;
    public int height;

    private FontTools(Font font) {
        this.font = font;
        this.height = font.getHeight();
    }

    public static FontTools getFont(int id) {
        if (fonts[id] == null) {
            int[] sizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
            fonts[id] = new FontTools(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, sizes[id]));
        }
        return fonts[id];
    }

    public int getHeight() {
        return this.height;
    }

    public int stringWidth(String text) {
        return this.font.stringWidth(text);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(this.font);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * The id of an image name, given the first time it is asked for.
     */
    public static synchronized int findImage(String name) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        String[] grown = new String[names.length + 1];
        System.arraycopy(names, 0, grown, 0, names.length);
        grown[names.length] = name;
        names = grown;
        return names.length - 1;
    }

    public static Image getImage(int id) {
        return loadImage(names[id]);
    }

    public static Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/garmelix/img/" + name);
            } catch (Exception e) {
                throw new RuntimeException("image " + name + ": " + e);
            }
            images.put(name, image);
        }
        return image;
    }

    public static Image prepareImage(Image image) {
        return image;
    }

    /**
     * Waits while another holder holds the lock, then takes it for holder (a path search takes
     * it); the holder itself passes again.
     */
    public static synchronized void lock(Object holder) {
        while (lockHolder != null && lockHolder != holder) {
            try {
                FontTools.class.wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        lockHolder = holder;
    }

    public static synchronized void unlock(Object holder) {
        if (lockHolder == holder) {
            lockHolder = null;
            FontTools.class.notifyAll();
        }
    }
}
