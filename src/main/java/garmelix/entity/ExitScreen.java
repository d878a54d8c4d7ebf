/*
 * Listener whose action quits the application through the shared Main2 instance, passing true;
 * showing does nothing.
 */
package garmelix.entity;

import garmelix.Main2;
import garmelix.ui.BaseListener;

final class ExitScreen extends BaseListener {
    ExitScreen(BaseScreen baseScreen) {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onAction() {
        Main2.instance.quit(true);
    }
}
