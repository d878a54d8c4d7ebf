// Stand-in for the Wireless Messaging API (JSR 120): only the members garmelix.MessageSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
