package t3.eldanex.gui.useraccess.roles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.eldanex.gui.useraccess.UserDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.mongousers.model.ActionInfo;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.mongousers.model.PermissionNode;
import t3.utils.mongousers.model.ResourceInfo;

/**
 * The page of the role dialog: the role's privileges (its own ones, which can be added, edited and
 * removed, and below them those it holds through the roles it is made of), the roles it inherits
 * from, and the users who hold it, in its database or in all databases. Server reads run off the UI
 * thread; in view mode nothing can be changed.
 */
class ShareApiConfig extends Composite {

    final EditMode mode;
    private final UserRoleManager manager;
    private final Connection2 connection;
    private final MongoRole role;

    TreeViewer viewer;
    Button editButton;
    Button removeButton;
    Table table;
    private TableViewer usersViewer;
    private TableViewer rolesViewer;
    private boolean showAllUsers;
    private List<ActionInfo> builtinActions;

    ShareApiConfig(Composite parent, UserRoleManager manager, Connection2 connection, MongoRole role, EditMode mode) {
        super(parent, SWT.NONE);
        this.manager = manager;
        this.connection = connection;
        this.role = role;
        this.mode = mode;
        setLayout(new GridLayout(1, false));
        createPrivileges();
        createRoles();
        createUsers();
        showRole();
    }

    private boolean editable() {
        return mode != EditMode.VIEW_2_6;
    }

    private void createPrivileges() {
        Group group = group("Privileges");
        Composite buttons = buttons(group);
        Button addButton = button(buttons, "Add...");
        addButton.addSelectionListener(new AddSelectionListener(this));
        editButton = button(buttons, editable() ? "Edit..." : "View...");
        editButton.addSelectionListener(new EditSelectionListener(this));
        removeButton = button(buttons, "Remove");
        removeButton.addListener(SWT.Selection, e -> removePrivileges());
        addButton.setEnabled(editable());
        editButton.setEnabled(false);
        removeButton.setEnabled(false);

        viewer = new TreeViewer(group, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(grab(160));
        viewer.setContentProvider(new AccessTreeContentProvider());
        viewer.setComparator(new AccessViewerComparator(this));
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return describe((PermissionNode) element);
            }

            @Override
            public org.eclipse.swt.graphics.Image getImage(Object element) {
                return ActionInfo.getIcon();
            }
        });
        viewer.addSelectionChangedListener(new SelectionStateListener(this));
        viewer.getTree().addMouseListener(new DoubleClickEditListener(this));
        if (!editable()) {
            // in view mode the only thing to do with a privilege is to look at it
            viewer.addSelectionChangedListener(e -> editButton.setEnabled(
                    viewer.getStructuredSelection().getFirstElement() instanceof PermissionNode));
        }
    }

    private void createRoles() {
        Group group = group("Inherits the roles");
        Composite buttons = buttons(group);
        Button addButton = button(buttons, "Add Roles...");
        addButton.addSelectionListener(new DialogSelectionListener(this));
        Button removeRoleButton = button(buttons, "Remove");
        removeRoleButton.addSelectionListener(new ProxySelectionListener(this));
        addButton.setEnabled(editable());
        removeRoleButton.setEnabled(editable());
        rolesViewer = new TableViewer(group, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        rolesViewer.getTable().setLayoutData(grab(70));
        rolesViewer.setContentProvider(ArrayContentProvider.getInstance());
        rolesViewer.setLabelProvider(new RoleLabelProvider(this) {
            @Override
            public String getText(Object element) {
                return super.getText(element) + " @ " + ((MongoRole) element).getDatabaseName();
            }
        });
    }

    private void createUsers() {
        Group group = group("Users");
        Composite header = new Composite(group, SWT.NONE);
        header.setLayout(new GridLayout(2, false));
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label usersLabel = new Label(header, SWT.NONE);
        usersLabel.setText("Users in " + role.getDatabaseName() + " who have been granted this role:");
        usersLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button allButton = new Button(header, SWT.PUSH);
        allButton.setText("Show All Databases");
        allButton.addSelectionListener(new RoleUsersSelectionListener(this, usersLabel));

        usersViewer = new TableViewer(group, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table = usersViewer.getTable();
        table.setLayoutData(grab(70));
        usersViewer.setContentProvider(ArrayContentProvider.getInstance());
        usersViewer.setLabelProvider(new TargetLabelProvider(this));
        Menu menu = new Menu(table);
        menu.addMenuListener(new TableContextMenuListener(this, menu));
        table.setMenu(menu);

        Composite buttons = buttons(group);
        button(buttons, "Open User...").addSelectionListener(new CloseSelectionListener(this));
        button(buttons, "Refresh").addSelectionListener(new RefreshSelectionListener(this));
    }

    private Group group(String title) {
        Group group = new Group(this, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return group;
    }

    private static Composite buttons(Composite parent) {
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayout(new GridLayout(4, false));
        return buttons;
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private static GridData grab(int height) {
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = height;
        data.widthHint = 480;
        return data;
    }

    /** "find, insert on shop.orders"; the group of inherited privileges names itself. */
    static String describe(PermissionNode node) {
        ResourceInfo resource = node.getResource();
        if (resource == null) {
            return "Through the inherited roles";
        }
        String on;
        if (resource.isCluster()) {
            on = "the cluster";
        } else if (resource.isAnyResource()) {
            on = "any resource";
        } else {
            String database = resource.getDatabase() == null || resource.getDatabase().isEmpty() ? "every database" : resource.getDatabase();
            on = resource.getCollection() == null || resource.getCollection().isEmpty() ? database : database + "." + resource.getCollection();
        }
        List<String> names = new ArrayList<>();
        node.getActions().forEach(a -> names.add(a.getName()));
        return String.join(", ", names) + " on " + on;
    }

    /** Shows the role: its own privileges, a group of the inherited ones, its roles. */
    private void showRole() {
        List<PermissionNode> roots = new ArrayList<>();
        for (PermissionNode privilege : role.getPrivileges()) {
            privilege.setState(PermissionNode.State.GRANTED);
            roots.add(privilege);
        }
        if (!role.getInheritedPrivileges().isEmpty()) {
            PermissionNode inherited = new PermissionNode();
            inherited.setState(PermissionNode.State.INHERITED);
            for (PermissionNode privilege : role.getInheritedPrivileges()) {
                privilege.setState(PermissionNode.State.INHERITED);
                inherited.getChildren().add(privilege);
            }
            roots.add(inherited);
        }
        viewer.setInput(roots);
        viewer.expandAll();
        rolesViewer.setInput(role.getRoles());
    }

    /** Runs the read off the UI thread and hands its result to the page, if it is still open. */
    private <T> void read(String what, Supplier<T> read, Consumer<T> show) {
        Display display = getDisplay();
        Thread reader = new Thread(() -> {
            try {
                T value = read.get();
                display.asyncExec(() -> {
                    if (!isDisposed()) {
                        show.accept(value);
                    }
                });
            } catch (RuntimeException e) {
                Logger.warn(e, "Reading " + what + " failed");
                display.asyncExec(() -> {
                    if (!isDisposed()) {
                        MessageDialogs.showError(getShell(), "Role", "Could not read " + what, e);
                    }
                });
            }
        }, "Role " + role.getName());
        reader.setDaemon(true);
        reader.start();
    }

    /** Reads the role from the server again (a new role has nothing there yet), then its users. */
    void refresh() {
        if (mode != EditMode.ADD_NEW_2_6) {
            read("the role", () -> {
                for (MongoRole read : manager.listRoles(connection, role.getDatabaseName(), true, true)) {
                    if (read.getName().equals(role.getName())) {
                        return read;
                    }
                }
                return null;
            }, read -> {
                if (read != null) {
                    role.getPrivileges().clear();
                    role.getPrivileges().addAll(read.getPrivileges());
                    role.setInheritedPrivileges(read.getInheritedPrivileges());
                    role.getRoles().clear();
                    role.getRoles().addAll(read.getRoles());
                    role.getInheritedRoles().clear();
                    role.getInheritedRoles().addAll(read.getInheritedRoles());
                    showRole();
                }
            });
        }
        loadUsers();
    }

    /** Lists the users who hold the role directly, in its database or in every database. */
    private void loadUsers() {
        boolean all = showAllUsers;
        read("the users", () -> {
            List<String> databases = all ? connection.getDatabaseNames() : List.of(role.getDatabaseName());
            List<MongoUser> holders = new ArrayList<>();
            for (String database : databases) {
                for (MongoUser user : manager.getUsers(connection, database)) {
                    if (user.getRoles().contains(role)) {
                        holders.add(user);
                    }
                }
            }
            return holders;
        }, holders -> usersViewer.setInput(holders));
    }

    void setShowAllUsers(boolean showAll) {
        this.showAllUsers = showAll;
        loadUsers();
    }

    /** The server's actions, read once. */
    private List<ActionInfo> builtinActions() {
        if (builtinActions == null) {
            builtinActions = manager.listBuiltinActions(connection);
        }
        return builtinActions;
    }

    void addNew() {
        ActionPanel panel = new ActionPanel(getShell(), null, builtinActions(), false, role.getDatabaseName());
        if (panel.open() == Window.OK) {
            role.getPrivileges().add(panel.getResult());
            showRole();
        }
    }

    /** Edits the selected privilege of the role; an inherited one is only shown. */
    void editSelected() {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        if (!(selected instanceof PermissionNode) || ((PermissionNode) selected).getResource() == null) {
            return;
        }
        PermissionNode privilege = (PermissionNode) selected;
        boolean readOnly = !editable() || !privilege.getState().isGranted();
        ActionPanel panel = new ActionPanel(getShell(), privilege, builtinActions(), readOnly, role.getDatabaseName());
        if (panel.open() == Window.OK && !readOnly) {
            int index = role.getPrivileges().indexOf(privilege);
            role.getPrivileges().set(index, panel.getResult());
            showRole();
        }
    }

    /** Removes the selected privileges of the role itself; inherited ones stay. */
    private void removePrivileges() {
        for (Object selected : viewer.getStructuredSelection().toList()) {
            PermissionNode privilege = (PermissionNode) selected;
            if (privilege.getState().isGranted()) {
                role.getPrivileges().remove(privilege);
            }
        }
        showRole();
    }

    /** Chooses the roles of the database this role inherits from. */
    void openDialog() {
        read("the roles of " + role.getDatabaseName(), () -> manager.listRoles(connection, role.getDatabaseName(), true, false),
                roles -> {
                    roles.remove(role);
                    List<Object> chosen = new ArrayList<>();
                    Dialog dialog = new Dialog(getShell()) {
                        private CheckboxTableViewer list;

                        @Override
                        protected void configureShell(org.eclipse.swt.widgets.Shell shell) {
                            super.configureShell(shell);
                            shell.setText("Roles this role inherits from");
                        }

                        @Override
                        protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
                            Composite area = (Composite) super.createDialogArea(parent);
                            list = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
                            list.getTable().setLayoutData(grab(240));
                            list.setContentProvider(ArrayContentProvider.getInstance());
                            list.setLabelProvider(new RoleLabelProvider(ShareApiConfig.this) {
                                @Override
                                public String getText(Object element) {
                                    return super.getText(element) + " @ " + ((MongoRole) element).getDatabaseName();
                                }
                            });
                            list.setInput(roles);
                            list.setCheckedElements(role.getRoles().toArray());
                            return area;
                        }

                        @Override
                        protected void okPressed() {
                            chosen.addAll(List.of(list.getCheckedElements()));
                            super.okPressed();
                        }
                    };
                    if (dialog.open() == Window.OK) {
                        role.getRoles().clear();
                        for (Object picked : chosen) {
                            role.getRoles().add((MongoRole) picked);
                        }
                        showRole();
                    }
                });
    }

    /** Removes the selected roles from those this role inherits from. */
    void proxySelected() {
        IStructuredSelection selection = rolesViewer.getStructuredSelection();
        role.getRoles().removeAll(selection.toList());
        showRole();
    }

    /** Opens the selected user for editing. */
    void openUser() {
        Object selected = usersViewer.getStructuredSelection().getFirstElement();
        if (!(selected instanceof MongoUser)) {
            return;
        }
        MongoUser user = (MongoUser) selected;
        UserDialog dialog = new UserDialog(getShell(), false, manager);
        dialog.setTarget(connection, user.getDatabaseName());
        dialog.setUser(user);
        if (dialog.open() == Dialog.OK) {
            loadUsers();
        }
    }

    /** Revokes the role from the selected users, after asking. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    void removeSelected() {
        List<?> selected = usersViewer.getStructuredSelection().toList();
        if (selected.isEmpty() || !MessageDialogs.confirm(getShell(), "Revoke Role",
                "Revoke the role " + role.getName() + " from " + selected.size() + " user(s)?")) {
            return;
        }
        Map<MongoUser, List<MongoRole>> revoked = new LinkedHashMap<>();
        for (Object user : selected) {
            revoked.put((MongoUser) user, List.of(role));
        }
        Display display = getDisplay();
        t3.utils.ResultHandler failed = (users, user, error) -> {
            if (!isDisposed()) {
                MessageDialogs.showError(getShell(), "Revoke Role",
                        "Could not revoke the role from " + ((MongoUser) user).getName(), (Throwable) error);
                loadUsers();
            }
        };
        manager.updateUsersFromMapAsync(connection, revoked, users -> {
            if (!isDisposed()) {
                loadUsers();
            }
        }, failed, display::asyncExec);
    }
}
