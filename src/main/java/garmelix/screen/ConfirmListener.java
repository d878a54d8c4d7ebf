package garmelix.screen;

import garmelix.entity.GameCanvas;
import garmelix.ui.BaseListener;

/**
 * Sends the hero points with some left unplaced, and closes the screen.
 */
final class ConfirmListener extends BaseListener {

    private HeroIncreaseScreen owner;

    ConfirmListener(final HeroIncreaseScreen owner) {
        this.owner = owner;
    }

    public final void onShow() {
    }

    public final void onAction() {
        owner.sendSelection();
        GameCanvas.instance.setBusy(false);
        GameCanvas.instance.closeScreen();
        BarrakUnits.currentStyle = BarrakUnits.normalStyle;
    }
}
