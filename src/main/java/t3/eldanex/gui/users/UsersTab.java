package t3.eldanex.gui.users;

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
import t3.eldanex.gui.useraccess.UserDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.swt.tabs.BaseTab;

/**
 * Tab listing the users of one database with the roles granted to each. It reads the users when
 * refreshed, and follows the users the window adds, changes and drops elsewhere (the user dialog,
 * the tree) so the list stays current without a new read.
 */
public final class UsersTab extends BaseTab {

    private final AppWindow appWindow;
    private final String databaseName;
    /** The user to select once the list is read; null for none. */
    private String selectedUser;
    private final List<MongoUser> users = new ArrayList<>();
    private Table table;
    private Label statusLabel;
    private boolean reading;

    public static UsersTab create(Composite parent, AppWindow appWindow, Connection2 connection, String databaseName,
            String username) {
        return new UsersTab(parent, appWindow, connection, databaseName, username);
    }

    private UsersTab(Composite parent, AppWindow appWindow, Connection2 connection, String databaseName,
            String username) {
        super(parent, SWT.NONE, connection);
        this.appWindow = appWindow;
        this.databaseName = databaseName;
        this.selectedUser = username;
        setTitle("Users: " + databaseName);
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new GridLayout(1, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setText("Refresh");
        refreshItem.addListener(SWT.Selection, e -> refresh());
        // The same dialogs and window updates as the tree's Add User, Edit User and Drop User.
        for (String action : new String[] { "Add User...", "Edit User...", "Drop User..." }) {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText(action);
            item.addListener(SWT.Selection, e -> runAction(action));
        }

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String name : new String[] { "User", "Database", "Roles" }) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(name);
            column.setWidth(name.equals("Roles") ? 400 : 160);
        }

        table.addListener(SWT.DefaultSelection, e -> runAction("Edit User..."));

        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    /** Reads the users of the database again, off the UI thread. */
    public void refresh() {
        if (reading) {
            return;
        }
        reading = true;
        statusLabel.setText("Reading users...");
        final Connection2 connection = getConnection();
        final UserRoleManager manager = appWindow.getConnectionApp().getUserRoleManager();
        final Display display = getDisplay();
        Thread reader = new Thread(() -> {
            List<MongoUser> read = null;
            Throwable failure = null;
            try {
                read = manager.getUsers(connection, databaseName);
            } catch (RuntimeException e) {
                failure = e;
            }
            final List<MongoUser> result = read;
            final Throwable error = failure;
            if (!display.isDisposed()) {
                display.asyncExec(() -> showUsers(result, error));
            }
        }, "Users of " + databaseName);
        reader.setDaemon(true);
        reader.start();
    }

    private void showUsers(List<MongoUser> read, Throwable error) {
        reading = false;
        if (isDisposed()) {
            return;
        }
        if (error != null) {
            Logger.error(error, "Reading the users of " + databaseName + " failed");
            statusLabel.setText("");
            MessageDialogs.showError(getShell(), "Users", error);
            return;
        }
        users.clear();
        users.addAll(read);
        fillTable();
    }

    private void fillTable() {
        table.removeAll();
        for (MongoUser user : users) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { user.getName(), user.getDatabaseName(), rolesText(user) });
            item.setData(user);
            if (user.getName().equals(selectedUser)) {
                table.setSelection(item);
            }
        }
        statusLabel.setText(users.size() + (users.size() == 1 ? " user" : " users"));
    }

    /**
     * Add opens the user dialog for a new user, Edit for the first selected one (the dialog writes
     * the user); Drop drops the selected users after asking. The window then shows the change here
     * and in the tree.
     */
    private void runAction(String action) {
        UserRoleManager manager = appWindow.getConnectionApp().getUserRoleManager();
        List<MongoUser> chosen = Arrays.stream(table.getSelection()).map(i -> (MongoUser) i.getData())
                .collect(Collectors.toList());
        List<String> names = chosen.stream().map(MongoUser::getName).collect(Collectors.toList());
        if (action.startsWith("Drop")) {
            if (!chosen.isEmpty() && MessageDialogs.confirm(getShell(), "Drop User", "Drop " + String.join(", ", names) + "?")) {
                manager.dropUsers(getConnection(), databaseName, chosen,
                        dropped -> appWindow.removeValues(getConnection(), databaseName, names),
                        (dropped, user, error) -> MessageDialogs.showError(getShell(), "Drop Users",
                                "Failed to drop user \"" + (user == null ? "" : ((MongoUser) user).getName()) + "\"",
                                (Throwable) error), getDisplay()::asyncExec);
            }
            return;
        }
        MongoUser user = action.startsWith("Edit") ? chosen.stream().findFirst().orElse(null) : null;
        if (action.startsWith("Edit") && user == null) {
            return;
        }
        UserDialog dialog = new UserDialog(getShell(), user == null, manager);
        dialog.setTarget(getConnection(), databaseName);
        if (user != null) {
            dialog.setUser(user.copy());
        }
        if (dialog.open() == Window.OK) {
            if (user == null) {
                appWindow.addValue(getConnection(), databaseName, dialog.getUser());
            } else {
                appWindow.upsertValue(getConnection(), databaseName, user.getName(), dialog.getUser());
            }
        }
    }

    private static String rolesText(MongoUser user) {
        return user.getRoles() == null ? ""
                : user.getRoles().stream().map(UsersTab::roleName).collect(Collectors.joining(", "));
    }

    private static String roleName(MongoRole role) {
        return role.getName() + "@" + role.getDatabaseName();
    }

    /** A user was created elsewhere; it is listed unless a user of that name is listed already. */
    public void addUser(MongoUser user) {
        if (isDisposed() || users.stream().anyMatch(u -> u.getName().equals(user.getName()))) {
            return;
        }
        users.add(user);
        fillTable();
    }

    /** A user was changed elsewhere (maybe renamed from oldName); its row shows the new data. */
    public void updateUser(String oldName, MongoUser user) {
        if (isDisposed()) {
            return;
        }
        users.removeIf(u -> u.getName().equals(oldName));
        users.add(user);
        fillTable();
    }

    /** Users were dropped elsewhere; their rows go. */
    public void removeUsers(List<String> names) {
        if (isDisposed()) {
            return;
        }
        users.removeIf(u -> names.contains(u.getName()));
        fillTable();
    }
}
