package t3.eldanex.gui.roles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.eldanex.gui.useraccess.roles.EditMode;
import t3.eldanex.gui.useraccess.roles.RoleDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.properties.AppSettings;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.RoleSource;
import t3.utils.swt.tabs.BaseTab;

/**
 * Tab listing the roles of one database (its own and the built-in ones) with where each comes
 * from and the roles it inherits. It reads the roles when refreshed, and follows the roles the
 * window adds, changes and drops elsewhere (the role dialog, the tree) so the list stays current
 * without a new read.
 */
public final class RolesTab extends BaseTab {

    private final AppWindow appWindow;
    private final String databaseName;
    /** The role to select once the list is read; null for none. */
    private String selectedRole;
    private final List<MongoRole> roles = new ArrayList<>();
    private Table table;
    private Label statusLabel;
    private boolean reading;

    /**
     * The window hands over its settings with the other arguments; no column of the roles list
     * depends on them.
     */
    public static RolesTab create(Composite parent, AppWindow appWindow, Connection2 connection,
            AppSettings preferences, String databaseName, String roleName) {
        return new RolesTab(parent, appWindow, connection, databaseName, roleName);
    }

    private RolesTab(Composite parent, AppWindow appWindow, Connection2 connection, String databaseName,
            String roleName) {
        super(parent, SWT.NONE, connection);
        this.appWindow = appWindow;
        this.databaseName = databaseName;
        this.selectedRole = roleName;
        setTitle("Roles: " + databaseName);
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridLayout(1, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setText("Refresh");
        refreshItem.addListener(SWT.Selection, e -> refresh());
        // The same dialogs and window updates as the tree's Add Role, Edit/View Role and Remove Role.
        for (String action : new String[] { "Add Role...", "Edit/View Role...", "Remove Role..." }) {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText(action);
            item.addListener(SWT.Selection, e -> runAction(action));
        }

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String name : new String[] { "Role", "Database", "Source", "Inherits" }) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(name);
            column.setWidth(name.equals("Inherits") ? 400 : 160);
        }

        table.addListener(SWT.DefaultSelection, e -> runAction("Edit/View Role..."));

        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    /** Reads the roles of the database again, off the UI thread. */
    public void refresh() {
        if (reading) {
            return;
        }
        reading = true;
        statusLabel.setText("Reading roles...");
        final Connection2 connection = getConnection();
        final UserRoleManager manager = appWindow.getConnectionApp().getUserRoleManager();
        final Display display = getDisplay();
        Thread reader = new Thread(() -> {
            List<MongoRole> read = null;
            Throwable failure = null;
            try {
                read = manager.listRoles(connection, databaseName, false, false);
            } catch (RuntimeException e) {
                failure = e;
            }
            final List<MongoRole> result = read;
            final Throwable error = failure;
            if (!display.isDisposed()) {
                display.asyncExec(() -> showRoles(result, error));
            }
        }, "Roles of " + databaseName);
        reader.setDaemon(true);
        reader.start();
    }

    private void showRoles(List<MongoRole> read, Throwable error) {
        reading = false;
        if (isDisposed()) {
            return;
        }
        if (error != null) {
            Logger.error(error, "Reading the roles of " + databaseName + " failed");
            statusLabel.setText("");
            MessageDialogs.showError(getShell(), "Roles", error);
            return;
        }
        roles.clear();
        roles.addAll(read);
        fillTable();
    }

    private void fillTable() {
        table.removeAll();
        for (MongoRole role : roles) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { role.getName(), role.getDatabaseName(),
                    role.getSource() == null ? "" : role.getSource().toString(), inheritedText(role) });
            item.setData(role);
            if (role.getName().equals(selectedRole)) {
                table.setSelection(item);
            }
        }
        statusLabel.setText(roles.size() + (roles.size() == 1 ? " role" : " roles"));
    }

    private static String inheritedText(MongoRole role) {
        return role.getRoles() == null ? ""
                : role.getRoles().stream().map(RolesTab::roleName).collect(Collectors.joining(", "));
    }

    /**
     * Add opens the role dialog for a new role of this database, Edit/View the first selected one
     * (editable only for a role of the user's own; the dialog writes the role); Remove drops the
     * selected roles after asking. The window then shows the change here and in the tree.
     */
    private void runAction(String action) {
        UserRoleManager manager = appWindow.getConnectionApp().getUserRoleManager();
        List<MongoRole> chosen = Arrays.stream(table.getSelection()).map(i -> (MongoRole) i.getData())
                .collect(Collectors.toList());
        if (action.startsWith("Remove")) {
            List<String> names = chosen.stream().map(MongoRole::getName).collect(Collectors.toList());
            if (!chosen.isEmpty() && MessageDialogs.confirm(getShell(), "Remove Roles", "Remove " + String.join(", ", names) + "?")) {
                manager.dropRolesAsync(getConnection(), chosen,
                        removed -> appWindow.removeDocuments(getConnection(), databaseName,
                                removed.stream().map(MongoRole::getName).collect(Collectors.toList())),
                        (removed, role, error) -> MessageDialogs.showError(getShell(), "Remove Roles",
                                "Failed to remove role \"" + (role == null ? "" : ((MongoRole) role).getName()) + "\"",
                                (Throwable) error), getDisplay()::asyncExec);
            }
            return;
        }
        MongoRole role = action.startsWith("Add") ? new MongoRole("", databaseName) : chosen.stream().findFirst().orElse(null);
        if (role == null) {
            return;
        }
        EditMode mode = action.startsWith("Add") ? EditMode.ADD_NEW_2_6
                : RoleSource.USER.equals(role.getSource()) ? EditMode.EDIT_2_6 : EditMode.VIEW_2_6;
        if (mode == EditMode.ADD_NEW_2_6) {
            role.setSource(RoleSource.USER);
        }
        RoleDialog dialog = new RoleDialog(getShell(), manager, mode);
        dialog.setConnection(getConnection());
        dialog.setRole(role);
        if (dialog.open() == Window.OK && mode != EditMode.VIEW_2_6) {
            if (mode == EditMode.ADD_NEW_2_6) {
                appWindow.addRelation(getConnection(), databaseName, dialog.getRole());
            } else {
                appWindow.updateDocument(getConnection(), databaseName, dialog.getRole());
            }
        }
    }

    private static String roleName(MongoRole role) {
        return role.getName() + "@" + role.getDatabaseName();
    }

    /** A role was created elsewhere; it is listed unless a role of that name is listed already. */
    public void addRole(MongoRole role) {
        if (isDisposed() || roles.stream().anyMatch(r -> r.getName().equals(role.getName()))) {
            return;
        }
        roles.add(role);
        fillTable();
    }

    /** A role was changed elsewhere; its row shows the new data (a new role is added). */
    public void refreshRole(MongoRole role) {
        if (isDisposed()) {
            return;
        }
        roles.removeIf(r -> r.getName().equals(role.getName()));
        roles.add(role);
        fillTable();
    }

    /** Roles were dropped elsewhere; their rows go. */
    public void refreshRoles(List<String> names) {
        if (isDisposed()) {
            return;
        }
        roles.removeIf(r -> names.contains(r.getName()));
        fillTable();
    }
}
