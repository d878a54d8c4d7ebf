/*
 * Checks the choice screens driven by choice.txt. These are the help text (type -108), its
 * scrolling and badges, and the list (type -109) with its bounded selector. They also cover
 * requests that ask a prompt or fields before sending. The MIDlet starts once for the class, so
 * each test reaches its screen with open, which presses the left soft key until a screen of the
 * wanted type is current. press repaints after every key, and shot renders the canvas into a
 * 240x320 image whose pixels are indexed as y*240+x.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import garmelix.Main2;
import garmelix.screen.ChoiceScreen;
import garmelix.screen.ClipBadge;

public class ChoiceTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.start("choice.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof ChoiceScreen, 20000);
    }

    /**
     * A new screen of the type: the left soft key goes from the help text to the list (62) and
     * back (64).
     */
    private static ChoiceScreen open(int type) throws Exception {
        do {
            BaseScreen old = GameCanvas.instance.getCurrent();
            // Each press replaces the screen. The loop waits for the change before testing the
            // type, so it never reads the screen it just left.
            press(-6);
            Harness.until(() -> GameCanvas.instance.getCurrent() != old, 5000);
        } while (GameCanvas.instance.getCurrent().screenType != type);
        return (ChoiceScreen) GameCanvas.instance.getCurrent();
    }

    /**
     * Keys one at a time, each painted before the next, as the device's one event thread does.
     */
    private static void press(int... keys) {
        for (int key : keys) {
            GameCanvas.instance.keyPressed(key);
            // Flushes pending repaints so each key acts on a painted screen.
            GameCanvas.instance.serviceRepaints();
        }
    }

    private static int[] shot() {
        Image image = Image.createImage(240, 320);
        GameCanvas.instance.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void showsTheHelpTextThenTheListOfChoices() throws Exception {
        ChoiceScreen help = open(-108);
        assertEquals(-108, help.screenType);
        assertTrue(help.textList.getItem(0).getText().startsWith("Your castle guards"));
        // its command asks the server for the list
        int from = Harness.log.size();
        GameCanvas.instance.keyPressed(-6);
        // The left key on the help screen sends code 62 with payload 00 01 and brings up the list
        // type -109.
        Harness.await("recv cmd=62 reply=0 len=2 payload=00 01", from, 5000);
        Harness.until(() -> GameCanvas.instance.getCurrent().screenType == -109, 5000);
    }

    @Test
    public void theHelpTextScrollsToItsEndsAndIsReplaced() throws Exception {
        ChoiceScreen help = open(-108);
        // Up at the top keeps the offset 0. Down is then pressed until the offset stops changing,
        // which is the bottom, where it is negative.
        press(-1);
        assertEquals(0, help.textList.scrollOffset);
        int last;
        do {
            last = help.textList.scrollOffset;
            press(-2);
        } while (help.textList.scrollOffset != last);
        assertTrue(last < 0);
        press(-1);
        assertTrue(help.textList.scrollOffset > last);
        // Replacing the message leaves one item, so index 1 is null.
        help.setMessage("Walls first");
        assertEquals("Walls first", help.textList.getItem(0).getText());
        assertNull(help.textList.getItem(1));
    }

    @Test
    public void theHelpTextDrawsEachBadgeKindInItsFrame() throws Exception {
        ChoiceScreen help = open(-108);
        int[] colors = {0x4a7a3a, 0xc03030, 0xffd040, 0xffffff, 0xffd040, 0x2050d0, 0x8a7a2a};
        // kind advances only on a badge, so the first seven badges are matched in order to
        // colours[0] to colours[6].
        for (int kind = 1, i = 0; kind <= 7; ++i) {
            if (!(help.textList.getItem(i) instanceof ClipBadge)) {
                continue;
            }
            ListItem badge = help.textList.getItem(i);
            // Scrolls until the badge's 42-pixel box ends at or above y 263.
            while (badge.y + help.textList.scrollOffset + 42 > 263) {
                press(-2);
            }
            // 16 and 23 place the list's item coordinates on the canvas.
            int left = 16 + badge.x, top = 23 + badge.y + help.textList.scrollOffset;
            int[] rgb = shot();
            // The frame's left edge at mid-height is grey. Some pixel inside must then carry the
            // kind's colour.
            assertEquals(0x808080, rgb[(top + 20) * 240 + left] & 0xffffff);
            boolean drawn = false;
            for (int y = top + 1; y < top + 41; ++y) {
                for (int x = left + 1; x < left + 40; ++x) {
                    drawn |= (rgb[y * 240 + x] & 0xffffff) == colors[kind - 1];
                }
            }
            assertTrue("kind " + kind, drawn);
            ++kind;
        }
    }

    @Test
    public void theSelectorStopsAtTheEndsAndTheRightKeyNeedsAValue() throws Exception {
        open(-109);
        // Row height is the menu font height plus 2, so row i's bar is at y 26 + i*row.
        int row = BaseScreen.menuFont.height + 2;
        press(-1);
        assertEquals(0x404860, Harness.pixel(45, 26));
        // Three downs from row 0 stop on row 2, the last row.
        press(-2, -2, -2);
        assertEquals(0x404860, Harness.pixel(45, 26 + 2 * row));
        // Closed is -1: the right key is off
        press(-7);
        assertFalse(GameCanvas.instance.isMenuOpen());
        press(-1);
        assertEquals(0x404860, Harness.pixel(45, 26 + row));
        press(-7);
        assertTrue(GameCanvas.instance.isMenuOpen());
        press(-6);
    }

    @Test
    public void aPromptIsAskedBeforeSendingButNotForTheNextRequestAndABareRequestGoesAtOnce() throws Exception {
        open(-109);
        int from = Harness.log.size();
        press(-7, -5);
        Harness.until(() -> "Take the road?".equals(GameCanvas.instance.dialogText), 5000);
        // Accepting the prompt sends 63: short 5, then int 1.
        press(-5);
        Harness.await("recv cmd=63 reply=0 len=6 payload=00 05 00 00 00 01", from, 5000);
        // a request with a field and no prompt: the canvas painted while its form shows asks nothing
        DisplayAccess display = MIDletBridge.getMIDletAccess(Main2.instance).getDisplayAccess();
        press(-7, -2, -2, -5);
        Harness.until(() -> display.getCurrent() instanceof Form, 5000);
        // Paints the canvas while the form is shown, and the title check below confirms no prompt
        // dialog opened.
        shot();
        ((TextField) ((Form) display.getCurrent()).get(0)).setString("Dry");
        command(display, "OK");
        // Eleven bytes: short 9, int 1, then writeUTF of "Dry" as 00 03 44 72 79.
        Harness.await("recv cmd=66 reply=0 len=11 payload=00 09 00 00 00 01 00 03 44 72 79", from, 5000);
        assertNull(GameCanvas.instance.dialogTitle);
        press(-6);
        // The left key on the list sends 64 with 00 00, returning to the help text.
        Harness.await("recv cmd=64 reply=0 len=2 payload=00 00", from, 5000);
    }

    private static void command(DisplayAccess display, String label) {
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
            }
        }
    }

    @Test
    public void theFieldsAreAskedForThenPutIntoThePromptAndSent() throws Exception {
        open(-109);
        DisplayAccess display = MIDletBridge.getMIDletAccess(Main2.instance).getDisplayAccess();
        int from = Harness.log.size();
        // Down once selects the second command, whose form has two fields.
        press(-7, -2, -5);
        Harness.until(() -> display.getCurrent() instanceof Form, 5000);
        command(display, "Back");
        Harness.until(() -> display.getCurrent() == GameCanvas.instance, 5000);
        press(-7, -2, -5);
        Harness.until(() -> display.getCurrent() instanceof Form, 5000);
        Form form = (Form) display.getCurrent();
        assertEquals("Town", form.get(1).getLabel());
        ((TextField) form.get(0)).setString("Elm");
        command(display, "OK");
        Thread.sleep(300);
        // OK with the second field empty keeps the same form.
        assertEquals(form, display.getCurrent());
        ((TextField) form.get(1)).setString("Rivo");
        command(display, "OK");
        // The prompt is shown with both field values put into it.
        Harness.until(() -> "Call the road Elm, to Rivo?".equals(GameCanvas.instance.dialogText), 5000);
        press(-5);
        // the first request sent since the start: Back and OK on an empty field sent none
        int sent = Harness.await("recv cmd=6", from, 5000);
        // Seventeen bytes: short 7, int 1, "Elm" as 00 03 45 6c 6d, and "Rivo" as 00 04 52 69 76
        // 6f.
        assertEquals("recv cmd=65 reply=0 len=17 payload=00 07 00 00 00 01 00 03 45 6c 6d 00 04 52 69 76 6f",
                Harness.log.get(sent));
    }
}
