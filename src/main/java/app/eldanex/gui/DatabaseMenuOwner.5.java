package app.eldanex.gui;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.eldanex.gui.aggregation.AggregationPanel;
import t3.eldanex.gui.viewer.ViewPanel;
import t3.eldanex.gui.views.DataView;
import t3.utils.BinaryTypeNames;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import t3.utils.connman.servers.ReplicaMember;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.gui.ContextMenuItem;
import t3.utils.layout.TabLayoutData;
import t3.utils.properties.AppSettings;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.tree.AccessorSource;
import t3.utils.tree.BucketItem;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.ConnectionRootNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseViewNode;
import t3.utils.tree.ProcedureItem;
import t3.utils.tree.ReplicaTreeItem;
import t3.utils.tree.RoleNode;
import t3.utils.tree.SystemCollectionItem;
import t3.utils.tree.TreeActionBase;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewItem;
import t3.utils.tree.nodes.BucketsFolder;
import t3.utils.tree.nodes.ConnectionGroupNode;
import t3.utils.tree.nodes.ContainerNode;
import t3.utils.tree.nodes.DatabaseWrapperNode;
import t3.utils.tree.nodes.FolderNode;
import t3.utils.tree.nodes.FunctionsFolder;
import t3.utils.tree.nodes.RoleGroupNode;

/**
 * Builds the connection tree context menu from the type of the selected nodes, and relays
 * connection, collection and node changes to registered views.
 */
public final class DatabaseMenuOwner extends TreeActionBase implements TabLayoutData {

    final AppWindow appWindow;
    /**
     * Insertion-ordered sets keep one entry per view, and views are notified in the order they
     * were added.
     */
    private Set<DataView>selectedConnections = new LinkedHashSet<>();
    private Set<DataView> openedConnections = new LinkedHashSet<>();
    /**
     * Variant read once at construction; it is later compared with "B" to decide how an unlicensed
     * SQL migration menu is shown.
     */
    private final String edition = AppSettings.getInstance().getVariant(ExperimentGroup.GlobalToolbar);
    /**
     * Views here receive collection events from forwardEvent; nodeViews receive node changes from
     * notifyNodeChanged.
     */
    private Set<DataView> eventViews = new LinkedHashSet<>();
    private final Set<DataView> nodeViews = new LinkedHashSet<>();

    private void addRemoveFunctionItem(Menu menu, MenuState menuState) {
        ContextMenuItem func = new ContextMenuItem(menu, SWT.PUSH);
        // The label turns plural when more than one node is selected; the other add/edit/remove
        // helpers follow the same rule.
        func.setText("&Remove " + BinaryTypeNames.pluralize("Function", !menuState.singleSelection) + "...");
        func.applyDefaults();
        func.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> removeFunctions()));
    }

    private void addRenameFunctionItem(Menu menu) {
        ContextMenuItem func = new ContextMenuItem(menu, SWT.PUSH);
        func.setText("Re&name Function");
        func.applyDefaults();
        func.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> renameFunction()));
    }

    private ContextMenuItem addEditFunctionItem(Menu menu, MenuState menuState) {
        ContextMenuItem func = new ContextMenuItem(menu, SWT.PUSH);
        func.setText("&Edit " + BinaryTypeNames.pluralize("Function", !menuState.singleSelection));
        func.applyDefaults();
        func.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> editFunction()));
        return func;
    }

    private void addAddUserItem(Menu menu) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.setText("&Add User...");
        user.applyDefaults();
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> addUser()));
    }

    private void addDropUserItem(Menu menu, MenuState menuState) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.setText("&Drop " + BinaryTypeNames.pluralize("User", !menuState.singleSelection) + "...");
        user.applyDefaults();
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> dropUsers()));
    }

    private void addEditUserItem(Menu menu) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.setText("&Edit User...");
        user.applyDefaults();
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> editUserPrivileges()));
    }

    private ContextMenuItem addShowUsersItem(Menu menu, MenuState menuState) {
        ContextMenuItem user = new ContextMenuItem(menu, SWT.PUSH);
        user.applyDefaults();
        user.setText("Show &" + BinaryTypeNames.pluralize("User", !menuState.singleSelection));
        // Users and roles are shown through the same activateSelected action.
        user.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> activateSelected()));
        return user;
    }

    private void addAddRoleItem(Menu menu) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.setText("&Add Role...");
        role.applyDefaults();
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> addUserRole()));
    }

    private void addRemoveRoleItem(Menu menu, MenuState menuState) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.setText("&Remove " + BinaryTypeNames.pluralize("Role", !menuState.singleSelection) + "...");
        role.applyDefaults();
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> removeRoles()));
    }

    private void addEditRoleItem(Menu menu) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.setText("&Edit/View Role...");
        role.applyDefaults();
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> editRole()));
    }

    private ContextMenuItem addShowRolesItem(Menu menu, MenuState menuState) {
        ContextMenuItem role = new ContextMenuItem(menu, SWT.PUSH);
        role.applyDefaults();
        role.setText("Show &" + BinaryTypeNames.pluralize("Role", !menuState.singleSelection));
        role.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> activateSelected()));
        return role;
    }

    private void addSqlMigrationMenu(Menu menu, MenuState menuState, boolean addSeparatorBefore, boolean addSeparatorAfter) {
        // The whole submenu, including its separators, is skipped when neither migration direction
        // applies or when the license hides the feature.
        boolean isVisible = menuState.sqlToMongoAvailable || menuState.mongoToSqlAvailable;
        if (!isVisible) {
            return;
        }
        boolean licenseValid = LicenseChecker.isFeatureVisible(LicenseFeature.SQL_MIGRATION);
        if (licenseValid) {
            if (addSeparatorBefore) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
            ContextMenuItem cascadeItem = new ContextMenuItem(menu, SWT.CASCADE);
            cascadeItem.applyDefaults();
            cascadeItem.setText("&SQL Migration");
            // In edition "B" without the feature, the submenu stays visible but disabled, with a
            // tooltip naming the edition that enables it.
            if (edition.equals("B") && !LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
                cascadeItem.setEnabled(false);
                cascadeItem.setToolTipText("This tool is available from DataForge " + LicenseFeature.SQL_MIGRATION.minimumEnablingEdition().displayString());
            }
            Menu subMenu = new Menu(menu);
            cascadeItem.setMenu(subMenu);
            ContextMenuItem migrationItem = new ContextMenuItem(subMenu, SWT.NONE);
            migrationItem.applyDefaults();
            migrationItem.setText("SQL \u2192 MongoDB Migration");
            migrationItem.addSelectionListener(new MigrationToMongoAction(this));
            // Each direction is enabled on its own, so the submenu can show one enabled and one
            // disabled entry.
            migrationItem.setEnabled(menuState.sqlToMongoAvailable);
            ContextMenuItem menuItem = new ContextMenuItem(subMenu, SWT.NONE);
            menuItem.applyDefaults();
            menuItem.setText("MongoDB \u2192 SQL Migration");
            menuItem.addSelectionListener(new MigrationToSqlAction(this));
            menuItem.setEnabled(menuState.mongoToSqlAvailable);
            if (addSeparatorAfter) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
        }
    }

    private void addAliasesAndNotesMenu(Menu menu, MenuState menuState, boolean addSeparatorBefore, boolean addSeparatorAfter) {
        Object selectedObject = getSingleSelectedObject();
        // Built only for a single selected connection node whose connection is open; anything else
        // adds nothing, not even separators.
        if (selectedObject instanceof ConnectionNode2) {
            ConnectionNode2 connectionNode2 = (ConnectionNode2)selectedObject;
            Connection2 connection2 = connectionNode2.getConnection();
            if (connection2 != null && !connection2.isClosed()) {
                if (addSeparatorBefore) {
                    new MenuItem(menu, SWT.SEPARATOR);
                }
                if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
                    ContextMenuItem add = new ContextMenuItem(menu, SWT.PUSH);
                    // isStarred may return null, and null is treated as not starred.
                    add.setText(connectionNode2.isStarred() != null && connectionNode2.isStarred() != false ? "Remove from Starred" : "Add to Starred");
                    add.applyDefaults();
                    add.addSelectionListener(new ToggleSelectionListener(this, connectionNode2));
                }
                ContextMenuItem item = new ContextMenuItem(menu, SWT.CASCADE);
                item.applyDefaults();
                item.setText("Aliases / Notes");
                Menu aliasMenu = new Menu(menu);
                item.setMenu(aliasMenu);
                // Alias and note entries are never offered for ConnectionRootNode. Remove and Copy
                // appear only when a value already exists.
                if (FeatureFlags.ITEM_ALIASES.isEnabled() && !(selectedObject instanceof ConnectionRootNode) && LicenseChecker.isFeatureVisible(LicenseFeature.ITEM_ALIAS)) {
                    ContextMenuItem item2 = new ContextMenuItem(aliasMenu, SWT.PUSH);
                    item2.setText(connectionNode2.getAlias() == null ? "Add Alias" : "Edit Alias");
                    item2.applyDefaults();
                    item2.addSelectionListener(new AliasAction(this, connectionNode2));
                    if (connectionNode2.getAlias() != null) {
                        ContextMenuItem clearAlias = new ContextMenuItem(aliasMenu, SWT.PUSH);
                        clearAlias.setText("Remove Alias");
                        clearAlias.applyDefaults();
                        clearAlias.addSelectionListener(new RunActionListener2(this));
                        addRunnableMenuItem(aliasMenu, "Copy Alias", this::copyAlias);
                    }
                }
                if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !(selectedObject instanceof ConnectionRootNode) && LicenseChecker.isFeatureVisible(LicenseFeature.ITEM_ANNOTATIONS)) {
                    ContextMenuItem item3 = new ContextMenuItem(aliasMenu, SWT.PUSH);
                    item3.setText(connectionNode2.getNote() == null ? "Add Note" : "Edit Note");
                    item3.applyDefaults();
                    item3.addSelectionListener(new ItemEnabledListener(this, connectionNode2));
                    if (connectionNode2.getNote() != null) {
                        ContextMenuItem clearNote = new ContextMenuItem(aliasMenu, SWT.PUSH);
                        clearNote.setText("Remove Note");
                        clearNote.applyDefaults();
                        clearNote.addSelectionListener(new WkMenuAction(this));
                        addRunnableMenuItem(aliasMenu, "Copy Note", this::copyAnnotations);
                    }
                }
                if (FeatureFlags.ITEM_LABELS.isEnabled()) {
                    ContextMenuItem labels = new ContextMenuItem(aliasMenu, SWT.PUSH);
                    labels.setText("Add Labels");
                    labels.applyDefaults();
                    labels.addSelectionListener(new ConnectionSelectAction(this));
                }
                // Drop the submenu entry when none of its items applied
                if (aliasMenu.getItemCount() == 0) {
                    item.dispose();
                }
                if (addSeparatorAfter) {
                    new MenuItem(menu, SWT.SEPARATOR);
                }
            }
        }
    }

    @Override
    protected void buildContextMenu(Menu menu) {
        MenuItem[] items;
        // The same Menu is refilled on every popup, so the old items are disposed first; without
        // this, entries would pile up on each right-click.
        for (MenuItem item : items = menu.getItems()) {
            item.dispose();
        }
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            addEmptySelectionMenu(menu);
        } else {
            // Only the first selected node picks the menu, so a mixed selection gets the menu of
            // whatever type comes first. Any entry that is not a ConnectionNode2 makes this cast
            // throw. The first matching instanceof wins, so a more specific node type must stay
            // above any type it extends.
            ConnectionNode2 firstNode = (ConnectionNode2)objects[0];
            if (firstNode instanceof SystemCollectionItem) {
                addSystemCollectionMenu(menu);
            } else if (firstNode instanceof CollectionInfo) {
                addCollectionMenu(menu);
            } else if (firstNode instanceof DatabaseNode) {
                addDatabaseMenu(menu);
            } else if (firstNode instanceof ConnectionRootNode) {
                addConnectionRootMenu(menu);
            } else if (firstNode instanceof ViewItem) {
                addViewMenu(menu);
            } else if (firstNode instanceof CollectionItem) {
                addCollectionItemMenu(menu);
            } else if (firstNode instanceof DatabaseViewNode) {
                addDatabaseViewMenu(menu);
            } else if (firstNode instanceof ReplicaTreeItem) {
                addReplicaMenu(menu);
            } else if (firstNode instanceof FolderNode) {
                addFolderMenu(menu);
            } else if (firstNode instanceof DatabaseWrapperNode) {
                addDatabaseWrapperMenu(menu);
            } else if (firstNode instanceof ContainerNode) {
                addContainerMenu(menu);
            } else if (firstNode instanceof BucketsFolder) {
                addBucketsFolderMenu(menu);
            } else if (firstNode instanceof BucketItem) {
                addBucketMenu(menu);
            } else if (firstNode instanceof FunctionsFolder) {
                addFunctionsFolderMenu(menu);
            } else if (firstNode instanceof ProcedureItem) {
                addProcedureMenu(menu);
            } else if (firstNode instanceof ConnectionGroupNode) {
                addConnectionGroupMenu(menu);
            } else if (firstNode instanceof UserNode) {
                addUserMenu(menu);
            } else if (firstNode instanceof RoleGroupNode) {
                addRoleGroupMenu(menu);
            } else if (firstNode instanceof RoleNode) {
                addRoleMenu(menu);
            } else if (firstNode instanceof AccessorSource) {
                AccessorSource source = (AccessorSource)firstNode;
                ContextMenuItem accessorItem = new ContextMenuItem(menu, SWT.NONE);
                accessorItem.setText("Open Collection History");
                accessorItem.applyDefaults();
                accessorItem.addSelectionListener(new AccessorMenuAction(this, source));
            }
        }
        List openedConnections = this.getOpenedConnections();
        // Replica tree items are left out and connections are collected into a set. A connection
        // reached through several selected nodes therefore counts once, and "Disconnect" versus
        // "Disconnect Selected" depends on distinct connections, not on selected nodes.
        Set connectionsInSelection = Arrays.stream(objects).filter(ConnectionNode2.class::isInstance).map(ConnectionNode2.class::cast).filter(node -> !(node instanceof ReplicaTreeItem)).map(ConnectionNode2::getConnection).collect(Collectors.toSet());
        ContextMenuItem refreshItem = new ContextMenuItem(menu, SWT.NONE);
        refreshItem.setText("&Refresh All");
        refreshItem.applyDefaults();
        // Refresh All and Disconnect All depend only on opened connections, so they stay enabled
        // even when the selection holds no connection.
        refreshItem.setEnabled(!openedConnections.isEmpty());
        ShortcutUtils.bindShortcut(refreshItem, ActionIds.CONNECTION_TREE_REFRESH_ALL);
        refreshItem.addSelectionListener(new ActionVwRunner(this));

        ConnectionColorMenu.getInstance().addColorMenu(menu, connectionsInSelection, objects);

        new MenuItem(menu, SWT.SEPARATOR);
        ContextMenuItem disconnect = new ContextMenuItem(menu, SWT.NONE);
        // The label is singular only for exactly one distinct connection, including when none is
        // selected and the item is disabled.
        disconnect.setText(connectionsInSelection.size() == 1 ? "Disconnect" : "Disconnect Selected");
        disconnect.applyDefaults();
        disconnect.setEnabled(!connectionsInSelection.isEmpty());
        ShortcutUtils.bindShortcut(disconnect, ActionIds.CONNECTION_TREE_DISCONNECT);
        disconnect.addSelectionListener(new DisconnectAction(this));
        ContextMenuItem disconnectOthers = new ContextMenuItem(menu, SWT.NONE);
        disconnectOthers.setText("Disconnect Others");
        disconnectOthers.applyDefaults();
        // Enabled only when something is selected and at least one opened connection lies outside
        // it. For example, 2 selected of 5 opened enables it, but 3 selected of 3 opened does not.
        disconnectOthers.setEnabled(connectionsInSelection.size() > 0 && connectionsInSelection.size() < openedConnections.size());
        disconnectOthers.addSelectionListener(new ValueScope(this, openedConnections, connectionsInSelection));
        ContextMenuItem disconnectAll = new ContextMenuItem(menu, SWT.NONE);
        disconnectAll.setText("Disconnect All");
        disconnectAll.applyDefaults();
        disconnectAll.setEnabled(!openedConnections.isEmpty());
        disconnectAll.addSelectionListener(new ExportFormatter(this, openedConnections));
    }

    /**
     * Disconnects the connections behind the current selection, then pushes the updated
     * opened-connection list to the views.
     */
    final void refreshAll() {
        this.refreshConnections(this.getSelectionData());
        this.notifyViews();
    }

    private void notifyViews() {
        // A view present in both sets is updated twice; each call gets a freshly fetched list of
        // opened connections.
        for (DataView dataView : this.selectedConnections) {
            dataView.setOpenedConnections(this.getOpenedConnections());
        }
        for (DataView dataView : this.openedConnections) {
            dataView.setOpenedConnections(this.getOpenedConnections());
        }
    }

    public void refreshViews() {
        this.notifyViews();
    }

    public void closeViewsFor(Connection2 connection, String databaseName) {
        ArrayList<DataView> viewsToClose = new ArrayList<DataView>();
        for (DataView dataView : this.selectedConnections) {
            if (dataView.indexOfConnection(connection, databaseName) != -1) continue;
            viewsToClose.add(dataView);
        }
        for (DataView dataView : this.openedConnections) {
            if (dataView.indexOfConnection(connection, databaseName) != -1) continue;
            viewsToClose.add(dataView);
        }
        // Views are gathered first and disposed afterwards, so no tab is disposed while the view
        // sets are being iterated. Only AggregationPanel and ViewPanel tabs are disposed; other
        // DataView kinds stay open.
        for (DataView dataView : viewsToClose) {
            if (dataView instanceof AggregationPanel) {
                AggregationPanel aggregationPanel = (AggregationPanel)dataView;
                aggregationPanel.getTab().dispose();
                continue;
            }
            if (!(dataView instanceof ViewPanel)) continue;
            ViewPanel viewPanel = (ViewPanel)dataView;
            viewPanel.getTab().dispose();
        }
    }

    public void forwardEvent(Connection2 connection, DatabaseNode databaseName, ChangeEvent event, String collectionName) {
        this.eventViews.forEach(v -> v.onCollectionEvent(connection, databaseName, event, collectionName));
    }

    public void notifyNodeChanged(ConnectionNode2 changedNode) {
        if (changedNode instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode)changedNode;
            // A null collection name marks a database-level change. Node types other than
            // DatabaseNode and ChangeEvent are not forwarded.
            this.nodeViews.forEach(v -> v.onNodeChanged(node.getConnection(), node.getName(), null));
        } else if (changedNode instanceof ChangeEvent) {
            ChangeEvent collectionItem = (ChangeEvent)changedNode;
            this.nodeViews.forEach(v -> v.onNodeChanged(collectionItem.getConnection(), collectionItem.getDatabaseName(), collectionItem.getName()));
        }
    }

    private void refreshObject(Object selectedObject) {
        this.refreshConnections(new Object[]{selectedObject});
    }

    private void refreshConnections(Object[] objects) {
        // Each distinct connection behind the given nodes is passed to disconnect exactly once;
        // replica items and non-connection objects are ignored.
        Arrays.stream(objects).filter(ConnectionNode2.class::isInstance).map(ConnectionNode2.class::cast).filter(node -> !(node instanceof ReplicaTreeItem)).map(ConnectionNode2::getConnection).collect(Collectors.toSet()).forEach(appWindow.getConnectionApp()::disconnect);
    }

    private void disconnectOthers(List<Connection2> openedConnections, Set<Connection2> objects) {
        // Connections in the keep set are skipped; views are notified once after all disconnects.
        for (Connection2 connection2 : openedConnections) {
            if (objects.contains(connection2)) continue;
            appWindow.getConnectionApp().disconnect(connection2);
        }
        this.notifyViews();
    }

    public void connectSelected() {
        Object selectedObject = this.getSelectedObject();
        // Selections that are not connection nodes are ignored.
        if (selectedObject instanceof ConnectionNode2) {
            appWindow.getConnectionApp().connect(((ConnectionNode2)selectedObject).getConnection(), selectedObject);
        }
    }

    public void disconnectSelected() {
        Object selectedObject = this.getSelectedObject();
        // A null selection passes a null connection through. A non-null selection that is not a
        // ConnectionNode2 fails on this cast.
        Connection2 connection2 = selectedObject != null ? ((ConnectionNode2)selectedObject).getConnection() : null;
        appWindow.getConnectionApp().disconnectFrom(connection2, selectedObject);
    }

    private void addServerInfoMenu(Menu menu) {
        ContextMenuItem serverInfo = new ContextMenuItem(menu, SWT.CASCADE);
        serverInfo.setText("Server In&fo");
        serverInfo.applyDefaults();
        Menu menuInfo = new Menu(menu);
        serverInfo.setMenu(menuInfo);
        ConnectionNode2 node = (ConnectionNode2)this.getSelectedObject();
        List servers = node.getConnection().getServers();
        List replicas = (List) servers.stream().filter(member -> member instanceof ReplicaMember).collect(Collectors.toList());
        // Per-server submenus appear only in MULTIPLE mode with more than one ReplicaMember. For
        // example, with 3 members each of the submenus gets 3 entries. Otherwise the menu holds
        // flat items that act on the connection as a whole.
        if (node.getConnection().getConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && replicas.size() > 1) {
            Menu serverStatusChart = null;
            if (LicenseChecker.isFeatureVisible(LicenseFeature.SERVER_STATUS_CHARTS)) {
                ContextMenuItem chartItem = new ContextMenuItem(menuInfo, SWT.CASCADE);
                serverStatusChart = new Menu(menuInfo);
                chartItem.setText("Server Status &Charts");
                chartItem.setMenu(serverStatusChart);
            }
            ContextMenuItem statusItem = new ContextMenuItem(menuInfo, SWT.CASCADE);
            Menu serverStatus = new Menu(menuInfo);
            statusItem.setText("Server Stat&us");
            statusItem.setMenu(serverStatus);
            ContextMenuItem buildInfoItem = new ContextMenuItem(menuInfo, SWT.CASCADE);
            Menu serverBuildInfo = new Menu(menuInfo);
            buildInfoItem.setText("Server &Build Info");
            buildInfoItem.setMenu(serverBuildInfo);
            // This walks every entry of servers, not just the filtered replicas, and casts each to
            // ReplicaQuery.
            for (ReplicaQuery replica : (List<ReplicaQuery>) servers) {
                MenuItem serverItem;
                // This repeats the license check that decided whether serverStatusChart was
                // created. The two checks must stay identical, because serverStatusChart is null
                // when the feature is not visible.
                if (LicenseChecker.isFeatureVisible(LicenseFeature.SERVER_STATUS_CHARTS)) {
                    serverItem = new MenuItem(serverStatusChart, SWT.PUSH);
                    serverItem.setText(replica.getDisplayName());
                    serverItem.addSelectionListener(new ConnectionSelectionHandler(this, replica));
                }
                serverItem = new MenuItem(serverStatus, SWT.PUSH);
                serverItem.setText(replica.getDisplayName());
                serverItem.addSelectionListener(new ServerStatusAction(this, replica));
                MenuItem serverBuildItem = new MenuItem(serverBuildInfo, SWT.PUSH);
                serverBuildItem.setText(replica.getDisplayName());
                serverBuildItem.addSelectionListener(new ConnectionSelectAdapter(this, replica));
            }
        } else {
            MenuItem menuItem;
            if (LicenseChecker.isFeatureVisible(LicenseFeature.SERVER_STATUS_CHARTS)) {
                menuItem = new MenuItem(menuInfo, SWT.PUSH);
                menuItem.setText("Server Status &Charts");
                menuItem.addSelectionListener(new WindowAction(this));
            }
            menuItem = new MenuItem(menuInfo, SWT.PUSH);
            menuItem.setText("Server Stat&us");
            menuItem.addSelectionListener(new QueryFuture(this));
            menuItem = new MenuItem(menuInfo, SWT.PUSH);
            menuItem.setText("Server &Build Info");
            menuItem.addSelectionListener(new ServerBuildInfoAction(this));
        }
    }

    List collectUnarchivedConnections() {
        // Returns an empty list for an empty selection, for a selection spanning more than one
        // connection, or for any selected object of another type. Archived items are dropped, so 3
        // selected with 1 archived gives 2.
        ArrayList<CollectionInfo> connections = new ArrayList<CollectionInfo>();
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        if (!this.allSameConnection(objects)) {
            return Collections.emptyList();
        }
        for (Object object : objects) {
            if (object == null) continue;
            // This is an exact class match, so subclasses of CollectionInfo are rejected and the
            // whole result becomes empty. Null entries are skipped rather than rejected.
            if (!object.getClass().equals(CollectionInfo.class)) {
                return Collections.emptyList();
            }
            CollectionInfo collectionItem = (CollectionInfo)object;
            if (collectionItem.isArchived()) continue;
            connections.add(collectionItem);
        }
        return connections;
    }

    List collectUnarchivedItems() {
        // Same rules as collectUnarchivedConnections, but the check is instanceof, so subclasses
        // of ViewItem are accepted and a null entry empties the result.
        ArrayList<ViewItem> connections = new ArrayList<ViewItem>();
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        if (!this.allSameConnection(objects)) {
            return Collections.emptyList();
        }
        for (Object object : objects) {
            if (!(object instanceof ViewItem)) {
                return Collections.emptyList();
            }
            ViewItem collectionItem = (ViewItem)object;
            if (collectionItem.isArchived()) continue;
            connections.add(collectionItem);
        }
        return connections;
    }

    List collectUnarchivedNodes() {
        // Same rules for BucketItem: mixed types, mixed connections or a null entry give an empty
        // list, and archived buckets are skipped.
        ArrayList<BucketItem> nodes = new ArrayList<BucketItem>();
        Object[] objects = this.getSelectionData();
        if (objects == null || objects.length == 0) {
            return Collections.emptyList();
        }
        if (!this.allSameConnection(objects)) {
            return Collections.emptyList();
        }
        for (Object object : objects) {
            if (!(object instanceof BucketItem)) {
                return Collections.emptyList();
            }
            BucketItem bucketItem = (BucketItem)object;
            if (bucketItem.isArchived()) continue;
            nodes.add(bucketItem);
        }
        return nodes;
    }

}
