package garmelix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.screen.ChoiceScreen;

public class ChoiceTest {
    @Test
    public void showsTheHelpTextThenTheListOfChoices() throws Exception {
        Harness.start("choice.txt");
        Harness.until(() -> GameCanvas.instance.getCurrent() instanceof ChoiceScreen, 20000);
        ChoiceScreen help = (ChoiceScreen) GameCanvas.instance.getCurrent();
        assertEquals(-108, help.screenType);
        assertTrue(help.textList.getItem(0).getText().startsWith("Your castle guards"));
        // its command asks the server for the list
        GameCanvas.instance.keyPressed(-6);
        Harness.await("recv cmd=62 reply=0 len=2 payload=00 01", 5000);
        Harness.until(() -> GameCanvas.instance.getCurrent().screenType == -109, 5000);
    }
}
