package garmelix.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import garmelix.game.model.Player;
import garmelix.screen.ChatScreen;

public class ChatTest {
    @Test
    public void opensSendsItsRequestAndShowsTheRooms() throws Exception {
        Harness.start("chat.txt");
        Harness.await("recv cmd=60 reply=61 len=0", 20000);
        Harness.until(() -> ChatScreen.getInstance().state == 1, 5000);
        assertTrue(Player.Army.chatOpen);
        assertTrue(GameCanvas.instance.getCurrent() == ChatScreen.getInstance());
        assertArrayEquals(new String[]{"General", "Trade", "Private"}, ChatScreen.getInstance().items);
    }
}
