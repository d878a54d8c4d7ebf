/*
 * Boots with no server on the chosen port and waits for the dialog of strings 29 and 31. It then
 * starts the map scenario on that same port, so key -5 connects and the map loads.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import garmelix.text.Strings;
import garmelix.transport.Link;

public class StartTest {
    @Test
    public void withNoServerAtStartTheRestartDialogShowsAndItsOkConnects() throws Exception {
        Link.maxRetries = 1;
        int port = Harness.freePort();
        Harness.boot(port);
        GameCanvas canvas = GameCanvas.instance;
        Harness.until(() -> canvas.dialogTitle != null, 30000);
        assertEquals(Strings.get(29, null), canvas.dialogTitle);
        assertEquals(Strings.get(31, null), canvas.dialogText);
        // serve returns only after the server's listening line, so the port is open before the key
        // press retries.
        Harness.serve(port, "map.txt");
        canvas.keyPressed(-5);
        Harness.await("recv cmd=3 ", 10000);
        Harness.until(() -> canvas.map != null && canvas.map.hasCell((byte) 4), 10000);
    }
}
