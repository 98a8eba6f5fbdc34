package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the typed password when the reveal button is pressed.
 */
class EchoToggleListener extends SelectionAdapter {
    final PasswordField field;

    EchoToggleListener(PasswordField field) {
        this.field = field;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        field.toggleEchoChar();
    }
}
