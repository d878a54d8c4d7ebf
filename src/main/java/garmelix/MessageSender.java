package garmelix;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import garmelix.transport.Link;

/**
 * Sends one SMS through the Wireless Messaging API, on a thread of its own.
 */
public final class MessageSender implements Runnable {
    private String number;
    private String text;

    public MessageSender(String number, String text) {
        this.number = number;
        this.text = text;
        new Thread(this).start();
    }

    /**
     * 1 where the phone has the Wireless Messaging API, 0 where it has not.
     */
    public static int status() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return 1;
        } catch (Throwable e) {
            return 0;
        }
    }

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + this.number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.text);
            connection.send(message);
            connection.close();
        } catch (Exception e) {
            Link.logException(e);
        }
    }
}
