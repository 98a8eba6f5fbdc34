package t3.utils.gui.dialogs;

/**
 * The name the main window uses for MessageDialogs; all methods are its.
 */
public final class Dialogs extends MessageDialogs {

    private Dialogs() {
    }
}
