/*
 * Checks that key -7 on a shown map raises the dialog of string 241, and that key -5 then sends
 * command 24, drops the connection and sets the exiting flag.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.Main2;
import garmelix.text.Strings;

public class ExitTest {
    @Test
    public void theRightSoftKeyOnTheMapAsksAndQuits() throws Exception {
        Harness.start("map.txt");
        Harness.until(() -> GameCanvas.instance.map != null, 20000);
        GameCanvas.instance.keyPressed(-7);
        assertEquals(Strings.get(241, null), GameCanvas.instance.dialogText);
        GameCanvas.instance.keyPressed(-5);
        // The inner await finds the line of command 24 and the outer one searches only from there,
        // so a disconnect logged before that command does not count.
        Harness.await("disconnected", Harness.await("recv cmd=24 ", 0, 5000), 5000);
        assertTrue(Main2.exiting);
    }
}
