package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * JFace's message dialog with two additions: buttons can be found by their label, and a dialog
 * can be described with a builder (image and a header line above the message).
 */
public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

    private final String[] labels;

    public MessageDialog(Shell parentShell, String title, Image titleImage, String message, int kind,
            String[] buttonLabels, int defaultIndex) {
        super(parentShell, title, titleImage, message, kind, buttonLabels, defaultIndex);
        this.labels = buttonLabels;
    }

    /** A dialog with a single OK button, described by the builder's options. */
    public MessageDialog(Shell parentShell, String title, String message, Builder options) {
        this(parentShell, title, null, options.header == null ? message : options.header + "\n\n" + message,
                options.image.imageID, new String[] { IDialogConstants.OK_LABEL }, 0);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The button with the given label, or null when there is none or the dialog is not open. */
    protected Button getButton(String label) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(label)) {
                return getButton(i);
            }
        }
        return null;
    }

    /** Options of a dialog made with the builder constructor. */
    public static final class Builder {
        private MessageImage image = MessageImage.NONE;
        private String header;

        private Builder() {
        }

        public Builder withImage(MessageImage image) {
            this.image = image;
            return this;
        }

        public Builder withHeader(String header) {
            this.header = header;
            return this;
        }
    }
}
