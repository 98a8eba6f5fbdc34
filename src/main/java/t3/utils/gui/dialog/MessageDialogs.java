package t3.utils.gui.dialog;

/**
 * The name some callers use for t3.utils.gui.dialogs.MessageDialogs; all methods are its.
 */
public final class MessageDialogs extends t3.utils.gui.dialogs.MessageDialogs {

    private MessageDialogs() {
    }
}
