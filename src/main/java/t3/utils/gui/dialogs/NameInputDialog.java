package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a name (of a collection, a folder).
 */
public class NameInputDialog extends InputDialog {

    public NameInputDialog(Shell shell, String title, String message, String initial, IInputValidator validator,
            boolean multiLine) {
        super(shell, title, message, initial, validator, multiLine);
    }

    public NameInputDialog(Shell shell, String title, String message, String initial, IInputValidator validator) {
        super(shell, title, message, initial, validator);
    }
}
