package garmelix.screen;

import garmelix.ui.BaseListener;

/**
 * Accepting the payment help opens the payment by SMS.
 */
final class CountryHelpAction extends BaseListener {

    private CountryForm owner;

    CountryHelpAction(final CountryForm owner) {
        this.owner = owner;
    }

    public final void onShow() {
    }

    public final void onAction() {
        owner.handleCommand(new Command2(101));
    }
}
