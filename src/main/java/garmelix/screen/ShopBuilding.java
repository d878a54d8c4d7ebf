/*
 * Shows the army's buildings in two lists and lets the player change counts and then order them:
 * an available list rebuilt from the player's units under the current filter mode, and a selected
 * list kept by the base screen. The section code given to the constructor picks the title, the
 * levels pair and the soft key set. Filter commands set the mode and drop the cached list, so the
 * next getItems call rebuilds it. Saving packs both lists into one order packet, takes gold off
 * for screen types 4 and 8, and sends the packet only when it holds items.
 */
package garmelix.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.game.model.Building;
import garmelix.game.model.Player;
import garmelix.game.model.Unit;
import garmelix.entity.GameCanvas;
import garmelix.text.Strings;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public class ShopBuilding extends ItemScreen
{
   /**
    * Cache of the available list (list 0); null means it is rebuilt on the next getItems call.
    */
   private Building[] items;

   /**
    * Filter passed to Player.Army.getUnits; -1 is the default and the value that command 70
    * restores.
    */
   protected byte mode = -1;

   /**
    * Also reports stale when a list is cached but the army's unfiltered unit query (mode -1)
    * returns null.
    */
   protected static boolean needsReload(Building[] items) {
      if(ItemScreen.needsReload(items)) {
         return true;
      } else {
         return Player.Army.getUnits((byte)-1) == null && items != null;
      }
   }

   public ShopBuilding(short section) {
      super(section);
      Unit.reload();
      // The top sits below the header image plus 8 + 88 + 3. For example, a 20 px header gives y =
      // 119. The 16 px side margins take 32 off the width, and the height stops SoftKeys.height +
      // 12 above the bottom.
      this.setBounds((short)16, (short)(FontTools.getImage(BarrakUnits.IMG_HEADER).getHeight() + 8 + 88 + 3),
            (short)(GameCanvas.instance.getWidth() - 32),
            (short)(GameCanvas.instance.getHeight() - (FontTools.getImage(BarrakUnits.IMG_HEADER).getHeight() + 8 + 88) - SoftKeys.height - 12),
            true);
      this.panel = ItemScreen.createPanel(false);
      this.visibleCount = ItemScreen.computeVisibleCount(false);
      // Default levels and soft keys hold for every section not listed below; sections 4 and 8
      // replace both, while 32 and 64 keep the default levels.
      this.levels = new short[]{126, 126};
      // The default command set: Map and Leave, which every section has.
      this.softKeys = new SoftKeys(null, new byte[]{52, 55}, null);
      switch(section) {
      case 4:
         this.levels = new short[]{894, 380};
         this.title = Strings.get(48, null);
         // Sections 4 and 8 share one command set and differ only in the label given to command 84
         // (149 versus 148).
         this.softKeys = new SoftKeys(new byte[]{81}, new byte[]{52, 55, 84, 95, 102}, null);
         this.softKeys.setLabel((short)149, (byte)84);
         break;
      case 8:
         this.levels = new short[]{638, 126};
         this.title = Strings.get(49, null);
         this.softKeys = new SoftKeys(new byte[]{81}, new byte[]{52, 55, 84, 95, 102}, null);
         this.softKeys.setLabel((short)148, (byte)84);
         break;
      case 32:
         // Sections 32 and 64 add command 48 and the filter commands handled in handleCommand;
         // they differ only in where 48 and 84 sit in the order.
         this.softKeys = new SoftKeys(new byte[]{81}, new byte[]{52, 55, 48, 84, 49}, new byte[][]{{66, 68, 67, 90, 70, 69}});
         this.title = Strings.get(97, null);
         this.softKeys.setLabel((short)148, (byte)84);
         this.softKeys.setLabel((short)191, (byte)48);
         break;
      case 64:
         this.softKeys = new SoftKeys(new byte[]{81}, new byte[]{52, 55, 84, 48, 49}, new byte[][]{{66, 68, 67, 90, 70, 69}});
         this.title = Strings.get(96, null);
         this.softKeys.setLabel((short)148, (byte)84);
         this.softKeys.setLabel((short)191, (byte)48);
      }

   }

   public boolean handleCommand(Command2 event) {
      switch((byte)event.id) {
      // Checks each non-null selected item against the gold; one unaffordable item blocks the
      // whole save and shows a message, otherwise everything is saved. An empty or null selection
      // does nothing but still consumes the command.
      case 48:
         Building[] selected = this.getItems((byte)1);
         boolean unaffordable = false;
         if(selected != null && selected.length > 0) {
            for(short i = 0; i < selected.length; ++i) {
               if(selected[i] != null) {
                  if(Player.Army.canAfford(selected[i])) {
                     selected[i].setLevel(selected[i].getLevel());
                  } else {
                     unaffordable = true;
                  }
               }
            }

            if(unaffordable) {
               GameCanvas.showMessage(Strings.get(135, null), Strings.get(210, null));
            } else {
               this.save();
            }
         }

         return true;
      // Filter commands go through setMode, which also resets the cursor and scroll and drops the
      // cached list.
      case 66:
         this.setMode((byte)1);
         return true;
      case 67:
         this.setMode((byte)4);
         return true;
      case 68:
         this.setMode((byte)2);
         return true;
      case 69:
         this.setMode((byte)16);
         return true;
      case 70:
         this.setMode((byte)-1);
         return true;
      case 90:
         this.setMode((byte)8);
         return true;
      default:
         return super.handleCommand(event);
      }
   }

   /**
    * List 0 comes from the cache and is rebuilt from the filtered units when needsReload says so;
    * any other list comes from the base screen.
    */
   protected Building[] getItems(byte list) {
      if(list == 0) {
         if(ShopBuilding.needsReload(this.items)) {
            this.items = BarrakUnits.fromUnits(Player.Army.getUnits(this.mode));
         }

         return this.items;
      } else {
         return super.getItems(list);
      }
   }

   /**
    * With items present, asks for confirmation in a dialog and consumes the event; with none, goes
    * straight to the screen for command code 15.
    */
   protected boolean confirm() {
      if(this.hasAnyItems()) {
         GameCanvas.showDialog(Strings.get(135, null), Strings.get(192, null), "", new ActionListener(this));
         return true;
      }
      return super.goToScreen(Commands.codes[15]);
   }

   /**
    * Resetting the cursor and the first list's scroll keeps them from pointing past the end of a
    * shorter filtered list; clearing items makes getItems rebuild with the new mode.
    */
   public final void setMode(byte mode) {
      this.cursor = 0;
      this.scrollOffsets[0] = 0;
      this.mode = mode;
      this.items = null;
   }

   protected final boolean save() {
      if(this.screenType == -2) {
         // -1 marks the count as stale, and paint sets it again from the selected list.
         Player.Army.setCapacity(-1);
      }

      // Both lists go into the same packet; it is sent only if at least one of them added
      // something.
      Packet packet = new Packet(Commands.codes[25], (short)200, Commands.codes[16]);
      boolean addedAvailable = ItemScreen.addItemsToOrder(packet, this.getItems((byte)0));
      boolean addedSelected = ItemScreen.addItemsToOrder(packet, this.getItems((byte)1));
      // Type 4 charges for the selected list at priceFor(0), type 8 for the available list at
      // priceFor(1). For example, an item with count 3 and price 50 takes 150 off the gold.
      if(this.screenType == 4 || this.screenType == 8) {
         Building[] ordered;
         if(this.screenType == 4) {
            ordered = this.getItems((byte)1);
         } else {
            ordered = this.getItems((byte)0);
         }

         int i = 0;

         while(ordered != null && i < ordered.length) {
            // Items that are null or have a count of 0 or less cost nothing.
            if(ordered[i] != null && ordered[i].getCount() > 0) {
               if(this.screenType == 4) {
                  Player.Army.setGold(Player.Army.getGold() - ordered[i].getCount() * ordered[i].priceFor((byte)0));
               } else {
                  Player.Army.setGold(Player.Army.getGold() - ordered[i].getCount() * ordered[i].priceFor((byte)1));
               }
            }

            ++i;
         }
      }

      if(addedAvailable || addedSelected) {
         Link.instance.sendCommand(packet);
      }

      // The base save runs whether or not a packet was sent.
      return super.save();
   }

   /**
    * Outside edit mode with nothing selected, the call is consumed and edit mode is not entered.
    */
   protected boolean toggleEditMode() {
      return !this.editing && this.getSelectedItem() == null?true:super.toggleEditMode();
   }

   public void paint(Graphics graphics) {
      try {
         // A negative capacity means stale; it is set here from the selected list's length, so 0
         // when that list is empty, and it stays stale when the list is null.
         if(this.screenType == -2 && Player.Army.getCapacity() < 0) {
            Building[] selected;
            if((selected = this.getItems((byte)1)) != null) {
               Player.Army.setCapacity(selected.length);
            }
         }

         super.paintTwoRows(graphics);
      } catch(Exception e) {
         Link.logMessage("ShopSafeBuilding " + e.getMessage());
      }

   }

   public void updateDisplay() {
      this.softKeys.setVisible(false, true);
      super.updateDisplay();
   }

   public final void reset() {
      this.items = null;
      super.reset();
   }

   /**
    * Returns true on every path, so the key is always consumed.
    */
   protected final boolean adjustSelectedValue(short amount) {
      Building selected = this.getSelectedItem();
      // If the selected item is unaffordable, a message is shown and the count is left unchanged.
      if(!Player.Army.canAfford(selected)) {
         GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(61, null));
         return true;
      } else {
         // Clamping applies when type 4 edits the selected side or type 8 edits the available
         // side, the same sides that save charges gold for.
         if(this.screenType == 4 && this.activeList != 0 || this.screenType == 8 && this.activeList == 0) {
            amount = this.clampAmount(amount, this.activeList);
         }

         // A clamped amount of 0 means no change is possible, so a message is shown; otherwise the
         // cache is dropped so list 0 is rebuilt with the new counts.
         if(amount != 0) {
            this.items = null;
            super.adjustSelectedValue(amount);
         } else {
            GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(60, null));
         }

         return true;
      }
   }

   protected final void handleKey(int keyCode) {
      int gameAction = GameCanvas.instance.getGameAction(keyCode);
      // In edit mode, left and right step the selected count by one; every other key, and every
      // key outside edit mode, goes to the base handler.
      if(this.editing) {
         switch(gameAction) {
         case Canvas.LEFT:
            this.adjustSelectedValue((short)-1);
            return;
         case Canvas.RIGHT:
            this.adjustSelectedValue((short)1);
            return;
         default:
            super.handleKey(keyCode);
         }
      } else {
         super.handleKey(keyCode);
      }
   }

   /**
    * Dragging moves the selection to the row under the pointer.
    */
   protected void onPointerDragged(int x, int y) {
      this.selectRowAt(x, y);
   }

   /**
    * Press and release are overridden to do nothing, so only dragging reacts to the pointer.
    */
   protected final void onPointerReleased(int x, int y) {
   }

   protected final void onPointerPressed(int x, int y) {
   }
}
