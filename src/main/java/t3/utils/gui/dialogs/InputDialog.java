package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a line (or, when asked, several lines) of text, checked by the validator as it is
 * typed.
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog {

    private final boolean multiLine;

    public InputDialog(Shell shell, String title, String message, String initial, IInputValidator validator,
            boolean multiLine) {
        super(shell, title, message, initial, validator);
        this.multiLine = multiLine;
    }

    @Override
    protected int getInputTextStyle() {
        return multiLine ? SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP : super.getInputTextStyle();
    }

    public InputDialog(Shell shell, String title, String message, String initial, IInputValidator validator) {
        this(shell, title, message, initial, validator, false);
    }
}
