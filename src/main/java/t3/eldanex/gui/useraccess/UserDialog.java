package t3.eldanex.gui.useraccess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.uuid.DocumentConverter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;

/**
 * "Add User" / "Edit User": the name, the password (required for a new user, kept when left empty
 * on an existing one), the roles granted (the roles of the database, built-in ones included) and
 * the custom data. OK writes the user to the server and closes only when the server accepted it;
 * getUser() then returns the user as written. A new name on an existing user drops the old user and
 * creates it again, since MongoDB cannot rename users.
 */
public class UserDialog extends Dialog {

    private final boolean isNew;
    private final UserRoleManager manager;
    private Connection2 connection;
    private String databaseName;
    private MongoUser user;
    private String oldName;

    private Text nameText;
    private Text passwordText;
    private Text confirmText;
    private Table rolesTable;
    private Text customDataText;

    public UserDialog(Shell parent, boolean isNew, UserRoleManager manager) {
        super(parent);
        this.isNew = isNew;
        this.manager = manager;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setTarget(Connection2 connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
    }

    /** The user to edit; its name is the one the server knows until OK. */
    public void setUser(MongoUser user) {
        this.user = user;
        this.oldName = user.getName();
    }

    public MongoUser getUser() {
        return user;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText((isNew ? "Add User to " : "Edit User of ") + databaseName);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        nameText = field(area, "User name:", SWT.BORDER);
        passwordText = field(area, isNew ? "Password:" : "New password (empty keeps it):", SWT.BORDER | SWT.PASSWORD);
        confirmText = field(area, "Confirm password:", SWT.BORDER | SWT.PASSWORD);

        Label rolesLabel = new Label(area, SWT.NONE);
        rolesLabel.setText("Roles:");
        rolesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        rolesTable = new Table(area, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 180;
        tableData.widthHint = 380;
        rolesTable.setLayoutData(tableData);

        Label dataLabel = new Label(area, SWT.NONE);
        dataLabel.setText("Custom data (JSON):");
        dataLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        customDataText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData dataData = new GridData(SWT.FILL, SWT.FILL, true, false);
        dataData.heightHint = 60;
        customDataText.setLayoutData(dataData);

        if (user != null) {
            nameText.setText(user.getName());
            if (user.getCustomData() != null) {
                customDataText.setText(manager.formatCustomData(user));
            }
        }
        loadRoles();
        return area;
    }

    private static Text field(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    /** Lists the roles of the database off the UI thread, those the user holds checked. */
    private void loadRoles() {
        final Display display = getShell().getDisplay();
        Thread reader = new Thread(() -> {
            try {
                List<MongoRole> roles = manager.listRoles(connection, databaseName, true, false);
                display.asyncExec(() -> showRoles(roles));
            } catch (RuntimeException e) {
                Logger.warn(e, "Reading the roles of " + databaseName + " failed");
                display.asyncExec(() -> {
                    if (!rolesTable.isDisposed()) {
                        MessageDialogs.showError(getShell(), "Roles", "Could not read the roles", e);
                    }
                });
            }
        }, "Roles of " + databaseName);
        reader.setDaemon(true);
        reader.start();
    }

    private void showRoles(List<MongoRole> roles) {
        if (rolesTable.isDisposed()) {
            return;
        }
        for (MongoRole role : roles) {
            TableItem item = new TableItem(rolesTable, SWT.NONE);
            item.setText(role.getName() + "@" + role.getDatabaseName());
            item.setData(role);
            item.setChecked(user != null && user.getRoles() != null && user.getRoles().contains(role));
        }
    }

    @Override
    protected void okPressed() {
        String name = nameText.getText().trim();
        String password = passwordText.getText();
        if (name.isEmpty()) {
            MessageDialogs.showError(getShell(), "User", "The user name must not be empty.");
            return;
        }
        if (isNew && password.isEmpty()) {
            MessageDialogs.showError(getShell(), "User", "A new user needs a password.");
            return;
        }
        if (!password.equals(confirmText.getText())) {
            MessageDialogs.showError(getShell(), "User", "The passwords do not match.");
            return;
        }
        MongoUser edited = new MongoUser(name, databaseName);
        if (!password.isEmpty()) {
            edited.setPassword(password);
        }
        List<MongoRole> roles = new ArrayList<>();
        for (TableItem item : rolesTable.getItems()) {
            if (item.getChecked()) {
                roles.add((MongoRole) item.getData());
            }
        }
        edited.setRoles(roles);
        String json = customDataText.getText();
        if (!json.isBlank()) {
            try {
                edited.setCustomData(DocumentConverter.toRootField(Document.parse(json)));
            } catch (JsonParseException e) {
                MessageDialogs.showError(getShell(), "User", "The custom data is not valid JSON: " + e.getMessage());
                return;
            }
        } else {
            // The manager always sends the custom data; empty clears what the user had.
            edited.setCustomData(DocumentConverter.toRootField(new Document()));
        }
        save(edited);
    }

    /**
     * Writes the user; the dialog closes when the server accepted it and stays open with the
     * server's error otherwise.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void save(MongoUser edited) {
        getButton(OK).setEnabled(false);
        final Display display = getShell().getDisplay();
        // The manager's completion steps hand the error (not a list) to this consumer.
        Consumer onError = error -> {
            if (getShell() != null && !getShell().isDisposed()) {
                getButton(OK).setEnabled(true);
                MessageDialogs.showError(getShell(), "User", "Could not save the user", (Throwable) error);
            }
        };
        com.google.common.base.Function<MongoUser, List<String>> onSaved = saved -> {
            user = saved;
            if (getShell() != null && !getShell().isDisposed()) {
                super.okPressed();
            }
            return List.of(saved.getName());
        };
        if (isNew) {
            manager.createUserAsync(connection, databaseName, edited, onSaved, onError, display::asyncExec);
        } else {
            manager.renameUserAsync(connection, databaseName, edited, oldName, onSaved, onError, display::asyncExec);
        }
    }
}
