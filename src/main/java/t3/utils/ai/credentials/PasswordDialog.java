package t3.utils.ai.credentials;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Asks for a password or key; the button beside the field shows or hides what was typed. The
 * entry is handed out as a SecretHolder, so the plain text is not kept as a string.
 */
public class PasswordDialog extends Dialog {

    private final String title;
    private final String message;
    Text passwordField;
    Button toggleButton;
    char echoChar;
    private SecretHolder secret = new SecretHolder();

    public PasswordDialog(Shell parentShell, String title, String message) {
        super(parentShell);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        final Label label = new Label(area, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        passwordField = new Text(area, SWT.BORDER | SWT.PASSWORD);
        final GridData fieldData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fieldData.widthHint = 300;
        passwordField.setLayoutData(fieldData);
        echoChar = passwordField.getEchoChar();
        toggleButton = new Button(area, SWT.PUSH);
        toggleButton.setImage(IconRegistry2.getIcon(IconKey.ShowPassword));
        toggleButton.addSelectionListener(new PasswordToggleListener(this));
        return area;
    }

    @Override
    protected void okPressed() {
        final char[] typed = passwordField.getTextChars();
        secret = new SecretHolder(typed, true);
        super.okPressed();
    }

    /** What was entered; an empty holder unless the dialog closed with OK. */
    public SecretHolder getSecret() {
        return secret;
    }
}
