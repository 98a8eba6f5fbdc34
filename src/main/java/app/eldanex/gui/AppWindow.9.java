package app.eldanex.gui;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.eldanex.gui.roles.RolesTab;
import t3.eldanex.gui.shell.IntelliShellTab;
import t3.eldanex.gui.shell.ShellCancelled;
import t3.eldanex.gui.shell.ShellMode;
import t3.eldanex.gui.model.ScriptUnit;
import t3.eldanex.gui.sqltab.SqlTab;
import app.galtator.ui.GaltaTorTab;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageTracker;
import t3.utils.codegen.mongoshell.MongoShellGenerator;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ViewSpec;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.TabLayoutData;
import t3.utils.nodes.ChangeEvent;
import t3.utils.nodes.CollectionInfo;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.FieldInfo;
import t3.utils.nodes.FieldNode;
import t3.utils.nodes.GridFsNode;
import t3.utils.nodes.RoleNode;
import t3.utils.nodes.ViewInfo;
import t3.utils.nodes.base.ChildNode;
import t3.utils.nodes.base.RoleGroupNode;
import t3.utils.query.model.PagedQuery;
import t3.utils.roles.model.MongoRole;
import t3.utils.scripts.ScriptWrapper;
import t3.utils.properties.AppSettings;
import t3.utils.settings.DefaultViewType;
import t3.utils.shelldriver.DriverLocationType;
import t3.utils.shelldriver.ShellDriver;
import t3.utils.ssh.SshException;
import t3.utils.swt.ResultTab;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.SessionContext;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * Main window controller that keeps the navigator tree and the open tabs in step with changes made
 * on the server. Every public mutation returns early once the main shell is disposed, so late
 * callbacks after shutdown do nothing.
 */
public final class AppWindow implements TabLayoutData {
    static Shell mainShell;
    private SessionContext activeContext;
    NavigatorHost navigator2;
    private boolean busy;
    public void updateDocument(Connection2 handler, String database, MongoRole doc) {
        if (mainShell.isDisposed()) return;
        if (doc == null) {
            return;
        }
        // Open role tabs are refreshed before the tree, so they update even when the database node
        // cannot be found below.
        findViews(RolesTab.class, handler, database)
            .forEach(t -> t.refreshRole(doc));
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            Logger.warn("Could not find database node for " + database + "@" + handler.getName());
            return;
        }
        RoleGroupNode groupNode = node.getGroup();
        RoleNode roleNode = (RoleNode) groupNode.findRole(doc.getName());
        // A role already in the tree is updated in place and only its row is redrawn. A new role
        // gets a fresh node under the group, and the whole group is refreshed so the new row
        // appears.
        if (roleNode != null) {
            roleNode.update(doc);
            mm.getViewer().refresh(roleNode);
        } else {
            roleNode = new RoleNode(doc, groupNode);
            mm.getViewer().refresh(groupNode);
        }
    }

    public void removeDocuments(Connection2 handler, String database, List<String> roles) {
        if (mainShell.isDisposed()) return;
        if (roles.isEmpty()) return;
        findViews(RolesTab.class, handler, database)
            .forEach(t -> t.refreshRoles(roles));
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            Logger.warn("Could not find database node for " + database + "@" + handler.getName());
            return;
        }
        RoleGroupNode groupNode = node.getGroup();
        // Names with no matching role node are dropped here, so roles unknown to the tree are
        // skipped quietly.
        List nodes = (List) roles
            .stream()
            .map(groupNode::findRole)
            .filter(d -> d != null)
            .collect(Collectors.toList());
        // The tree is refreshed only when at least one node was actually removed.
        if (!nodes.isEmpty()) {
            nodes.forEach((Consumer<RoleNode>) ChangeEvent::remove);
            mm.getViewer().refresh(groupNode);
        }
    }

    private void refreshTabs() {
        for (ConnectionTab cc : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
            if (isGone(cc)) {
                continue;
            }
            for (AppTabItem item : cc.getTabs()) {
                TabContentComposite content = item.getContent();
                if (content instanceof PanelOwner) {
                    ((PanelOwner) content).refresh();
                }
            }
        }
    }

    /**
     * Renames a tree node. It does nothing when the node, its connection node, the connection or
     * the client is missing.
     */
    public void renameNode(ChangeEvent change, String newName) {
        if (mainShell.isDisposed()) return;
        DatabaseNode node = change.getNode();
        if (node == null) {
            return;
        }
        String oldName = node.getName();
        ConnectionNode oldLocation = node.getConnectionNode();
        if (oldLocation == null) {
            return;
        }
        Connection2 oldSession = oldLocation.getConnection();
        if (oldSession == null || oldSession.getClient() == null) {
            return;
        }
        // Only collections are renamed on the server, and that happens before the local rename.
        // Other node kinds change only in the tree.
        if (change instanceof CollectionInfo) {
            oldSession.renameCollection(node.getName(), change.getName(), newName);
        }
        change.rename(newName);
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        mm.getViewer().refresh(change, true);
        mm.getViewer().update(change, null);
    }

    public void showCollectionError(Throwable e) {
        if (mainShell.isDisposed()) return;
        MessageDialogs.showError(mainShell, "Collection operation failed", e);
    }

    /**
     * Adds a collection to the tree and the server, then opens it. The tab type depends on the
     * license.
     */
    public void createCollection(DatabaseNode database, String collection, Boolean capped, List<FieldInfo> columns, String query) {
        if (mainShell.isDisposed()) return;
        CollectionInfo collInfo;
        if (database.isCollectionSupported()) {
            boolean emptyColl = false;
            // The empty-collection flag comes from the first column's enabled state. With no
            // columns it stays false.
            if (columns.size() > 0) {
                emptyColl = columns.get(0).isEnabled();
            }
            collInfo = new CollectionInfo(collection, capped, database.getSettings(), emptyColl);
            columns.forEach(c -> new FieldNode(c, collInfo.getParent()));
            Connection2 handler = database.getConnection();
            DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
            // The tree is refreshed and the new node revealed before the server call. The node
            // shows even when there is no connection handler.
            mm.getViewer().refresh(database, true);
            mm.getViewer().update(database, null);
            mm.reveal(collInfo, true);
            if (handler != null) {
                handler.createCollection(database.getName(), collection, capped, columns);
            }
            // For capped collections the selection moves back to the database node.
            if (capped) {
                mm.selectNode(database);
            }
        } else {
            collInfo = null;
        }
        if (LicenseChecker.isEnabled(LicenseFeature.COLLECTION_TAB)) {
            openCollectionView(database.getConnection(), database.getName(), collection, query);
        } else {
            // Without the collection tab feature, a shell opens in find mode instead. Its colour
            // comes from the new collection, or from the database when collection support is off
            // and no collection node was made.
            openShell(getDocumentTabs().getActiveHandle(), database.getConnection(), database.getName(), ShellMode.COLLECTION_FIND, collection, null, collInfo == null ? database::getColor : collInfo::getColor, t -> {
            }, e -> {
            }, null, null, query);
        }
    }

    /**
     * Adds a view node when the database supports views. The connection is refreshed, and the
     * optional record written, whether or not it does.
     */
    public void addView(ConnectionTab aTab, Connection2 handler, String database, ViewSpec viewSpec, boolean createRecord) {
        if (mainShell.isDisposed()) return;
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            return;
        }
        if (node.supportsViews()) {
            ViewInfo viewInfo = new ViewInfo(viewSpec, node.getViewOptions());
            mm.getViewer().refresh(node, true);
            mm.getViewer().update(node, null);
            mm.reveal(viewInfo, true);
            if (handler != null) {
                handler.addView(node.getName(), viewSpec);
            }
        }
        mm.refreshConnection(handler, database);
        if (createRecord) {
            createViewRecord(aTab, handler, database, viewSpec);
        }
    }

    public void updateView(ConnectionTab aTab, Connection2 handler, String database, ViewSpec viewSpec, boolean createRecord) {
        if (mainShell.isDisposed()) return;
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        DatabaseNode node = mm.findDatabaseNode(handler, database);
        if (node == null) {
            return;
        }
        // Replaces a view by removing it and adding it again. "loaded" is true only after the view
        // had to be fetched first, and then every child row is redrawn.
        Consumer<Boolean> update = loaded -> {
            if (loaded) {
                node.forEachChild((Consumer<ChildNode>) child -> {
                    // Checked for each child because the tree can be disposed while the
                    // asynchronous load is still running.
                    if (!WidgetUtils.isDisposed(mm.getViewer().getTree())) {
                        mm.getViewer().refresh(child, true);
                    }
                });
            }
            ViewInfo info = node.findView(viewSpec.name);
            // A view that is not in the tree is neither replaced nor recorded.
            if (info == null) {
                return;
            }
            info.remove();
            handler.removeView(database, viewSpec.name);
            handler.addView(database, viewSpec);
            info = new ViewInfo(viewSpec, node.getViewOptions());
            mm.getViewer().refresh(node, true);
            mm.getViewer().update(node, null);
            if (createRecord) {
                createViewRecord(aTab, handler, database, viewSpec);
            }
        };
        Consumer<Throwable> error = e -> {
            MessageDialogs.showError(getShell(), "Update Operation Failed", "Failed to retrieve the view");
        };
        // When views are already supported the update runs at once. Otherwise the view is loaded
        // first, and a load error shows a dialog instead of updating.
        if (node.supportsViews()) {
            update.accept(false);
        } else {
            handler.loadView(database, (Consumer<Throwable>) e -> {
                if (e != null) {
                    error.accept(e);
                } else {
                    update.accept(true);
                }
            });
        }
    }

    /**
     * A GridFS bucket is made of two collections. For bucket "fs" these are "fs.chunks" and
     * "fs.files", shown together under one bucket node.
     */
    public void createGridFsBucket(DatabaseNode node, String bucket) {
        if (mainShell.isDisposed()) return;
        if (node.supportsGridFs()) {
            node.getConnection().createBucket(node.getName(), bucket);
            CollectionInfo ci = new CollectionInfo(bucket + ".chunks", node.getSettings());
            CollectionInfo fi = new CollectionInfo(bucket + ".files", node.getSettings());
            GridFsNode gfs = new GridFsNode(bucket, node.getDetails());
            DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
            mm.getViewer().refresh(node, true);
            mm.getViewer().update(node, null);
            mm.reveal(gfs, true);
        }
        // The GridFS tab opens whenever the feature is licensed, even if the node does not support
        // GridFS.
        if (LicenseChecker.isEnabled(LicenseFeature.GRIDFS_TAB)) {
            openGridFsTab(node.getConnection(), node.getName(), bucket);
        }
    }

    /**
     * Registers the database with the connection when there is one. The tree node is added either
     * way.
     */
    public void createDatabase(ConnectionNode location, String database) {
        if (mainShell.isDisposed()) return;
        if (location.getConnection() != null) {
            location.getConnection().registerDatabase(database);
        }
        DatabaseNode node = new DatabaseNode(database, location);
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        mm.getViewer().refresh(location, true);
        mm.getViewer().update(location, null);
    }

    public void showAddDatabaseError(Throwable e) {
        if (mainShell.isDisposed()) return;
        MessageDialogs.showError(mainShell, "Failed to add database", e);
    }

    /**
     * Drops each database after closing every tab showing it. Tabs are matched by client and
     * database name.
     */
    public void dropDatabases(List<DatabaseNode> dbNodes) {
        if (mainShell.isDisposed()) return;
        Set<ConnectionNode> locNodes = new HashSet<>();
        for (DatabaseNode dbNode : dbNodes) {
            ConnectionNode location = dbNode.getConnectionNode();
            // Returns at the first database with no connection node or client. Databases already
            // handled stay dropped, and no tree refresh runs.
            if (location == null) return;
            Connection2 handler = location.getConnection();
            if (handler == null || handler.getClient() == null) {
                return;
            }
            Connection3 client = handler.getClient();
            // Close every tab that still shows the dropped database
            for (ConnectionTab cc : (Collection<ConnectionTab>) ConnectionTab.getAll()) {
                if (isGone(cc)) {
                    continue;
                }
                for (AppTabItem item : cc.getTabs()) {
                    TabContentComposite tab = item.getContent();
                    if (tab instanceof PanelOwner) {
                        PanelOwner t = (PanelOwner) tab;
                        if (t.getConnection() != null && client.equals(t.getConnection().getClient()) && dbNode.getName().equals(t.getDatabaseName())) {
                            item.dispose();
                        }
                    }
                    if (tab instanceof GaltaTorTab) {
                        GaltaTorTab t = (GaltaTorTab) tab;
                        if (t.getConnection() != null && client.equals(t.getConnection().getClient()) && dbNode.getName().equals(t.getDatabaseName())) {
                            item.dispose();
                        }
                    }
                    if (tab instanceof IndexManagerTab) {
                        IndexManagerTab t = (IndexManagerTab) tab;
                        if (t.getConnection() != null && client.equals(t.getConnection().getClient()) && dbNode.getName().equals(t.getDatabaseName())) {
                            item.dispose();
                        }
                    }
                }
            }
            if (location.getConnection() != null) {
                location.getConnection().dropDatabase(dbNode.getName());
            }
            // Each connection node is collected in a set, so it is refreshed once after the loop,
            // however many of its databases were dropped.
            location.removeChild(dbNode);
            locNodes.add(location);
        }
        TreeViewer feats = navigator2.getDatabaseMenuOwner().getViewer();
        for (ConnectionNode locNode : locNodes) {
            feats.refresh(locNode, true);
            feats.update(locNode, null);
        }
    }

    public void showDropDatabaseError(Throwable e) {
        if (mainShell.isDisposed()) return;
        MessageDialogs.showError(mainShell, "Failed to drop database", e);
    }

    public void openCollection(String collection) {
        openCollectionTab(activeContext.getActiveHandle(), collection);
    }

    void openCollectionTab(ClientHandle tabHandle, String collection) {
        ConnectionTab tab = tabHandle.getConnectionTab();
        if (isGone(tab)) return;
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        // While the navigator or this window is busy, the request is handed to the navigator
        // instead.
        if (mm.isBusy() || busy) {
            mm.openCollection(collection);
            return;
        }
        BaseTab content = (BaseTab) lookupContent(tab, BaseTab.class);
        // With no usable database context in the current tab, the navigator opens the collection.
        // Otherwise a SQL view opens on the tab's connection.
        if (content == null || isInvalidName(content.getDatabaseName()) || content.getConnection() == null) {
            mm.openCollectionTab(tabHandle, collection);
        } else {
            openSqlView(tabHandle, content.getConnection(), content.getDatabaseName(), content.getCollectionName(), collection);
            return;
        }
    }

    public SqlTab openSqlView(ClientHandle tabHandle, Connection2 handle, String database, String collection, String collationColl) {
        if (isGone(tabHandle.getConnectionTab())) return null;
        // Without the SQL feature, a default view set to SQL is switched back to the collection
        // view and saved, so the prompt shows only once.
        if (!LicenseChecker.checkFeature(mainShell, LicenseFeature.SQL_QUERY)) {
            if (AppSettings.get().getDefaultView() == DefaultViewType.SQL) {
                AppSettings.get().setDefaultView(DefaultViewType.COLLECTION_VIEW);
                AppSettings.get().save();
                MessageDialogs.showInfo(getShell(), "Default View", "You currently have the SQL tab configured as your default collection view.\n\nUnfortunately, the SQL tab is not available in your current edition of " + LicenseChecker.getEditionName() + ".\n\nWe have activated the default collection view tab for you. You can change this setting at any time in the 'General' section of your preferences.");
            }
            return null;
        }
        UsageTracker.INSTANCE.logOpenedSqlTab(collationColl);
        return createSqlView(tabHandle, handle, database, collection);
    }

    private SqlTab createSqlView(ClientHandle tabHandle, Connection2 connection, String database, String collection) {
        ConnectionTab tab = tabHandle.getConnectionTab();
        AppTabItem item = tab.createTabItem(tabHandle);
        // The tab item is added only after SqlTab.create has built the control inside it.
        SqlTab control = SqlTab.create(tabHandle, 0, connection, database, collection, this, item);
        tab.addTabItem(item);
        return control;
    }

    public void openEditor(String query) {
        openEditorTab(activeContext.getActiveHandle(), query);
    }

    public void openEditorTab(ClientHandle tabHandle, String query) {
        DatabaseMenuOwner mm = navigator2.getDatabaseMenuOwner();
        if (mm.isBusy() || busy) {
            mm.openEditorTab(tabHandle, query);
            return;
        }
        // A false result, from a disposed tab item or an invalid database name, sends the request
        // to the navigator editor instead.
        if (tryOpenShell(tabHandle, t -> {
        }, e -> {
        }, query) == false) {
            mm.openEditorTab(tabHandle, query);
        }
    }

    /**
     * Returns false only for a disposed item or an invalid database name. A redirect to the
     * navigator editor still counts as true.
     */
    public boolean tryOpenShell(ClientHandle tabHandle, Consumer<AppTabItem> onShow, Consumer<Exception> onError, String query) {
        AppTabItem item = tabHandle.getTabItem();
        if (WidgetUtils.isDisposed(item)) {
            return false;
        }
        TabContentComposite content = item.getContent();
        if (content instanceof BaseTab) {
            BaseTab t = (BaseTab) content;
            if (isInvalidName(t.getDatabaseName())) {
                onError.accept(new IllegalArgumentException("Invalid database name: " + t.getDatabaseName()));
                return false;
            }
            openShell(tabHandle, t.getConnection(), t.getDatabaseName(), ShellMode.COLLECTION_FIND, t.getCollectionName(), null, item::getSupplier, onShow, onError, null, null, query);
        } else {
            navigator2.getDatabaseMenuOwner().openEditorTab(tabHandle, query);
        }
        return true;
    }

    public void openShell(ClientHandle tabHandle, Connection2 handler, String database, ShellMode mode, String active, Supplier<Object> contentSupplier, ResultTab contentTab, Consumer<AppTabItem> onShow, Consumer<Exception> onError, Composite embeddedParent, Consumer<IntelliShellTab> onShellTab, String source) {
        if (handler == null || handler.getClient() == null) {
            return;
        }
        Logger.debug("Opening IntelliShell on " + handler.getClient().getDisplayName() + "...");
        Connection3 client = handler.getClient();
        // Errors are reported against the embedded parent's shell when there is one, otherwise
        // against the connection tab's shell.
        Consumer<Exception> errorHandler = createShellErrorHandler(onError, null != embeddedParent ? embeddedParent.getShell() : tabHandle.getConnectionTab().getShell());
        ShellDriver mongoShellDriverConfig = client.getDriverConfig();
        // Only the bundled legacy shell is checked for KERBEROS and LDAP. Both show a dialog and
        // report an error, yet the tab below still opens.
        if (mongoShellDriverConfig != null && mongoShellDriverConfig.getShellInfo().isLegacyShell() && mongoShellDriverConfig.getLocation().equals(DriverLocationType.BUNDLED)) {
            switch (handler.getClient().getAuthMechanism()) {
                case KERBEROS:
                case LDAP:
                    new ShellErrorDialog(this, null != embeddedParent ? embeddedParent.getShell() : tabHandle.getShell(), "Unsupported Authentication Method", null, "KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\nYou can download the Enterprise 'mongo' shell from", 2, new String[]{IDialogConstants.OK_LABEL}, 0, "https://www.mongodb.com/download-center/enterprise").open();
                    errorHandler.accept(new Exception("KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\nPlease configure " + LicenseChecker.getEditionName() + " to use the Enterprise 'mongo' shell."));
                    break;
            }
        }
        UsageTracker.INSTANCE.logOpenedIntelliShell(source);
        openShellTab(tabHandle, handler, database, mode, active, contentSupplier, contentTab, onShow, errorHandler, embeddedParent, onShellTab);
    }

    /**
     * The caller's onError always runs first, even on cancellation. No dialog follows a
     * cancellation.
     */
    public Consumer<Exception> createShellErrorHandler(Consumer<Exception> onError, Shell shell) {
        return e -> {
            onError.accept(e);
            String title = "Unable to open shell";
            String message = null;
            try {
                if (e instanceof ShellCancelled) {
                    return;
                }
                // The exception is rethrown so that the catch clauses can sort it by type.
                throw e;
            } catch (SshException e2) {
                message = "Unable to open SSH session.\n\n" + e2.getMessage() + "\n\nPlease select review your connection settings.";
                Logger.error(e2);
            } catch (Exception e2) {
                // An IllegalArgumentException cause whose message is "X509" gets an informational
                // dialog run synchronously on the display thread, instead of the generic error.
                if (e2.getCause() instanceof IllegalArgumentException && "X509".equals(e2.getCause().getMessage())) {
                    mainShell.getDisplay().syncExec(() -> MessageDialog.openInformation(shell, "IntelliShell", e2.getMessage()));
                    Logger.error(e2);
                    return;
                }
                message = "The shell executable cannot be run due to the following reason:\n\n" + e2.getMessage();
                Logger.error(e2);
            }
            MessageDialogs.showError(mainShell, title, message);
        };
    }

    public void openShellTab(ClientHandle tabHandle, Connection2 connection, String database, ShellMode mode, String active, Supplier<Object> contentSupplier, ResultTab contentTab, Consumer<AppTabItem> onShow, Consumer<Exception> onError, Composite parentComposite, Consumer<IntelliShellTab> onShellTab) {
        ConnectionTab tab = tabHandle.getConnectionTab();
        // Builds the shell as one batched UI update. With a parent composite it is embedded there
        // and handed to onShellTab. Otherwise it gets a closable tab item.
        WidgetUtils.runBatched(() -> {
            // Without a parent composite the shell gets its own tab item
            AppTabItem item = null == parentComposite ? tab.createTabItem(tabHandle) : null;
            IntelliShellTab control = IntelliShellTab.create(null != parentComposite ? parentComposite : tabHandle, item, connection, database, mode, active, contentSupplier, contentTab, null != parentComposite);
            if (null == parentComposite) {
                item.setShowClose(true);
                item.addListener("ScriptEditorRename", t -> control.rename(t.getText()));
                item.setControl(control);
                // The control is initialized before the item is added and onShow runs. The script
                // loads asynchronously after that.
                control.initialize();
                tab.addTabItem(item);
                onShow.accept(item);
                control.getEditor().runAsync(() -> control.getLoader().load(connection, database, active), (Consumer<Exception>) e -> {
                    onError.accept(e);
                    // A failed load leaves the item in its loading state after the error is
                    // reported.
                    item.setLoading(true);
                });
            } else {
                onShellTab.accept(control);
                control.getEditor().runAsync(() -> control.getLoader().load(connection, database, active), onError);
                control.layout(true, true);
            }
        });
    }

    public void loadScriptTab(ConnectionTab aTab, AppTabItem item, PagedQuery query) {
        IntelliShellTab tab = (IntelliShellTab) item.getContent();
        // The item is added before the script loads, so the tab shows even when loading fails.
        // That failure is only logged.
        aTab.addTabItem(item);
        try {
            // The query's script is wrapped with a shell serializer made from the query before
            // going into the editor.
            String text = ScriptWrapper.wrap(new MongoShellGenerator().createSerializer(query), query.getScript());
            tab.getEditor().loadText(text, true);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure load script from string.");
        }
    }

    public void loadScriptIntoTab(ConnectionTab aTab, AppTabItem item, ScriptUnit query, Runnable runAfterLoad) {
        IntelliShellTab tab = (IntelliShellTab) item.getContent();
        aTab.addTabItem(item);
        try {
            tab.getEditor().loadUnit(query, runAfterLoad);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure in loading the file.");
        }
    }

    public void loadScript(IntelliShellTab tab, ScriptUnit query, Runnable runAfterLoad) {
        try {
            tab.getEditor().loadUnit(query, runAfterLoad);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure in loading the file.");
        }
    }
}
