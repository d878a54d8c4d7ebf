package garmelix.entity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import garmelix.game.model.Player;

/**
 * A server of the test's own, as the stand-in sends no block without data.
 */
public class EmptyBlockTest {
    @Test
    public void aBlockWithNoDataStillEndsItsFrame() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Harness.boot(server.getLocalPort());
        DataOutputStream out = new DataOutputStream(server.accept().getOutputStream());
        // the army frame: id 99, all else 0
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream army = new DataOutputStream(frame);
        army.writeShort(5);
        army.writeShort(28);
        army.writeShort(0);
        army.writeInt(99);
        army.write(new byte[24]);
        // block 0 of 2 holds the frame, block 1 of 2 has no data
        out.write(new byte[]{0, 1, 2, 0, 0, (byte) frame.size()});
        frame.writeTo(out);
        out.write(new byte[]{0, 1, 2, 1, 0, 0});
        out.flush();
        Harness.until(() -> Player.Army != null && Player.Army.id == 99, 5000);
    }
}
