/*
 * Forwards its action to the ShopBuilding owner as a jump to the screen in one command-code entry;
 * showing does nothing.
 */
package garmelix.screen;

import garmelix.ui.BaseListener;
import garmelix.transport.protocol.Commands;

final class ActionListener extends BaseListener {

    private ShopBuilding owner;

    ActionListener(final ShopBuilding owner) {
        this.owner = owner;
    }

    public final void onShow() {
    }

    public final void onAction() {
        owner.goToScreen(Commands.codes[15]);
    }
}
