package garmelix.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import garmelix.FontTools;
import garmelix.Main2;
import garmelix.entity.BaseScreen;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.game.model.Player;
import garmelix.text.Strings;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public final class ChatScreen extends BarrakUnits implements CommandListener {

   
   /** Listado de salas a mostrar */
   public String[] items;
   
   /** Índices de las salas a mostrar */
   public int[] roomIds;
   
   /** Posición del listado */
   private byte selectedIndex;
   
   /** Índice del elemento con el foco en el listado de mensajes */
   private int cursor;
   
   /** Opciones mostradas al seleccionar una sala */
   private String[] statusLines;

   /** Mensajes a mostrar */
   private ItemList messageList;
   
   /** Identificadores de los mensajes del listado */
   private int[] pendingIds;
   
   /** Sala actual en la que entro al chat */
   private byte currentIndex;
   
   /** Título de la pantalla actual */
   private String title;
   
   /** Estado actual del chat */
   public byte state;
   
   /** Form creado para mostrar la entrada de datos */
   private Form form = null;
   
   /** Comando aceptar del form */
   private Command sendCommand;
   
   /** Comando cancelar del form */
   private Command backCommand;
   
   /** Campo de entrada de datos del form */
   private TextField inputField;
   
   /** Índice del mensaje actual de la lista de mensajes en espera */
   private int pendingIndex;
   
   /** Lista de mensajes en espera */
   private String[] pendingTexts;

   /** Nombres asociados a los mensajes en espera */
   private String[] pendingNames;
   
   /** ¿Es privada? */
   private boolean isPrivate;
   
   private static ChatScreen instance;
   
   /**
    * Devuelve la referencia de esta clase
    * @return instancia de la pantalla del chat
    */
   public static final ChatScreen getInstance() {
      // The screen is created lazily. The chat flag is set, the screen is shown, and the opening
      // request is sent only on the first call after close.
      if (instance == null) {
         Player.Army.chatOpen = true;
         instance = new ChatScreen();
         GameCanvas.instance.show(instance, true);
         Packet packet = new Packet(Commands.codes[60],
               (short) 0,
               Commands.codes[61]);
         Link.instance.sendCommand(packet);
      }
      return instance;
   }

   /**
    * Crea la pantalla del chat y sus teclas
    */
   private ChatScreen() {
      super();
      screenType = -107;
      title = Strings.get(81, null);
      super.subtitle = Strings.get(154, null);
      items = null;
      roomIds = null;
      softKeys = new SoftKeys(new byte[] {
            51,
            81,
            96,
            58,
            98
      }, new byte[] { 
            52, 
            55, 
            97 
      }, null);
      softKeys.setLabel((short) 208, (byte) 98);
      softKeys.setLabel((short) 169, (byte) 97);
      softKeys.setLabel((short) 34, (byte) 55);
      softKeys.setEnabled((byte) 98, true);
      // Lista mensajes
      messageList = new ItemList((short) 16, 
            (short) (FontTools.getFont(BarrakUnits.headerFont).getHeight() + 8),
            (short) (GameCanvas.instance.getWidth() - 30),
            (short) (GameCanvas.instance.getHeight() - FontTools.getFont(BarrakUnits.headerFont).getHeight() - 22
                  - SoftKeys.height), false, false);
      softKeys.setLabel((short) 152, (byte) 96);
      softKeys.setLabel((short) 153, (byte) 58);
      softKeys.setEnabled((byte) 51, true);
      softKeys.setEnabled((byte) 96, true);
      softKeys.setEnabled((byte) 58, true);
   }

   /**
    * Muestra las opciones de la sala seleccionada con sus contadores
    * @param localChatSize contador de la primera opción
    * @param clanChatSize contador de la segunda opción
    */
   public final void showStatusPair(int localChatSize, int clanChatSize) {
      reset();
      state = 2;
      super.subtitle = items[currentIndex];
      if (roomIds[currentIndex] != -1) {
         statusLines = new String[2];
         statusLines[0] = Strings.get(80, null) + "(" + localChatSize + ")";
         statusLines[1] = Strings.get(160, null) + "(" + clanChatSize + ")";
      } else {
         statusLines = new String[2];
         statusLines[0] = Strings.get(66, null) + "(" + localChatSize + ")";
         statusLines[1] = Strings.get(67, null) + "(" + clanChatSize + ")";
      }
   }
   /**
    * Muestra los mensajes de la sala seleccionada
    * @param names nombres de los jugadores
    * @param texts mensaje de los jugadores
    * @param ids identificadores de los mensajes
    */
   public final void enterRoom(String[] names, String[] texts, int[] ids) {
      reset();
      pendingIds = ids;
      messageList.clear();
      appendMessages(names, texts, ids);
      // After reset the cursor is 0, so the first item gets focus, but only when the batch is not
      // empty.
      if (names != null && names.length > 0)
         messageList.getItem(cursor).setStyle(BarrakUnits.focusStyle, 2);
      title = items[currentIndex];
      super.subtitle = Strings.get(160, null);
      state = 4;
      softKeys.setLabel((short) 156, (byte) 81);

   }
   /**
    * Dibuja la pantalla actual
    * @param g gráfico a dibujar
    */
   public final void paintContent(Graphics g) {
      super.paintContent(g);
      // Taking the monitor again in the nested block works because Java monitors are reentrant.
      // The state and the queued arrays are read under the same lock that queueMessages holds.
      synchronized (this) {
         switch (state) {
         case 1:
            if (items != null)
               BarrakUnits.drawList(g, (short) (FontTools.getFont(BarrakUnits.captionFont).getHeight() + 10),
                     items, selectedIndex,
                     (byte) 3, BaseScreen.textColor,
                     FontTools.getFont(BarrakUnits.itemFont));
            break;
         case 2:
            if (statusLines != null)
               BarrakUnits.drawList(g, (short) (FontTools.getFont(BarrakUnits.captionFont).getHeight() + 10),
                     statusLines, selectedIndex,
                     (byte) 3, BaseScreen.textColor,
                     FontTools.getFont(BarrakUnits.itemFont));
            break;
         case 3:
         case 4:
            messageList.paint(g, (byte) 0);
            break;
         default:
            break;
         }
         updateSoftKeys();
         softKeys.paint(g);
         // Si hay mensajes que mostrar
         if (pendingTexts != null)
            synchronized (this) {
               // The queue is handed to addLine in order, the line at pendingIndex for each free
               // line that freeLine finds. The arrays are released only once pendingIndex
               // is past the last index.
               if (pendingIndex != pendingTexts.length) {
                  for (short i = (short) pendingIndex; i < pendingTexts.length; i++) {
                     if (GameCanvas.instance.freeLine() >= 0) {
                        GameCanvas.instance.addLine(pendingNames[pendingIndex], pendingTexts[pendingIndex]);
                        pendingIndex++;
                     }
                  }
               } else {
                  pendingNames = null;
                  pendingTexts = null;
                  pendingIndex = 0;
               }
            }
      }
   }

   /**
    * Actualizamos las teclas de acuerdo al estado actual
    */
   public final void updateSoftKeys() {
      if (state != 1)
         softKeys.setEnabled((byte) 55, true);
      else
         softKeys.setEnabled((byte) 55, false);
      
      // This runs on every paint. Key 81 is disabled here only in state 4 with an empty list, and
      // state 3 then overrides it below.
      if (state == 4 && messageList.isEmpty()) {
         softKeys.setEnabled((byte) 81, false);
      } else
         softKeys.setEnabled((byte) 81, true);
      
      if (state == 3) {
         softKeys.setEnabled((byte) 81, false);
         boolean showQuit = false; 
         if (roomIds[currentIndex] == -1) {
            if (!messageList.isEmpty()) {
               if (isPrivate)
                  softKeys.setLabel((short) 156, (byte) 81);
               else
                  softKeys.setLabel((short) 157, (byte) 81);
               showQuit = true;
            }
         }
         else {
            showQuit = true;
            if (messageList.isEmpty())
               softKeys.setLabel((short) 156, (byte) 81);
            else
               softKeys.setLabel((short) 157, (byte) 81);
         }
         // In state 3, key 81 ends disabled only for a room with id -1 and an empty list. Every
         // other case enables it.
         if (showQuit)
            softKeys.setEnabled((byte) 81, true);
      }
   }
   /**
    * Control de las acciones según la tecla pulsada
    * @param e comando con la acción a recibir
    * @return valor lógico que determina si la acción ha sido
    *         procesada
    */
   public final boolean handleCommand(Command2 e) {
      switch ((byte) e.id) {
      case 98:
         sendMessage((byte) 0, (byte) 0);
         break;
      // Salida del chat y liberamos variables
      case 97:
         close();
         break;
      case 81:
         switch (state) {
         // Se entra en la sala seleccionada
         case 1:
            byte index;
            // This checks the index before reading roomIds, so a stale selection never sends a
            // request.
            if ((index = selectedIndex) >= 0 && index < roomIds.length) {
               currentIndex = selectedIndex;
               requestRoom(roomIds[index], true);
            }
            break;
         case 2:
            // A room id of -1 changes both the option labels in showStatusPair and what each
            // option does.
            if (roomIds[currentIndex] != -1) {
               if (selectedIndex == 0)
                  sendMessage((byte) 0, (byte) 0);
               else if (selectedIndex == 1)
                  try {
                     Packet packet = new Packet(
                           Commands.codes[61], (short) 0,
                           Commands.codes[61]);
                     Link.instance.sendCommand(packet);
                  } catch (Exception e2) {
                     Link.logMessage("MSG_LIST: " + e2.getMessage());
                  }
            }
            else {
               // isPrivate records whether the second option was chosen. updateSoftKeys later uses
               // it to pick label 156 or 157 for key 81.
               isPrivate = selectedIndex != 0;
               // The action sent is 1 or 2, never 0, so sendMessage always writes the second byte
               // here.
               sendMessage((byte) 0, (byte) (selectedIndex + 1));
            }
            break;
         // Formulario para escribir un mensaje
         case 3:
         case 4:
         {
            String focusedText = null;
            if (messageList.getItem(cursor) != null)
               focusedText = messageList.getItem(cursor).getText();
            boolean hasFocusedText = focusedText != null;
            // The form and its commands are built once and reused. deleteAll clears the old items
            // before each use.
            if (form == null) {
               form = new Form(Strings.get(79, null));
               sendCommand = new Command(Strings.get(129, null),
                     javax.microedition.lcdui.Command.OK, 1);
               backCommand = new Command(Strings.get(34, null),
                     javax.microedition.lcdui.Command.BACK, 1);
               form.addCommand(sendCommand);
               form.addCommand(backCommand);
               form.setCommandListener(instance);
            }
            form.deleteAll();

            // Elección entre mensaje para todos o privado
            if (hasFocusedText && roomIds[currentIndex] != -1) {
               ChoiceGroup group = new ChoiceGroup(Strings.get(
                     79, null), ChoiceGroup.EXCLUSIVE);
               group.append(Strings.get(155, null), null);
               group.append(Strings.get(159, null) + " ("
                     + focusedText + ")", null);
               form.append(group);
            }

            // The text field is reused and emptied so earlier input does not show up again.
            if (inputField == null) {
               inputField = new TextField(Strings.get(79, null), "", 200,
                     TextField.ANY);
            } else {
               inputField.setString("");
            }

            form.append(inputField);

            Display.getDisplay(Main2.instance).setCurrent(form);
            break;
         }
         default:
            break;
         }
         break;
      case 58:
         sendMessage((byte) 1, (byte) 0);
         break;
      case 96:
         sendMessage((byte) 2, (byte) 0);
         break;
      case 55:
         // Only state 3 resets before going back, which empties the list and the selection.
         if (state == 3)
            reset();
         switch (state) {
         // Volver a la lista de salas
         case 2:
            state = 1;
            super.subtitle = Strings.get(154, null);
            title = Strings.get(81, null);
            softKeys.unbind((byte) 81);
            // Going back to the room list requests room -100 with the non-live header.
            requestRoom(-100, false);
            break;
         // Volver a pedir los mensajes de la sala
         case 3:
         case 4:
            requestRoom(roomIds[currentIndex], true);
            title = Strings.get(81, null);
            super.subtitle = items[currentIndex];
            softKeys.unbind((byte) 81);
            break;
         }
         break;
      default:
         return super.handleCommand(e);
      }
      return true;
   }
   
   /**
    * Cambia la selección o desplaza el listado según la tecla pulsada
    * @param key tecla presionada
    */
   protected final void handleKey(int key) {
      switch (state) {
      case 1:
      case 2:

         int size = -1;
         switch (state) {
         case 1:
            if (items != null)
               size = items.length;
            break;
         case 2:
            if (statusLines != null)
               size = statusLines.length;
            break;
         default:
            break;
         }

         // A size of -1 means no list has arrived yet for this state, so keys are ignored.
         if (size == -1)
            return;

         if (GameCanvas.instance.getGameAction(key) == Canvas.DOWN) {
            // The selection wraps around. With 3 entries, DOWN on index 2 goes to 0, and UP on 0
            // goes to 2. The index is a byte, so lists are limited to 127 entries.
            if (selectedIndex < size - 1)
               selectedIndex++;
            else
               selectedIndex = 0;
         } else if (GameCanvas.instance.getGameAction(key) == Canvas.UP) {
            if (selectedIndex > 0)
               selectedIndex--;
            else
               selectedIndex = (byte) (size - 1);
         }
         break;
      // Desplazamiento con los pulsadores en el chat
      case 3:
      case 4:
         int newCursor = -1;
         if (GameCanvas.instance.getGameAction(key) == Canvas.DOWN) {
            // Cursor movement only stops on items in the name colour, so focus lands on the name
            // item of each message and never on its text.
            newCursor = messageList.nextIndex(cursor + 1, BaseScreen.nameColor);
            // If the next focusable item is outside the valid range, the list scrolls instead.
            // Setting newCursor to -1 leaves the focus where it is.
            if (!messageList.isValidIndex(newCursor)) {
               messageList.scrollDown();
               newCursor = -1;
            }
            if (newCursor != -1)
               selectedIndex++;
         } else if (GameCanvas.instance.getGameAction(key) == Canvas.UP) {
            newCursor = messageList.previousIndex(cursor - 1, BaseScreen.nameColor);
            if (!messageList.isValidIndex(newCursor)) {
               messageList.scrollUp();
               newCursor = -1;
            }
            if (newCursor != -1)
               selectedIndex--;
         }

         // The old item is blurred before the new one is focused, so only one item is highlighted
         // at a time.
         if (newCursor != -1) {
            messageList.getItem(cursor).deactivate();
            cursor = newCursor;
            messageList.getItem(cursor).setStyle(BarrakUnits.focusStyle, 2);
         }
         break;
      }
   }
   
   /**
    * Realiza la petición al servidor de los mensajes de una sala
    * @param roomId identificador de la sala
    * @param livemode elige el tercer valor de la cabecera del paquete
    */
   private void requestRoom(int roomId, boolean livemode) {
      try {
         Packet packet;
         if (livemode)
            packet = new Packet(Commands.codes[57],
                  (short) 4, Commands.codes[57]);
         else
            packet = new Packet(Commands.codes[57],
                  (short) 4, (short) 0);
            packet.writeInt(roomId);
            Link.instance.sendCommand(packet);
            // The list is cleared only after the send returns. If the request throws, the old
            // messages stay and the error is only logged.
            messageList.clear();
      } catch (Exception e) {
         Link.logMessageOrError("select room: " + e.getMessage(), false);
      }
   }
   
   /**
    * Envía al servidor un mensaje
    * @param mode modo del mensaje
    * @param action tipo de acción, no se envía si es 0
    */
   private static void sendMessage(byte mode, byte action) {
      try {
         Packet packet = new Packet(Commands.codes[58],
               (short) 0, Commands.codes[56]);
         packet.writeByte((byte) mode);
         // An action of 0 is left out, so the packet then carries only the mode byte.
         if (action != 0)
            packet.writeByte((byte) action);
         Link.instance.sendCommand(packet);
      } catch (Exception e) {
         Link.logMessage("MSG_LIST: " + e.getMessage());
      }
   }
   
   /**
    * Salida del chat
    */
   public static void close() {
      // Salida del chat y liberamos variables
      Player.Army.chatOpen = false;
      // instance is cleared before the close packet is sent. Even if the send fails, the next
      // getInstance builds a new screen and sends a new request.
      instance = null;
      try {
         Packet packet = new Packet(Commands.codes[60]);
         packet.writeByte((byte) 1);
         Link.instance.sendCommand(packet);
      } catch (Exception e) {
         Link.logMessage("closeChat " + e.getMessage());
      }
      // The canvas resumes whether or not the close packet was sent.
      GameCanvas.instance.closeScreen();
   }

   /**
    * Inicia las variables de la clase para un nuevo estado
    */
   public void reset() {
      // This restores the default soft keys and binds key 81 to label 7 before each new state.
      softKeys.setEnabled((byte) 51, true);
      softKeys.setEnabled((byte) 96, true);
      softKeys.setEnabled((byte) 58, true);
      softKeys.setLabel((short) 7, (byte) 81);
      softKeys.setEnabled((byte) 98, true);
      selectedIndex = 0;
      cursor = 0;
      messageList.clear();
   }
   
   /**
    * Añade nuevos mensajes al listado
    * @param names listado con los nombres
    * @param texts listado con los mensajes de todos los jugadores
    * @param ids identificadores de los mensajes
    */
   public final void appendRoom(String[] names, String[] texts, int[] ids) {
      if (!messageList.isEmpty())
         messageList.getItem(cursor).deactivate();
      
      // Si hay demasiados mensajes se vacía el listado
      if (pendingIds != null && pendingIds.length > 15)
         clearPending();
      if (pendingIds == null)
         pendingIds = ids;
      else {
         int[] aux = new int[pendingIds.length + ids.length];
         // The new ids go to the front and the older ones follow them. For example, pending [7, 8]
         // plus incoming [9] gives [9, 7, 8].
         System.arraycopy(pendingIds, 0, aux, ids.length, pendingIds.length);
         System.arraycopy(ids, 0, aux, 0, ids.length);
         pendingIds = aux;
      }

      appendMessages(names, texts, ids);
      if (!messageList.isEmpty()) {
         // After appending, focus goes back to the first item and the cursor and selection are
         // reset to match.
         messageList.getItem(0).setStyle(BarrakUnits.focusStyle, 2);
         selectedIndex = 0;
         cursor = 0;
      }
   }
   
   /**
    * Elimina todos los mensajes pendientes y actualizamos softkeys
    */
   private void clearPending() {
      pendingIds = null;
      selectedIndex = 0;
      cursor = 0;
      messageList.clear();
      softKeys.setEnabled((byte) 98, true);
   }

   /**
    * Entramos al chat de la sala
    * @param names nombre de todos los jugadores
    * @param texts mensajes de todos los jugadores
    * @param ids identificadores de los mensajes
    * @param canWrite junto con isSending, decide qué teclas se desactivan
    * @param isSending junto con canWrite, decide qué teclas se desactivan
    */
   public final void enterChat(String[] names, String[] texts, int[] ids,
         boolean canWrite, boolean isSending) {
      // reset and clearPending run first, so key 98 is disabled after the defaults have been
      // restored.
      reset();
      clearPending();
      softKeys.setEnabled((byte) 98, false);
      // Nuevo estado
      if (state != 3) {
         title = items[currentIndex];
         super.subtitle = Strings.get(80, null);
         state = 3;
         messageList.clear();
      }
      appendRoom(names, texts, ids);

      // Key 51 is disabled in every branch. Key 96 is disabled only when canWrite is set, and key
      // 58 only when isSending is set.
      if (canWrite && isSending) {
         softKeys.setEnabled((byte) 51, false);
         softKeys.setEnabled((byte) 96, false);
         softKeys.setEnabled((byte) 58, false);
      } else if (isSending) {
         softKeys.setEnabled((byte) 51, false);
         softKeys.setEnabled((byte) 58, false);

      } else if (canWrite) {
         softKeys.setEnabled((byte) 51, false);
         softKeys.setEnabled((byte) 96, false);
      }
   }

   /**
    * Opciones de escribir nuevo mensaje
    * @param command opción seleccionada
    * @param d pantalla actual
    */
   public final void commandAction(Command command, Displayable d) {
      if (command == backCommand)
         Display.getDisplay(Main2.instance).setCurrent(GameCanvas.instance);
      else if (command == sendCommand) {
         String text;
         // Empty or whitespace-only input sends nothing and leaves the form open.
         if ((text = inputField.getString()) != null && !text.trim().equals("")) {
            try {
               Packet packet = new Packet(Commands.codes[56]);
               boolean isUnicast = false;
               // A ChoiceGroup sits at position 0 only when handleCommand added one. Otherwise
               // item 0 is the text field. Both the short and the fully qualified class name are
               // accepted.
               String formClass = form.get(0).getClass().getName();
               if (formClass.equalsIgnoreCase("ChoiceGroup")
                     || formClass.equalsIgnoreCase("javax.microedition.lcdui.ChoiceGroup")) {
                  ChoiceGroup group;
                  isUnicast = (group = (ChoiceGroup) form.get(0)) != null
                        && group.getSelectedIndex() != 0;
               }
               // Rooms with id -1 always send to the focused item's id. Other rooms do so only
               // when the second choice is picked. A broadcast sends mode 0 with id 0.
               if (isUnicast || roomIds[currentIndex] == -1) {
                  packet.writeByte((byte) 1);
                  packet.writeInt(messageList.getItem(cursor).getId());
               } else {
                  packet.writeByte((byte) 0);
                  packet.writeInt(0);
               }
               packet.writeString(text);
               Link.instance.sendCommand(packet);
               // The canvas is shown again only after a successful send. If an exception occurs,
               // it is logged and the form stays on screen.
               Display.getDisplay(Main2.instance).setCurrent(GameCanvas.instance);
            } catch (Exception e) {
               Link.logMessage("Chat3 sendMsg: " + e.getMessage());
            }
         }
      }
   }

   /**
    * Añade mensajes al listado o los notifica
    * @param names nombres de los jugadores
    * @param texts mensajes de los jugadores
    * @param ids identificadores de los mensajes
    */
   public final synchronized void queueMessages(String[] names, String[] texts, int[] ids) {
      // In rooms with id -1, incoming messages go into the visible list rather than through
      // addLine.
      if (roomIds[currentIndex] == -1) {
         appendRoom(names, texts, ids);
      } else {
         int i;
         // Batches of more than 5 texts are queued and handed out by paintContent. Smaller batches
         // go straight to addLine.
         if (texts.length > 5) {
            // Primera vez
            if (pendingNames == null) {
               pendingNames = new String[texts.length];
               pendingTexts = new String[texts.length];
               for (i = 0; i < texts.length; i++) {
                  // Null or blank texts leave a null slot. A kept entry reads "name: text", for
                  // example "p1" and "hi" become "p1: hi".
                  if (texts[i] != null && !texts[i].trim().equals(""))
                     // Notifica el texto
                     pendingTexts[i] = new StringBuffer(String.valueOf(names[i]))
                           .append(": ").append(texts[i]).toString();
               }
               pendingIndex = 0;
            }
            // Se añaden a los mensajes en espera
            else {
               String aux[] = new String[pendingTexts.length + texts.length];
               System.arraycopy(pendingTexts, 0, aux, 0, pendingTexts.length);
               System.arraycopy(texts, 0, aux, pendingTexts.length, texts.length);
               pendingTexts = aux;

               aux = new String[pendingNames.length + texts.length];
               System.arraycopy(pendingNames, 0, aux, 0, pendingNames.length);
               System.arraycopy(names, 0, aux, pendingNames.length, texts.length);
               pendingNames = aux;

            }
         } 
         else {
            for (i = 0; i < texts.length; i++)
               // Notifica el texto
               GameCanvas.instance.addLine(names[i], texts[i]);
         }
      }
   }

   /**
    * Procesa los mensajes entrantes y los añade al final el listado
    * 
    * @param names nombres de los jugadores
    * @param texts mensajes de los jugadores
    * @param ids identificadores de los mensajes, que llevan sus textos y nombres
    */
   private void appendMessages(String[] names, String[] texts, int[] ids) {
      // The scroll offset grows by 10 only when messages are added to an empty list.
      if (messageList.isEmpty())
         messageList.scrollOffset += 10;
      // Añade los mensajes al final del listado
      for (int i = 0; i < texts.length; i++) {
         synchronized (this) {
            messageList.addText(texts[i], BaseScreen.textColor, true, ids[i]);
            // El nombre se añade tras el texto
            messageList.addText(names[i], BaseScreen.nameColor, true,
                  ids[i]);
         }
      }
   }

   /**
    * Devuelve el título de esta pantalla
    * @return título de la pantalla
    */
   public final String getTitle() {
      return title;
   }

   /**
    * Evento de pulsación del jugador sobre la pantalla
    * @param x posición de la pantalla donde se ha pulsado
    * @param y posición de la pantalla donde se ha pulsado
    */
   protected final void pointerPressed(int x, int y) {
      
   }

   /**
    * Evento de mantener pulsado sobre una posición del juego
    * @param x coordenada X pulsada
    * @param y coordenada Y pulsada
    */
   protected final void pointerDragged(int x, int y) {
      
   }

   /**
    * Evento de soltar el dedo de la pantalla
    * @param x coordenada X del puntero
    * @param y coordenada Y del puntero
    */
   protected final void pointerReleased(int x, int y) {    
   }
}
