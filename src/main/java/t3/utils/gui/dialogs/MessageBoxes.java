package t3.utils.gui.dialogs;

/**
 * The name the update notices use for MessageDialogs; all methods are its.
 */
public final class MessageBoxes extends MessageDialogs {

    private MessageBoxes() {
    }
}
