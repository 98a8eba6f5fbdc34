package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.mongousers.model.MongoRole;

/**
 * "Add Role" / "Edit Role" / "View Role": the role's name (only a new role can be named), its
 * privileges, the roles it inherits from and the users who hold it (ShareApiConfig). OK creates or
 * updates the role on the server and closes only when the server accepted it; getRole() then
 * returns the role as written. Built-in roles open in view mode, with a Close button only.
 */
public class RoleDialog extends Dialog {

    private final UserRoleManager manager;
    private final EditMode mode;
    private Connection2 connection;
    private MongoRole role;

    private Text nameText;
    private ShareApiConfig page;

    public RoleDialog(Shell parent, UserRoleManager manager, EditMode mode) {
        super(parent);
        this.manager = manager;
        this.mode = mode;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    /** The role to show; it is changed in place while the dialog edits it. */
    public void setRole(MongoRole role) {
        this.role = role;
    }

    public MongoRole getRole() {
        return role;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        String what = mode == EditMode.ADD_NEW_2_6 ? "Add Role to " : mode == EditMode.EDIT_2_6 ? "Edit Role of " : "View Role of ";
        shell.setText(what + role.getDatabaseName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Role name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.setText(role.getName() == null ? "" : role.getName());
        // MongoDB cannot rename a role
        nameText.setEditable(mode == EditMode.ADD_NEW_2_6);

        page = new ShareApiConfig(area, manager, connection, role, mode);
        page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        page.refresh();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (mode == EditMode.VIEW_2_6) {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
        } else {
            super.createButtonsForButtonBar(parent);
        }
    }

    @Override
    protected void okPressed() {
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            MessageDialogs.showError(getShell(), "Role", "The role name must not be empty.");
            return;
        }
        role.setName(name);
        getButton(OK).setEnabled(false);
        final boolean create = mode == EditMode.ADD_NEW_2_6;
        final Display display = getShell().getDisplay();
        Thread writer = new Thread(() -> {
            try {
                if (create) {
                    manager.grantRole(connection, role);
                } else {
                    manager.updateRole(connection, role);
                }
                display.asyncExec(() -> {
                    if (getShell() != null && !getShell().isDisposed()) {
                        super.okPressed();
                    }
                });
            } catch (Exception e) {
                Logger.warn(e, "Saving the role " + name + " failed");
                display.asyncExec(() -> {
                    if (getShell() != null && !getShell().isDisposed()) {
                        getButton(OK).setEnabled(true);
                        MessageDialogs.showError(getShell(), "Role", "Could not save the role", e);
                    }
                });
            }
        }, "Save role " + name);
        writer.setDaemon(true);
        writer.start();
    }
}
