package garmelix.transport;

import garmelix.Main2;
import garmelix.common.BaseListener;

final class RetryAction
        extends BaseListener {
    RetryAction(InputReader reader) {
    }

    public final void onCancel() {
    }

    /**
     * Shown when reconnecting gives up; executing it restarts through Main2.
     */
    public final void execute() {
        Main2.instance.restart(true);
    }
}
