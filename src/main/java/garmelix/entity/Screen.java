/*
 * Listener whose action sends, over the shared Link, a Packet with command code entry 39 and two
 * zero values; showing does nothing.
 */
package garmelix.entity;

import garmelix.ui.BaseListener;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

final class Screen extends BaseListener {
    Screen(Level level) {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onAction() {
        Link.instance.sendCommand(new Packet(Commands.codes[39], (short) 0, (short) 0));
    }
}
