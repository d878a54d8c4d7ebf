/*
 * With one-second pings and a single retry, the drop scenario cuts the link, the client reconnects
 * and sends command 55, and once the server stops the canvas shows the dialog of strings 29 and
 * 31.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import garmelix.text.Strings;
import garmelix.transport.Link;

public class ReconnectTest {
    @Test
    public void reconnectsAfterADropAndOffersARestartWhenTheServerIsGone() throws Exception {
        Link.pingInterval = 1;
        Link.maxRetries = 1;
        Harness.start("drop.txt");
        int at = Harness.await("dropped", 0, 20000);
        Harness.await("recv cmd=55 reply=0 len=6 payload=00 00 10 92 00 01", at, 15000);
        Harness.await("stopped", at, 5000);
        GameCanvas canvas = GameCanvas.instance;
        Harness.until(() -> canvas.dialogTitle != null, 30000);
        assertEquals(Strings.get(29, null), canvas.dialogTitle);
        assertEquals(Strings.get(31, null), canvas.dialogText);
        // The failed Link is kept so the test can show that key -5 replaces it with a new
        // instance.
        Link failed = Link.instance;
        canvas.keyPressed(-5);
        assertNotSame(failed, Link.instance);
    }
}
