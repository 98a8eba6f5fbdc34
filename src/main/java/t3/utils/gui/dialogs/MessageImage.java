package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The image a message dialog shows beside its text, as one of JFace's dialog kinds.
 */
public enum MessageImage {
    NONE(MessageDialog.NONE),
    ERROR(MessageDialog.ERROR),
    INFORMATION(MessageDialog.INFORMATION),
    QUESTION(MessageDialog.QUESTION),
    WARNING(MessageDialog.WARNING);

    /** The JFace dialog kind, such as MessageDialog.INFORMATION. */
    public final int imageID;

    MessageImage(int imageID) {
        this.imageID = imageID;
    }
}
