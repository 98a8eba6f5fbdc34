package t3.tasks.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which kind of task to create: an export, an import or an IntelliShell script task. The
 * choice is read with getAction once the dialog returned OK (0).
 */
public class ActionDialog extends Dialog {

    private DialogAction action = DialogAction.EXPORT;

    public ActionDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("New Task");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        Label label = new Label(area, SWT.NONE);
        label.setText("Choose the kind of task to create:");
        for (DialogAction each : DialogAction.values()) {
            Button radio = new Button(area, SWT.RADIO);
            radio.setText(each.getDescription());
            radio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            radio.setSelection(each == action);
            radio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (radio.getSelection()) {
                        action = each;
                    }
                }
            });
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Create", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    public DialogAction getAction() {
        return action;
    }
}
