/*
 * Walks the chat as a user would: open, the room list, a room's options, live chat, writing,
 * incoming lines, the message list, closing and reopening. All tests share one MIDlet started once
 * from chat.txt, and NAME_ASCENDING runs them a to h, so each starts on the screen the previous
 * one left. Each test records Harness.log.size() as at before acting. sent then matches only log
 * lines after it, and also waits for the canvas to be unblocked, so the next keys reach a free
 * screen.
 */
package garmelix.entity;

import static garmelix.entity.Harness.texts;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import garmelix.FontTools;
import garmelix.Main2;
import garmelix.game.model.Player;
import garmelix.screen.ChatScreen;

/** The chat's jobs, in a user's order, on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start("chat.txt");
    }

    static ChatScreen chat() {
        return ChatScreen.getInstance();
    }

    static void keys(int... codes) {
        // Keys go straight to the canvas with no repaint between them.
        for (int code : codes) GameCanvas.instance.keyPressed(code);
    }

    /** Awaits the request's log line, the condition and the keys. */
    static void sent(String request, int at, Callable<Boolean> c) throws Exception {
        Harness.await(request, at, 5000);
        Harness.until(() -> c.call() && !GameCanvas.instance.isBlocked(), 5000);
    }

    /** The soft key's menu. */
    static String menu(int key) {
        texts(0);
        keys(key);
        // The left key's menu is read with 4, the right key's with 124. The result is the labels
        // joined by '|', such as "Reply|Local|".
        String menu = texts(key == -6 ? 4 : 124);
        keys(key == -6 ? -7 : -6);
        return menu;
    }

    /** Chooses a command by its label. */
    static void choose(int key, String label) {
        texts(0);
        keys(key);
        // With no menu open, the key itself already ran its single command.
        if (GameCanvas.instance.isMenuOpen()) {
            String menu = texts(key == -6 ? 4 : 124);
            // Moves down until the menu text starts with the label. Menu "Write|Reply|Trade|" and
            // label "Trade" take two -2 presses before -5.
            for (; !menu.startsWith(label + "|") && menu.length() > 0; menu = menu.substring(menu.indexOf('|') + 1)) keys(-2);
            keys(-5);
        }
    }

    /** The selection bar (rooms) or focus frame (messages) on row i. */
    static boolean marked(int i) {
        int small = FontTools.getFont(0).getHeight();
        int y = FontTools.getFont(1).getHeight() + 18 + i * (small + 2);
        // Below state 3, the test looks for the bar colour at x 12, with rows small+4 apart. From
        // state 3 on, it wants the frame colour just above and below a message row, with rows
        // small+2 apart below the large font.
        return chat().state < 3 ? Harness.pixel(12, small + 10 + i * (small + 4) + small / 2) == 0x404860
                : Harness.pixel(17, y - 1) == 0xFFD040 && Harness.pixel(17, y + small) == 0xFFD040;
    }

    /** Opens the Write form. */
    static Form form(String label) throws Exception {
        choose(-6, label);
        Display display = Display.getDisplay(Main2.instance);
        Harness.until(() -> display.getCurrent() instanceof Form, 5000);
        return (Form) display.getCurrent();
    }

    /** Send: choice 0 to all, 1 to the player, -1 none. */
    static void send(Form form, int choice, String text) {
        if (choice >= 0) ((ChoiceGroup) form.get(0)).setSelectedIndex(choice, true);
        ((TextField) form.get(form.size() - 1)).setString(text);
        for (Object c : MIDletBridge.getMIDletAccess(Main2.instance).getDisplayAccess().getCurrentUI().getCommandsUI()) {
            // Fires the OK command on the chat directly rather than through a key.
            if (((CommandUI) c).getCommand().getCommandType() == Command.OK) chat().commandAction(((CommandUI) c).getCommand(), form);
        }
    }

    @Test
    public void a_opensSendsItsRequestAndShowsTheRooms() throws Exception {
        // Opening asks with code 60, an empty payload and reply 61, and the reply shows the rooms
        // in state 1.
        Harness.await("recv cmd=60 reply=61 len=0", 20000);
        Harness.until(() -> chat().state == 1, 5000);
        assertTrue(Player.Army.chatOpen);
        assertTrue(GameCanvas.instance.getCurrent() == chat());
        assertArrayEquals(new String[]{"General", "Trade", "Private"}, chat().items);
        // Up from the first of three rooms wraps to row 2, and down from there wraps back to 0.
        keys(-1);
        assertTrue(marked(2));
        keys(-2);
        assertTrue(marked(0));
    }

    @Test
    public void b_entersARoomShowingItsOptions() throws Exception {
        int at = Harness.log.size();
        choose(-6, "Edit");
        // Entering the first room sends its id 1 as four bytes and awaits 57.
        sent("recv cmd=57 reply=57 len=4 payload=00 00 00 01", at, () -> chat().state == 2);
        assertEquals("Chat|General|Live chat(3)|Messages(2)|", texts(8) + texts(232) + texts(120));
    }

    @Test
    public void c_liveChatFocusAndFlags() throws Exception {
        int at = Harness.log.size();
        choose(-6, "Edit");
        sent("recv cmd=58 reply=56 len=1 payload=00", at, () -> chat().state == 3);
        assertEquals("Hello all|Ann|Selling iron|Bob|Who trades wood?|Cid|", texts(16));
        assertTrue(marked(0));
        keys(-2, -2);
        assertTrue(marked(3));
        keys(-1);
        assertTrue(marked(1));
        // canWrite: 51, 96 off; isSending: 51, 58
        assertEquals("Reply|Local|", menu(-6));
        // Each switch re-requests live chat with the next channel byte, 01 then 02.
        choose(-6, "Local");
        sent("recv cmd=58 reply=56 len=1 payload=01", at, () -> texts(16).startsWith("Local news|"));
        assertEquals("Reply|Trade|", menu(-6));
        choose(-6, "Trade");
        sent("recv cmd=58 reply=56 len=1 payload=02", at, () -> texts(16).startsWith("Trade news|"));
        assertEquals("Write|Reply|Trade|Local|", menu(-6));
    }

    @Test
    public void d_writesToAllOrToAPlayerButNoBlank() throws Exception {
        int at = Harness.log.size();
        Form form = form("Reply");
        // A blank text leaves the form on screen and sends nothing.
        send(form, 1, "  ");
        assertTrue(Display.getDisplay(Main2.instance).getCurrent() == form);
        send(form, 0, "yo");
        at = Harness.await("recv cmd=56", at, 5000);
        // Nine bytes: choice 00, id 00 00 00 00, then writeUTF of "yo" as 00 02 79 6f.
        assertTrue(Harness.log.get(at).endsWith("reply=0 len=9 payload=00 00 00 00 00 00 02 79 6f"));
        send(form("Reply"), 1, "hi");
        // To the player: choice 01, the player id 0x0f = 15, then "hi".
        Harness.await("recv cmd=56 reply=0 len=9 payload=01 00 00 00 0f 00 02 68 69", at, 5000);
    }

    @Test
    public void e_incomingBecomeLinesOrWaitInTheQueue() throws Exception {
        Harness.until(() -> texts(2).equals("Fay: Hi there|Gus: Welcome|Kai: Good day|Lev: Hello|"), 5000);
        Harness.until(() -> texts(2).equals("P1: one|P2: two|P3: three|P4: four|P5: five|"), 8000);
        // with no key and no paint of ours, the canvas paints when the lines' time is up; the
        // second batch waits behind the first, each text with its name
        Thread.sleep(4500);
        assertEquals("P6: six|P7: seven|Q1: a|Q2: b|Q3: c|", texts(2));
        Thread.sleep(4500);
        assertEquals(3, GameCanvas.instance.freeLine());
        assertEquals("Q4: d|Q5: e|Q6: f|", texts(2));
    }

    @Test
    public void f_messageListShowsTheMessages() throws Exception {
        int at = Harness.log.size();
        choose(-7, "Back");
        sent("recv cmd=57 reply=57 len=4 payload=00 00 00 01", at, () -> chat().state == 2);
        keys(-2);
        choose(-6, "Edit");
        sent("recv cmd=61 reply=61 len=0", at, () -> chat().state == 4);
        assertEquals("See you at noon|Kim|Thanks for the gold|Lou|", texts(16));
    }

    @Test
    public void g_backToOptionsAndRoomsThenClose() throws Exception {
        int at = Harness.log.size();
        choose(-7, "Back");
        sent("recv cmd=57 reply=57 len=4 payload=00 00 00 01", at, () -> chat().state == 2);
        choose(-7, "Back");
        // Leaving the options sends -100 (ff ff ff 9c) with no reply awaited. The sleep checks
        // that the state stays 1 without one.
        sent("recv cmd=57 reply=0 len=4 payload=ff ff ff 9c", at, () -> chat().state == 1);
        Thread.sleep(500);
        assertEquals(1, chat().state);
        assertEquals("Map|Close|", menu(-7));
        ChatScreen closed = chat();
        choose(-7, "Close");
        // Closing sends 60 with payload 01, clears chatOpen and leaves the canvas with no screen.
        at = Harness.await("recv cmd=60 reply=0 len=1 payload=01", at, 5000);
        assertFalse(Player.Army.chatOpen);
        assertNull(GameCanvas.instance.getCurrent());
        // the stand-in opens it again
        sent("recv cmd=60 reply=61", at, () -> chat().state == 1);
        assertTrue(chat() != closed && Player.Army.chatOpen && marked(0));
    }

    @Test
    public void h_roomMinusOneListsIncomingMessages() throws Exception {
        int at = Harness.log.size();
        // Up from row 0 selects the last room, whose id -1 goes out as ff ff ff ff.
        keys(-1);
        choose(-6, "Edit");
        sent("recv cmd=57 reply=57 len=4 payload=ff ff ff ff", at, () -> chat().state == 2);
        assertEquals("Chat|Private|Public(4)|Private(1)|", texts(8) + texts(232) + texts(120));
        choose(-6, "Edit");
        sent("recv cmd=58 reply=56 len=2 payload=00 01", at, () -> chat().state == 3);
        // 3 messages, 7 more a reply; past 15 it empties first
        for (int rows : new int[]{20, 34, 14}) {
            send(form("Reply"), -1, "hi");
            // split drops the trailing empty part, so each message is two rows. 3 plus 7 gives 20
            // rows and 17 messages give 34. Past 15 the list is emptied before the next 7 arrive,
            // leaving 14.
            Harness.until(() -> texts(16).split("\\|").length == rows, 5000);
        }
        assertTrue(texts(16).startsWith("one|P1|two|P2|"));
        // The reply goes to player 0x33 = 51.
        Harness.await("recv cmd=56 reply=0 len=9 payload=01 00 00 00 33 00 02 68 69", at, 5000);
    }
}
