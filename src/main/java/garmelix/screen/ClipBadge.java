/*
 * Draws one 41 by 42 slot in a list: a frame, highlighted when the anchor is 1, with a graphic
 * chosen by the kind code on top. Drawing is confined to a 41 px column at the slot's screen
 * position, and the caller's horizontal clip is put back afterwards.
 */
package garmelix.screen;

import javax.microedition.lcdui.Graphics;

import garmelix.game.model.Building;
import garmelix.entity.ListItem;

public final class ClipBadge extends ListItem
{
   private short kind;

   public ClipBadge(short kind, short x, short y) {
      this.kind = kind;
      this.x = x;
      this.y = y;
   }

   /**
    * Saves the clip's x and width first, since setClip replaces the clip rather than narrowing it;
    * only the horizontal part changes, so the vertical clip passes through unchanged.
    */
   public final void draw(Graphics graphics, short offsetX, short offsetY, byte anchorOverride) {
      short clipWidth = (short)graphics.getClipWidth();
      short clipX = (short)graphics.getClipX();
      graphics.setClip((short)(this.x - offsetX), graphics.getClipY(), 41, graphics.getClipHeight());
      if(this.anchor == 1) {
         SlotFrame.drawSelected(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY));
      } else {
         SlotFrame.draw(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY));
      }

      // A kind outside 1 to 7 draws the frame alone.
      switch(this.kind) {
      case 1:
         Building.drawIcon(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), "7");
         break;
      case 2:
         Building.drawBadge(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), "12");
         break;
      case 3:
         Building.drawMarker(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), (byte)2);
         break;
      case 4:
         Building.drawCount(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), "142");
         break;
      case 5:
         Building.drawValue(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), "3");
         break;
      case 6:
         BarrakUnits.drawUnit(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), false, true);
         break;
      case 7:
         BarrakUnits.drawUnit(graphics, (short)(this.x - offsetX), (short)(this.y - offsetY), true, false);
      }

      graphics.setClip(clipX, graphics.getClipY(), clipWidth, graphics.getClipHeight());
   }

   public final short getHeight() {
      return (short)42;
   }

   /**
    * Width 41 matches the clip column set in draw.
    */
   public final short getWidth() {
      return (short)41;
   }
}
