package garmelix.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import garmelix.text.Strings;

public class MapDialogTest {
    @Test
    public void fireOnTheMapAsksAndItsActionSendsCommand39() throws Exception {
        Harness.start("map.txt");
        Harness.until(() -> GameCanvas.instance.map != null, 20000);
        GameCanvas.instance.keyPressed(-5);
        assertEquals(Strings.get(242, null), GameCanvas.instance.dialogText);
        GameCanvas.instance.keyPressed(-5);
        // its two zero shorts are the packet's first size and awaited reply: no payload
        int at = Harness.await("recv cmd=39 reply=0 len=0 payload=", 0, 5000);
        Harness.await("send cmd=13 ", at, 5000);
    }
}
