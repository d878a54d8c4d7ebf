/*
 * Draws an image loaded from the label's text, optionally cut down to a crop rectangle, at a fixed
 * position with an anchor and an optional border. The image is loaded on the first draw and kept;
 * a load failure clears the text so later draws do nothing.
 */
package garmelix.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.FontTools;
import garmelix.game.ui.Colors;
import garmelix.entity.ListItem;
import garmelix.transport.Link;

public final class TextLabel extends ListItem
{
   private String text;
   private Image image;

   private byte cropX;
   private byte cropY;
   private byte cropWidth;
   private byte cropHeight;

   /**
    * Size is the crop size, so a label built with a zero crop reports 0 by 0 even though it draws
    * the full image.
    */
   public final short getHeight() {
      return (short)this.cropHeight;
   }

   public final short getWidth() {
      return (short)this.cropWidth;
   }

   public TextLabel(String text, short x, short y, byte cropX, byte cropY, byte cropWidth, byte cropHeight, byte anchor) {
      this.text = text;
      this.x = x;
      this.y = y;
      this.cropX = cropX;
      this.cropY = cropY;
      this.cropWidth = cropWidth;
      this.cropHeight = cropHeight;
      this.anchor = anchor;
      this.borderColor = Colors.NONE;
      this.borderWidth = 0;
   }

   public final void draw(Graphics graphics, short offsetX, short offsetY, byte anchorOverride) {
      if(graphics != null && this.text != null) {
         if(this.image == null && !this.text.equals("")) {
            try {
               this.image = FontTools.prepareImage(FontTools.loadImage(this.text));
               // The sub-image is cut only when a crop was given and it differs from the whole
               // image. For a 30 by 20 image, a crop of 0, 0, 30, 20 keeps the image, while 0, 0,
               // 15, 20 cuts out the left half.
               if((this.cropX != 0 || this.cropY != 0 || this.cropWidth != 0 || this.cropHeight != 0) && (this.cropX != 0 || this.cropY != 0 || this.cropWidth != this.image.getWidth() || this.cropHeight != this.image.getHeight())) {
                  this.image = Image.createImage(this.image, this.cropX, this.cropY, this.cropWidth, this.cropHeight, 0);
               }
            } catch (Exception e) {
               Link.logMessage("drawTTS" + e.toString());
               // Clearing the text stops any further load attempt, since an empty text skips
               // loading and the null image returns early.
               this.image = null;
               this.text = "";
            }
         }

         if(this.image == null) {
            return;
         }

         // An override of 0 means the label's own anchor is used.
         if(anchorOverride == 0) {
            graphics.drawImage(this.image, this.x - offsetX, this.y - offsetY, this.anchor);
         } else {
            graphics.drawImage(this.image, this.x - offsetX, this.y - offsetY, anchorOverride);
         }

         if(this.borderColor != Colors.NONE) {
            int previousColor = graphics.getColor();
            graphics.setColor(this.borderColor);

            // Each pass draws one rectangle a pixel further out, so a border width of 2 gives
            // rings at 1 and 2 px.
            for(byte border = 1; border <= this.borderWidth; ++border) {
               graphics.drawRect(this.x - offsetX - border, this.y - offsetY - border, this.image.getWidth() + border * 2, this.image.getHeight() + border * 2);
            }

            graphics.setColor(previousColor);
         }
      }

   }
}
