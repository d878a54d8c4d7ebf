package garmelix.screen;

import garmelix.event.BaseListener;
import garmelix.transport.packet.Commands;

/**
 * Selecting sends the owner to screen code screenCodes[15]. Opening does nothing.
 */
final class ActionListener extends BaseListener {

    private ShopBuilding owner;

    ActionListener(final ShopBuilding owner) {
        this.owner = owner;
    }

    public final void onOpen() {
    }

    public final void onSelect() {
        owner.goToScreen(Commands.screenCodes[15]);
    }
}
