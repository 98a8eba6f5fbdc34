package t3.common.license.verification;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog that asks for a block of text the user usually pastes, such as a licence key. OK hands
 * the text to {@link #accept(String)}; the dialog closes only when that accepts it.
 */
public abstract class TextInputDialog extends Dialog implements TextTarget {
    private final String title;
    private final String message;
    Text inputText;
    private Label errorLabel;

    protected TextInputDialog(Shell parent, String title, String message) {
        super(parent);
        this.title = title;
        this.message = message;
    }

    /**
     * @return null when the text is accepted, else the reason to show the user
     */
    protected abstract String accept(String text);

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));

        Link messageLink = new Link(composite, SWT.WRAP);
        messageLink.setText(message);
        messageLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        messageLink.addSelectionListener(new TextSelectionListener(this));

        inputText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
        textData.widthHint = 420;
        textData.heightHint = 140;
        inputText.setLayoutData(textData);

        Button paste = new Button(composite, SWT.PUSH);
        paste.setText("Paste from clipboard");
        paste.addSelectionListener(new PasteClipboardListener(this, composite));

        errorLabel = new Label(composite, SWT.WRAP);
        errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return composite;
    }

    @Override
    protected void okPressed() {
        String problem = accept(inputText.getText().trim());
        if (problem == null) {
            super.okPressed();
        } else {
            errorLabel.setText(problem);
            errorLabel.getParent().layout(true, true);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
