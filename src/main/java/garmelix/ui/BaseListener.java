package garmelix.ui;

/**
 * The listener of a dialog: onShow runs when the dialog shows, onAction when the user accepts it.
 */
public abstract class BaseListener {
    public abstract void onShow();

    public abstract void onAction();
}
