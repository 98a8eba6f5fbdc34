/*
 * Toggles a dialog's password field between masked and plain text on each button press, reading
 * and changing the dialog's passwordField, echoChar and toggleButton directly.
 */
package t3.utils.ai.credentials;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class PasswordToggleListener extends SelectionAdapter {
    final PasswordDialog pd;

    PasswordToggleListener(PasswordDialog pd) {
        this.pd = pd;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo character of '\0' means the text is shown, so this branch masks it again and the
        // other one unmasks it.
        if (pd.passwordField.getEchoChar() == '\0') {
            pd.passwordField.setEchoChar(pd.echoChar);
            pd.toggleButton.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
        } else {
            pd.passwordField.setEchoChar('\0');
            pd.toggleButton.setImage(IconRegistry2.getIcon(IconKey.HidePassword));
        }
    }
}
