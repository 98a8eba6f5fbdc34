package t3.eldanex.gui.activation.login;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;

/**
 * Asks a user whose licence needs a fresh sign-in to sign in again. Returns {@link #SIGN_IN}
 * when they want to, {@link #EXIT} otherwise.
 */
public class LoginDialog extends Dialog {
    public static final int EXIT = 1;
    public static final int SIGN_IN = 2;

    public LoginDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Sign in required");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label text = new Label(area, SWT.WRAP);
        text.setText("Your " + LicenseChecker.getProductName() + " license needs you to sign in again.\n\n"
                + "Sign in to keep using it, or exit.");
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 380;
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, EXIT, "Exit", false);
        createButton(parent, SIGN_IN, "Sign in", true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        setReturnCode(buttonId);
        close();
    }
}
