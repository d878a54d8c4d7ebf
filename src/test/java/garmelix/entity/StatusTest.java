/*
 * On the map, key 0 opens a ChoiceScreen. Its lines are read and matched against the expected
 * status layout, which includes a line just logged through Link.logMessage, and key -6 then closes
 * it.
 */
package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import garmelix.screen.ChoiceScreen;
import garmelix.transport.Link;

public class StatusTest {
    @Test
    public void zeroOnTheMapShowsTheConnectionsStatus() throws Exception {
        Harness.start("map.txt");
        Harness.until(() -> GameCanvas.instance.map != null, 20000);
        Link.logMessage("a line of the log");
        GameCanvas.instance.keyPressed(Canvas.KEY_NUM0);
        ChoiceScreen status = (ChoiceScreen) GameCanvas.instance.getCurrent();
        StringBuffer text = new StringBuffer();
        // Reads items until getItem returns null and ends each with a newline. In the regex, (?s)
        // lets the optional .* group cover several earlier log lines, and \d+ accepts any sequence
        // number or memory figure.
        for (int i = 0; status.textList.getItem(i) != null; ++i) {
            text.append(status.textList.getItem(i).getText()).append('\n');
        }
        // the reader's state, the sequences, the modes as they were (the map's 0), free memory, the log
        assertTrue(text.toString(), text.toString().matches("(?s)\\n(Получение|Ожидание)\\nlast read: \\d+ / last sent: 1\\n"
                + "cur. sceen mode: 0\\nprev. sceen mode: 0\\nfreeMee: \\d+\\n(.*\\n)?a line of the log\\n"));
        GameCanvas.instance.keyPressed(-6);
        assertEquals(null, GameCanvas.instance.getCurrent());
    }
}
