/*
 * Dialog listener used when reconnect attempts run out; its action calls
 * Main2.instance.restart(true).
 */
package garmelix.transport;

import garmelix.Main2;
import garmelix.ui.BaseListener;

final class RetryAction
        extends BaseListener {
    RetryAction(InputReader reader) {
    }

    public final void onShow() {
    }

    public final void onAction() {
        Main2.instance.restart(true);
    }
}
