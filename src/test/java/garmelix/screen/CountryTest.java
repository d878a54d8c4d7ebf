/*
 * Drives the country form, reached through the country scenario, via its soft-key menu and the
 * LCDUI forms and alerts it shows. System.out is copied into a buffer once for the class, because
 * the SMS path prints what it would send. All the tests share one form and one emulator session,
 * so each test that opens a screen closes it again. Commands are fired by finding them on the
 * emulator's soft buttons and passing them to the form's commandAction, and choice changes go
 * through itemStateChanged, as a user's would.
 */
package garmelix.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

import garmelix.Main2;
import garmelix.entity.GameCanvas;
import garmelix.entity.Harness;
import garmelix.text.Strings;

public class CountryTest {
    /**
     * Collects every byte written to System.out after start, for the SMS check.
     */
    private static final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private static CountryForm form;

    @BeforeClass
    public static void start() throws Exception {
        final PrintStream out = System.out;
        // the SMS stand-in prints what it would send
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                sms.write(b);
                out.write(b);
            }
        }, true));
        Harness.start("country.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof CountryForm, 20000);
        // Every test uses this one form instance.
        form = (CountryForm) GameCanvas.instance.getCurrent();
    }

    private static Displayable shown() {
        // What the MIDP display shows, which can be an LCDUI Form or Alert rather than the game
        // canvas.
        return Display.getDisplay(Main2.instance).getCurrent();
    }

    private static <T> T shown(Class<T> type) throws Exception {
        // Polls for up to 5 s, since the display may switch some time after the call that triggers
        // it.
        Harness.until(() -> type.isInstance(shown()), 5000);
        return type.cast(shown());
    }

    /** The command of the Form or Alert shown on one of the emulator's soft keys. */
    private static Command command(String label) {
        // Returns null when no soft button carries the label, which lets tests assert that a
        // command is absent.
        for (Object key : DeviceFactory.getDevice().getSoftButtons()) {
            Command command = ((SoftButton) key).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    private static void press(String label) {
        Command command = command(label);
        assertNotNull(label, command);
        // Fires the command on the form directly, with the current displayable as its source,
        // rather than through a key press.
        form.commandAction(command, shown());
    }

    /** The right soft key's menu: 51, 55, 95, 101, 71, 63. */
    private static void menu(int index) {
        // Key -7 opens the menu, each -2 moves one entry on and -5 picks the entry. Index 3
        // therefore reaches the fourth entry, 101 in the listed order.
        GameCanvas.instance.keyPressed(-7);
        for (int i = 0; i < index; ++i) {
            GameCanvas.instance.keyPressed(-2);
        }
        GameCanvas.instance.keyPressed(-5);
    }

    private static void choose(ChoiceGroup group, int index) {
        // Selecting an entry alone does not notify the form, so itemStateChanged is called as the
        // UI would call it.
        group.setSelectedIndex(index, true);
        form.itemStateChanged(group);
    }

    private static void closed() throws Exception {
        // Done once the display shows the game canvas again.
        Harness.until(() -> shown() == GameCanvas.instance, 5000);
    }

    @Test
    public void showsTheInfoText() throws Exception {
        assertTrue(form.textList.getItem(0).getText().startsWith("Buy gold for your army"));
        assertEquals(Strings.get(233, null), form.softKeys.find((byte) 63).label);
        assertEquals(Strings.get(83, null), form.softKeys.find((byte) 71).label);
        // keys other than the soft keys do nothing (an exception here kills the emulator's events)
        GameCanvas.instance.keyPressed(-2);
        assertFalse(form.isMenuOpen());
    }

    @Test
    public void paysBySms() throws Exception {
        // Entry 3 opens the SMS payment form: item 1 lists the countries and item 2 the numbers,
        // whose first entry is empty.
        menu(3);
        Form pay = shown(Form.class);
        assertEquals("Iceland", ((ChoiceGroup) pay.get(1)).getString(2));
        ChoiceGroup numbers = (ChoiceGroup) pay.get(2);
        assertEquals("", numbers.getString(0));
        assertEquals("200 gold for (5 EUR)", numbers.getString(2));
        // Choosing entry 2 and then OK brings up a confirming Alert; its OK makes the payment
        // print the SMS it would send, and then the form closes.
        choose(numbers, 2);
        press("OK");
        assertEquals("Send an SMS to 1172: 200 gold for 5 EUR?", shown(Alert.class).getString());
        press("OK");
        Harness.until(() -> sms.toString().contains("sms to 1172: PAY 4242 (not sent)"), 5000);
        closed();
    }

    @Test
    public void aCountryWithoutNumbersAlertsAndBackClosesTheForm() throws Exception {
        menu(3);
        Form pay = shown(Form.class);
        ChoiceGroup countries = (ChoiceGroup) pay.get(1);
        choose((ChoiceGroup) pay.get(2), 1);
        // With a number chosen, OK is offered on a soft key.
        assertNotNull(command("OK"));
        // another country's numbers: none is chosen, so no OK
        choose(countries, 1);
        assertEquals("100 gold for (9 PLN)", ((ChoiceGroup) pay.get(2)).getString(1));
        assertNull(command("OK"));
        // Country 2 has no numbers, so an Alert replaces the form. Back returns to the same form
        // with only its two first items, the numbers group gone.
        choose(countries, 2);
        Alert alert = shown(Alert.class);
        assertEquals(Strings.get(135, null), alert.getTitle());
        assertEquals(Strings.get(216, null), alert.getString());
        press("Back");
        assertSame(pay, shown(Form.class));
        assertSame(countries, pay.get(1));
        assertEquals(2, pay.size());
        // A second Back closes the form entirely.
        press("Back");
        closed();
    }

    @Test
    public void paysFromTheBalance() throws Exception {
        // The log size is taken first so the search for command 77 skips earlier lines.
        int from = Harness.log.size();
        menu(4);
        Form amount = shown(Form.class);
        String pay = Strings.get(83, null);
        // Pressing pay with the field as it opens leaves the same form on screen.
        press(pay);
        assertSame(amount, shown());
        // above the balance of 300
        ((TextField) amount.get(1)).setString("301");
        // An amount over the balance shows the Alert of string 229 and sends nothing.
        press(pay);
        assertEquals(Strings.get(229, null), shown(Alert.class).getString());
        press("Back");
        assertSame(amount, shown(Form.class));
        ((TextField) amount.get(1)).setString("300");
        // The full balance is accepted: the form closes and command 77 carries the amount as a
        // four-byte int, 300 being 0x12c.
        press(pay);
        closed();
        assertTrue(Harness.log.get(Harness.await("recv cmd=77 ", from, 5000)).endsWith("len=4 payload=00 00 01 2c"));
    }

    @Test
    public void helpOpensThePaymentBySms() throws Exception {
        menu(5);
        // Entry 5 first asks through the canvas dialog of string 234; key -5 accepts it and opens
        // the SMS form titled with string 212.
        assertEquals(Strings.get(234, null), GameCanvas.instance.dialogText);
        GameCanvas.instance.keyPressed(-5);
        assertEquals(Strings.get(212, null), shown(Form.class).getTitle());
        press("Back");
        closed();
    }
}
