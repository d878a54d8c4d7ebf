/*
 * Works as the listener of a ChoiceScreen's prompt dialog: showing the dialog does nothing, and
 * the action calls the owner's submitInput.
 */
package garmelix.screen;

import garmelix.ui.BaseListener;

/**
 * Accepting the request's prompt sends the request.
 */
final class ChoicePromptAction extends BaseListener {

    private ChoiceScreen owner;

    ChoicePromptAction(final ChoiceScreen owner) {
        this.owner = owner;
    }

    public final void onShow() {
    }

    public final void onAction() {
        owner.submitInput();
    }
}
