// Stand-in for the Wireless Messaging API (JSR 120), which neither MicroEmulator nor a registry
// has: only the members garmelix.MessageSender calls.
package javax.wireless.messaging;

public interface Message {
}
