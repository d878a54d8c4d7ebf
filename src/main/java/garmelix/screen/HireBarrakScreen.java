/*
 * Shows a two-list hiring screen for the player's army: list 0 is built from the army's current
 * cells, list 1 comes from the base class, and the user sets counts on the selected entry. Every
 * requested count goes through hireAmount, which applies the free-slot check (canHire), the
 * base-class clamp and the budget fit (fitToBudget over getRemainingBudget). The screen type
 * passed to the constructor (1 or 2) picks the title, soft keys and which list may be edited. On
 * save both lists are packed into one packet that is sent through the link, and the cached army
 * list is dropped whenever a value changes or the screen resets.
 */
package garmelix.screen;

import javax.microedition.lcdui.Graphics;

import garmelix.FontTools;
import garmelix.game.model.Building;
import garmelix.game.model.Cell;
import garmelix.game.model.Player;
import garmelix.entity.GameCanvas;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;
import garmelix.text.Strings;

public final class HireBarrakScreen extends ItemScreen {
   /**
    * Cached list 0, rebuilt from the army cells in getItems when ItemScreen.needsReload says so;
    * set to null in adjustSelectedValue and reset so the next read rebuilds it.
    */
   private Building[] units = null;

   public HireBarrakScreen(short type) {
      super(type);
      byte panelHeight = 88;
      byte padding = 8;
      byte marginX = 16;
      byte marginBottom = 12;
      int fontHeight = FontTools.getFont(BarrakUnits.headerFont).getHeight();
      // The list is inset by marginX on both sides, so a 240-pixel-wide canvas gives a width of
      // 240 - 32 = 208.
      short width = (short)(GameCanvas.instance.getWidth() - marginX * 2);
      // The list starts below the header font, padding and panel (plus 3 pixels in setBounds) and
      // stops above the soft keys and the bottom margin.
      short height = (short)(GameCanvas.instance.getHeight() - (fontHeight + padding + panelHeight) - SoftKeys.height - marginBottom);
      this.setBounds(marginX, (short)(fontHeight + padding + panelHeight + 3), width, height, true);
      this.visibleCount = ItemScreen.computeVisibleCount(false);
      switch(type) {
      case 1:
         this.title = Strings.get(50, null);
         this.levels = new short[]{62, (short)((0x7e | (short)(1 << 8)) & ~2)};
         this.softKeys = new SoftKeys(new byte[]{81}, new byte[]{52, 55, 84, 77, 95, 102}, null);
         this.softKeys.setLabel((short)202, (byte)84);
         break;
      case 2:
         this.title = Strings.get(51, null);
         this.levels = new short[]{(short)((0x7e | (short)(2 << 8)) & ~0x40), 126};
         this.softKeys = new SoftKeys(new byte[]{81}, new byte[]{52, 55, 84, 77, 78, 95, 102}, null);
         this.softKeys.setLabel((short)148, (byte)84);
      }
   }

   protected final Building[] getItems(byte list) {
      if(list == 0) {
         if(ItemScreen.needsReload(this.units)) {
            this.units = BarrakUnits.toBuildings(Player.Army.getCells());
         }

         return this.units;
      } else {
         return super.getItems(list);
      }
   }

   /**
    * Command 77 fills the selected entry with the largest count the rules allow.
    */
   public final boolean handleCommand(Command2 event) {
      switch((byte)event.id) {
      case 77:
         Building selected;
         if((selected = this.getSelectedItem()) == null) {
            return false;
         } else if(!selected.isComplete()) {
            GameCanvas.showMessage(Strings.get(105, null), Strings.get(56, null));
            return true;
         } else {
            // The count is zeroed first so the entry's own previous count is not charged against
            // the budget; if no amount can be hired, it stays at zero.
            selected.setCount(0);
            if(this.getRemainingBudget() <= 0) {
               return false;
            } else {
               short amount;
               if((amount = this.hireAmount(this.maxAffordable(this.activeList))) <= 0) {
                  return false;
               } else {
                  selected.setCount(amount);
                  this.softKeys.setEnabled((byte) 84, true);
                  return true;
               }
            }
         }
      default:
         return super.handleCommand(event);
      }
   }

   /**
    * Returns the budget left: the stock value times 100, minus count times cost over every army
    * cell with a positive count and over every list-1 entry with a positive count. Example: stock
    * 3 gives 300; two army units at cost 50 and one pending hire at cost 80 leave 300 - 100 - 80 =
    * 120.
    */
   private int getRemainingBudget() {
      Cell[] armyCells = Player.Army.getCells();
      int total = 0;

      for(int i = 0; i < armyCells.length; ++i) {
         if(armyCells[i] != null && armyCells[i].getCount() > 0) {
            total += armyCells[i].getCount() * armyCells[i].getCost();
         }
      }

      Building[] items;
      if((items = this.getItems((byte)1)) != null && items.length > 0) {
         for(int i = 0; i < items.length; ++i) {
            if(items[i] != null && items[i].getCount() > 0) {
               total += items[i].getCount() * ((Cell)items[i]).getCost();
            }
         }
      }

      int limit = Player.Army.getStock(Player.Army.resourceId, (byte)14, 0) * 100;
      return limit - total;
   }

   /**
    * Lowers the amount to what the remaining budget pays for. With budget 120, cost 50 and amount
    * 4, 200 > 120, so the result is 120 / 50 = 2. A negative budget or no selection gives 0.
    */
   private short fitToBudget(short amount) {
      int budget;
      if((budget = this.getRemainingBudget()) < 0) {
         return 0;
      } else {
         Building selected;
         if((selected = this.getSelectedItem()) == null) {
            return 0;
         } else {
            Cell cell = (Cell)selected;
            if(cell.getCost() * amount > budget) {
               amount = (short)(budget / cell.getCost());
            }

            return amount;
         }
      }
   }

   /**
    * The loop reads armyCells[0..4], so the army array must hold at least five entries. Pending
    * list-1 entries of other types with a positive count also use up slots. The method returns
    * true while at least one slot is left.
    */
   private boolean canHire() {
      Building selected;
      if((selected = this.getSelectedItem()) == null) {
         return false;
      } else {
         Cell target = (Cell)selected;
         Cell[] armyCells = Player.Army.getCells();
         // the army has five slots; every slot held by another unit type takes one away
         short freeSlots = 5;

         for(byte i = 0; i < 5; ++i) {
            if(armyCells[i] != null && !armyCells[i].matches(target)) {
               --freeSlots;
            }
         }

         Building[] items;
         if((items = this.getItems((byte)1)) != null) {
            for(byte i = 0; i < items.length; ++i) {
               if(items[i] != null && !items[i].matches(target) && items[i].getCount() > 0) {
                  --freeSlots;
               }
            }
         }

         if(freeSlots > 0) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the count to apply, or 0 after showing a message that names the rule that blocked it.
    * In type 1 only list 1 is editable, and the result is the smaller of the clamped and
    * budget-fitted values; both are computed from the raw amount.
    */
   private short hireAmount(short amount) {
      if(this.screenType == 1 && this.activeList == 1) {
         if(!this.canHire()) {
            GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(59, null));
            return 0;
         }

         short clamped;
         if((clamped = this.clampAmount(amount, (byte)1)) == 0) {
            GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(60, null));
            return 0;
         }

         short affordable;
         if((affordable = this.fitToBudget(amount)) == 0) {
            GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(58, null));
            return 0;
         }

         return (short)Math.min(clamped, affordable);
      } else if(this.screenType == 2) {
         // In type 2, list 0 is only clamped, and list 1 is checked for slots and budget but not
         // clamped.
         if(this.activeList == 0) {
            short clamped;
            if((clamped = this.clampAmount(amount, (byte)0)) == 0) {
               GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(60, null));
               return 0;
            } else {
               return clamped;
            }
         } else if(this.activeList == 1) {
            if(!this.canHire()) {
               GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(59, null));
               return 0;
            } else {
               short affordable;
               if((affordable = this.fitToBudget(amount)) == 0) {
                  GameCanvas.showMessage(Strings.get(105, null) + "!", Strings.get(58, null));
                  return 0;
               } else {
                  return affordable;
               }
            }
         } else {
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Always reports the input as handled. A rejected amount (0) leaves the entry unchanged.
    */
   protected final boolean adjustSelectedValue(short amount) {
      short allowed;
      if((allowed = this.hireAmount(amount)) != 0) {
         this.units = null;
         super.adjustSelectedValue(allowed);
      }

      return true;
   }

   protected final boolean save() {
      if(this.screenType == 2) {
         Player.Army.setCapacity(-1);
      }

      // Both addItemsToOrder calls run before the test below, so entries from both lists go into
      // the packet even when the first call reports items.
      Packet packet = new Packet(Commands.codes[25], (short)200, Commands.codes[17]);
      boolean unitsAdded = ItemScreen.addItemsToOrder(packet, this.getItems((byte)0));
      boolean hiredAdded = ItemScreen.addItemsToOrder(packet, this.getItems((byte)1));
      // In type 1 the food cost of each hired entry, count times priceFor(0), is deducted locally
      // before the order is sent.
      if(this.screenType == 1) {
         Building[] items = this.getItems((byte)1);

         for(short i = 0; i < items.length; ++i) {
            if(items[i] != null && items[i].getCount() > 0) {
               Player.Army.setFood(Player.Army.getFood() - items[i].getCount() * items[i].priceFor((byte)0));
            }
         }
      }

      // The packet is sent only when at least one list added something; super.save runs either
      // way.
      if(unitsAdded || hiredAdded) {
         Link.instance.sendCommand(packet);
      }

      return super.save();
   }

   public final void updateDisplay() {
      this.softKeys.setVisible(false, true);
      // List 0 of type 1 is view-only, so the base display update is skipped there.
      if(this.screenType == 1 && this.activeList == 0) {
         return;
      }
      super.updateDisplay();
   }

   protected final boolean toggleEditMode() {
      Building selected = this.getSelectedItem();
      if(this.editing || selected != null) {
         // Editing is refused on the view-only list, and incomplete entries only show a notice.
         if(this.screenType == 1 && this.activeList == 0) {
            return true;
         } else if(!selected.isComplete()) {
            GameCanvas.showMessage(Strings.get(105, null), Strings.get(56, null));
            return true;
         } else {
            return super.toggleEditMode();
         }
      } else {
         return true;
      }
   }

   /**
    * With any entries set, the user must confirm through a dialog handled by HireCallback;
    * otherwise the screen moves straight to the screen for code 15.
    */
   protected final boolean confirm() {
      if(this.hasAnyItems()) {
         GameCanvas.showDialog(Strings.get(135, null), Strings.get(192, null), "", new HireCallback(this));
         return true;
      } else {
         return super.goToScreen(Commands.codes[15]);
      }
   }

   public final void paint(Graphics graphics) {
      try {
         Building[] items;
         // Save sets the capacity to -1 for type 2, and the next paint stores the list-1 length as
         // the new capacity.
         if(this.screenType == 2 && Player.Army.getCapacity() < 0 && (items = this.getItems((byte)1)) != null) {
            Player.Army.setCapacity(items.length);
         }

         super.paintTwoRows(graphics);
         // Soft key 77, the fill-to-maximum command, is enabled only while list 1 is active.
         if(this.activeList == 1) {
            this.softKeys.setEnabled((byte) 77, true);
         } else {
            this.softKeys.setEnabled((byte) 77, false);
         }
      } catch (Exception e) {
         Link.logMessage("HireBarrakScreen " + e.getMessage());
      }
   }

   public final void reset() {
      this.units = null;
      super.reset();
   }

   protected final void onPointerPressed(int x, int y) {
   }

   /**
    * Press and release do nothing; dragging moves the selection to the row under the pointer.
    */
   protected final void onPointerDragged(int x, int y) {
      this.selectRowAt(x, y);
   }

   protected final void onPointerReleased(int x, int y) {
   }
}
