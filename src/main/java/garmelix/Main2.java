package garmelix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import garmelix.entity.GameCanvas;
import garmelix.transport.Link;

/**
 * The MIDlet. Its JAD names the server (Server-Host, Server-Port) and the player (Nickname).
 */
public class Main2 extends MIDlet {
    public static Main2 instance = null;
    /**
     * Set once the MIDlet ends; the link's threads stop on it.
     */
    public static boolean exiting = false;

    public Main2() {
        instance = this;
    }

    protected void startApp() {
        if (GameCanvas.instance == null) {
            Display.getDisplay(this).setCurrent(new GameCanvas());
            connect();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        close(true);
    }

    private void connect() {
        Link link = new Link();
        link.configure(getAppProperty("Server-Port"), getAppProperty("Server-Host"));
        Link.nickname = getAppProperty("Nickname");
        link.connect();
        link.sendHandshake();
    }

    /**
     * Asks the link to close, sending the close packet when closePacket is set, and waits up to 5 s
     * for the writer to drain its queue and close the socket.
     */
    private void close(boolean closePacket) {
        Link link = Link.instance;
        if (link != null) {
            link.requestClose(closePacket);
            for (int i = 0; i < 50 && link.isOpen(); ++i) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        exiting = true;
    }

    public void quit(boolean closePacket) {
        close(closePacket);
        notifyDestroyed();
    }

    /**
     * Drops the link and opens a new one. With reconnect unset it only drops it.
     */
    public void restart(boolean reconnect) {
        if (Link.instance != null) {
            Link.instance.closeConnection();
        }
        if (reconnect) {
            connect();
        }
    }
}
