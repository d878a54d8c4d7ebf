package garmelix.screen;

import garmelix.transport.protocol.Commands;
import garmelix.ui.BaseListener;

/**
 * Leaves the barracks with hires pending: sends the owner to screen code codes[15].
 */
final class HireCallback extends BaseListener {

    private HireBarrakScreen owner;

    HireCallback(final HireBarrakScreen owner) {
        this.owner = owner;
    }

    public final void onShow() {
    }

    public final void onAction() {
        owner.goToScreen(Commands.codes[15]);
    }
}
