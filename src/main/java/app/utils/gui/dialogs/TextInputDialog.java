package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for one line of text, checked by the validator as it is typed.
 */
public class TextInputDialog extends InputDialog {

    private final boolean trim;

    /**
     * @param trim whether the value is handed back without surrounding blanks (names, for
     *             instance, where they only get in the way)
     */
    public TextInputDialog(Shell shell, String title, String message, String initialValue,
                           IInputValidator validator, boolean trim) {
        super(shell, title, message, initialValue, validator);
        this.trim = trim;
    }

    @Override
    public String getValue() {
        String value = super.getValue();
        return trim && value != null ? value.trim() : value;
    }
}
