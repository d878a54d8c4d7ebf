/*
 * Drives a scripted server to check that a long blocking request is sent whole, with its header.
 * The canvas stays blocked until both the reply and the awaited follow-up have arrived. The error
 * dialog then shows its full text wrapped to the box, and a repeat of the same error shows no
 * second dialog.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import garmelix.FontTools;
import garmelix.game.model.Player;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public class BlocksTest {
    @Test
    public void packetsTravelInBlocksAndRepliesClearTheWaitState() throws Exception {
        Harness.start("blocks.txt");
        // The script's first frame sets up the army before any request.
        Harness.until(() -> Player.Army != null, 20000);
        GameCanvas canvas = GameCanvas.instance;
        // A non-zero reply code makes the packet blocking, which the next assertion relies on.
        Packet request = new Packet(Commands.codes[4], (short) 0, Commands.codes[5]);
        // 600 'a' characters: writeUTF puts the length 02 58 (600) before them, giving the
        // 602-byte payload that starts "02 58 61".
        request.writeString(new String(new char[600]).replace('\0', 'a'));
        Link.instance.sendCommand(request);
        assertTrue(canvas.isBlocked());
        assertTrue(Harness.await("recv cmd=4 ", 5000).startsWith("recv cmd=4 reply=5 len=602 payload=02 58 61"));
        // the reply's follow-up code makes the client await codes[6]
        Harness.until(() -> Link.instance.state == 6, 5000);
        assertEquals(77, Player.Army.id);
        assertTrue(canvas.isBlocked());
        Harness.until(() -> Link.instance.state == -1, 5000);
        assertFalse(canvas.isBlocked());
        assertTrue(canvas.dialogTitle != null);
        assertTrue(canvas.dialogText.startsWith("The server could not take the order of army 77, line 1."));
        assertTrue(canvas.dialogText.endsWith("line 6."));
        // the dialog draws the whole text in rows that fit its box
        String[] rows = Harness.texts(120).split("\\|");
        // texts(120) joins the drawn rows with '|'. The rows after the first, rejoined with
        // spaces, must equal the dialog text, so no word is dropped.
        assertEquals(canvas.dialogText, String.join(" ", Arrays.copyOfRange(rows, 1, rows.length)));
        for (String row : rows) {
            assertTrue(FontTools.getFont(0).stringWidth(row) <= canvas.getWidth() - 24);
        }
        // the same error text again shows no second dialog
        canvas.keyPressed(-5);
        Link.instance.sendCommand(request);
        Harness.until(() -> Link.instance.state == -1, 5000);
        // Leaves time for a dialog to appear before checking that none did.
        Thread.sleep(300);
        assertEquals(null, canvas.dialogTitle);
    }
}
