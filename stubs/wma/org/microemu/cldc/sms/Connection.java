// Stand-in for the "sms" connection a phone would give (MicroEmulator opens protocol P through
// org.microemu.cldc.P.Connection). A billing stand-in: it prints the number and the text and
// sends nothing, so nothing is paid.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) {
        this.address = name;
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) {
        System.out.println("sms to " + this.address.substring("sms://".length()) + ": " + ((Text) message).text + " (not sent)");
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
