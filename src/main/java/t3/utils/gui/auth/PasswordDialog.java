package t3.utils.gui.auth;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Asks for the password of a known user, for example the Kerberos principal of a connection. The
 * password is kept as characters, so the caller can wipe it with {@link #clearPassword()} once it
 * was handed on.
 */
public class PasswordDialog extends BaseDialog {

    private final String message;
    private final String user;
    private final AuthType type;
    private Text passwordText;
    private char[] password;

    public PasswordDialog(Shell parent, String title, String message, String user, AuthType type) {
        super(parent, false);
        this.message = message;
        this.user = user;
        this.type = type;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.create().setColumns(2).setMargins(15, 15).build());
        Label info = new Label(area, SWT.WRAP);
        info.setText(message == null ? "" : message);
        GridData infoData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        infoData.widthHint = WidgetUtils.scaleWidth(420);
        info.setLayoutData(infoData);

        new Label(area, SWT.NONE).setText(type.getUserLabel());
        Text userText = new Text(area, SWT.BORDER | SWT.READ_ONLY);
        userText.setText(user == null ? "" : user);
        userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new Label(area, SWT.NONE).setText("Password:");
        passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        passwordText.setFocus();
        return area;
    }

    @Override
    protected void okPressed() {
        password = passwordText.getTextChars();
        super.okPressed();
    }

    /** The password entered, once the dialog was closed with OK; null before or after clearing. */
    public char[] getPassword() {
        return password;
    }

    /** Wipes the password held by the dialog. */
    public void clearPassword() {
        if (password != null) {
            Arrays.fill(password, '\0');
            password = null;
        }
    }
}
