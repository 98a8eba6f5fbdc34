package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.BinaryTypeNames;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.ContextMenuItem;
import t3.utils.properties.AppSettings;
import t3.utils.properties.ViewMode;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ViewItem;
import t3.utils.usage.UsageTracker;

public final class MainController extends t3.utils.tree.TreeActionBase
        implements t3.utils.layout.TabLayoutData {

    /**
     * Application main window
     */
    final AppWindow appWindow;

    private SelectedItemsSummary clipboard = new SelectedItemsSummary();

    private void addToConnectionTree(Object node) {
        ClientHandle tab = appWindow.getDocumentTabs().getClientHandle();
        bindToTab(node, tab, "connectionTree");
    }

    public void openSqlTab(ClientHandle h, String line) {
        Object node = getSingleSelectedObject();

        // Both node kinds are cast to ChangeEvent below. A type added to this test must also
        // implement it, or the cast throws ClassCastException.
        if (node instanceof t3.utils.tree.CollectionInfo || node instanceof t3.utils.tree.ViewItem) {
            t3.utils.tree.ChangeEvent cn = (t3.utils.tree.ChangeEvent) node;

            // Excluded nodes return without the info dialog, so nothing is shown to the user.
            if (cn.isExcluded()) {
                return;
            }

            appWindow.openSqlView(h, cn.getConnection(), cn.getDatabaseName(),
                    cn.getName(), line);
        } else if (node instanceof t3.utils.tree.folder.CollectionWrapperNode) {
            t3.utils.tree.folder.CollectionWrapperNode cwn =
                    (t3.utils.tree.folder.CollectionWrapperNode) node;

            // A collection folder opens the SQL tab at database level, with a null collection
            // name.
            appWindow.openSqlView(h, cwn.getConnection(), cwn.getDatabaseName(), null, line);
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            t3.utils.tree.DatabaseNode dn = (t3.utils.tree.DatabaseNode) node;
            appWindow.openSqlView(h, dn.getConnection(), dn.getName(), null, line);
        } else {
            t3.utils.gui.dialog.MessageDialogs.showInfo(
                    this.treeViewer.getShell(), "SQL Tab",
                    "Please select a database, collection, or view " +
                            "in the connection tree in the left-hand pane."
            );

            // Focus returns to the tree so a valid node can be picked right away.
            this.treeViewer.setFocus();
        }
    }

    public void openSqlTabForSelection(String line) {
        openSqlTab(appWindow.getDocumentTabs().getClientHandle(), line);
    }

    public void openSearchForSelection() {
        openSearchIn(appWindow.getDocumentTabs().getClientHandle());
    }

    public void openSearchIn(ClientHandle tab) {
        Object node = getSingleSelectedObject();

        // Each branch narrows the scope. A connection passes a null database and collection, a
        // folder or database passes the database only, and a collection passes all three. A
        // ViewItem reaches the final else and shows the prompt.
        if (node instanceof t3.utils.tree.ConnectionNode) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.ConnectionNode) node).getConnection(), null, null);
        } else if (node instanceof t3.utils.tree.folder.CollectionWrapperNode) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.folder.CollectionWrapperNode) node).getConnection(),
                    ((t3.utils.tree.folder.CollectionWrapperNode) node).getDatabaseName(),
                    null);
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.DatabaseNode) node).getConnection(),
                    ((t3.utils.tree.DatabaseNode) node).getName(),
                    null);
        } else if (node instanceof t3.utils.tree.CollectionInfo) {
            t3.eldanex.gui.search.SearchOpener.open(tab,
                    ((t3.utils.tree.CollectionInfo) node).getConnection(),
                    ((t3.utils.tree.CollectionInfo) node).getDatabaseName(),
                    ((t3.utils.tree.CollectionInfo) node).getName());
        } else {
            t3.utils.gui.dialog.MessageDialogs.showInfo(
                    this.treeViewer.getShell(), "Search in...",
                    "Please select a connection/database/collection in the connection" +
                            " tree in the left-hand pane.");
            this.treeViewer.setFocus();
        }
    }

    public void runDefaultAction() {
        this.appWindow.getToolbar().execute(new ToolbarCommand());

        if (t3.utils.ByteSwap.isEmptyArray(this.getSelectionData())) {
            this.appWindow.enableDefaultActions();
            return;
        }

        this.appWindow.enableDefaultActions();
    }

    /**
     * Returns <code>true</code> if the current connection tree selection refers
     * to objects from a single connection
     *
     * @return <code>true</code> if selected objects all belong to a
     * single connection
     */
    private boolean isSameConnectionSelection() {
        Object[] objs = getSelectionData();

        // An empty or null selection counts as not single-connection, so export stays off.
        if (objs == null || objs.length == 0) {
            return false;
        }

        app.utils.connman.Connection2 conn = null;

        for (Object object : objs) {
            // Any node that is not a ConnectionNode2, such as a folder, makes the whole selection
            // ineligible.
            if (!(object instanceof t3.utils.tree.ConnectionNode2)) {
                return false;
            }

            t3.utils.tree.ConnectionNode2 cn =
                    (t3.utils.tree.ConnectionNode2) object;

            // The first node fixes the reference connection, and every later node must hold that
            // same object.
            if (conn == null) {
                conn = cn.getConnection();
            }

            // Connections are compared by reference, not by equals(), so two nodes match only when
            // they hold the very same connection object.
            if (conn != cn.getConnection()) {
                return false;
            }

            if (cn instanceof t3.utils.tree.DatabaseViewNode) {
                return false;
            }

            // Excluded nodes disqualify the selection, matching the silent return in openSqlTab().
            if (cn instanceof t3.utils.tree.ChangeEvent &&
                    ((t3.utils.tree.ChangeEvent) cn).isExcluded()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the menu state for the type of the selected object.
     *
     * @return menu state object
     */
    public MenuState getMenuState() {
        MenuState ms = new MenuState();
        Object node = getSelectedObject();

        // The first matching instanceof wins, so the order matters when a node belongs to several
        // of these types. For example, SystemCollectionItem is tested before CollectionInfo, so a
        // node that is both gets buildViewFlags(). A node that matches none keeps the fresh
        // MenuState from above.
        if (node instanceof t3.utils.tree.ConnectionNode) {
            ms = buildPasteFlags();
        } else if (node instanceof t3.utils.tree.DatabaseNode) {
            ms = getCollectionMenuState();
        } else if (node instanceof t3.utils.tree.folder.GroupNode) {
            ms = getGroupMenuState();
        } else if (node instanceof t3.utils.tree.SystemCollectionItem) {
            ms = buildViewFlags();
        } else if (node instanceof t3.utils.tree.folder.DatabaseWrapperNode) {
            ms = buildDatabaseWrapperFlags();
        } else if (node instanceof t3.utils.tree.CollectionInfo) {
            ms = getCollectionsMenuState();
        } else if (node instanceof t3.utils.tree.DatabaseViewNode) {
            ms = getDatabaseMenuState();
        } else if (node instanceof t3.utils.tree.folder.BucketsFolder) {
            ms = buildBucketsFolderFlags();
        } else if (node instanceof t3.utils.tree.CollectionEntryNode) {
            ms = buildCollectionFlags();
        } else if (node instanceof t3.utils.tree.folder.ContainerNode) {
            ms = buildContainerFlags();
        } else if (node instanceof t3.utils.tree.ViewItem) {
            ms = getObjectMenuState();
        } else if (node instanceof t3.utils.tree.ScriptNode) {
            ms = getScriptMenuState();
        } else if (node instanceof t3.utils.tree.folder.FunctionNode) {
            ms = getFunctionMenuState();
        } else if (node instanceof t3.utils.tree.DocumentNode) {
            ms = getDocumentMenuState();
        } else if (node instanceof t3.utils.tree.folder.ConnectionGroupNode) {
            ms = getUserMenuState();
        } else if (node instanceof t3.utils.tree.IndexNode) {
            ms = getIndexMenuState();
        } else if (node instanceof t3.utils.tree.folder.RoleGroupNode) {
            ms = getRoleMenuState();
        } else if (node instanceof t3.utils.tree.AuxiliaryNode) {
            ms = getAuxiliaryMenuState();
        }

        return ms;
    }

    public MenuState getCollectionMenuState() {
        MenuState s = new MenuState();

        List<DatabaseNode> dbnl = new ArrayList<DatabaseNode>();
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        app.utils.connman.Connection2 conn = null;

        // conn ends up as the connection of the last ConnectionNode2 in the selection.
        // allSameConnection() decides whether that one connection stands for all of them.
        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ConnectionNode2) {
                t3.utils.tree.ConnectionNode2 cn =
                        (t3.utils.tree.ConnectionNode2) obj;
                conn = cn.getConnection();
            }
        }

        boolean sameConn = allSameConnection(objs);

        boolean onlyDatabases = true;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.DatabaseNode) {
                t3.utils.tree.DatabaseNode dn = (t3.utils.tree.DatabaseNode) obj;
                dbnl.add(dn);

                // One read-only database marks the whole state read-only. Several items are then
                // shown disabled rather than hidden.
                if (dn.isReadOnly()) {
                    s.readOnly = true;
                }
            } else if (obj instanceof t3.utils.tree.DatabaseViewNode) {
                // A database view node anywhere in the selection returns the empty state, which
                // turns every database action off even for mixed selections.
                return s;
            } else {
                onlyDatabases = false;
            }
        }

        if (dbnl.isEmpty()) {
            return s;
        }

        boolean editable = conn.isSharded() || conn.isReplicaSet();
        boolean unrestricted = !app.utils.connman.ConnectionManagerUtil.isRestricted();
        boolean safeToAffect = !ConnectionChecks.anyProtected(dbnl);

        // Shell, SQL and value search need exactly one database, and no other node type, on one
        // connection.
        s.openIntelliShell = sameConn && onlyDatabases && dbnl.size() == 1;
        s.openSql = sameConn && onlyDatabases && dbnl.size() == 1;
        s.valueSearch = sameConn && onlyDatabases && dbnl.size() == 1;

        s.copy = unrestricted && sameConn && onlyDatabases &&
                dbnl.size() == 1;

        // The single-item menu and copy name ignore sameConn, so they stay available when
        // databases from several connections are selected.
        s.singleItemMenu = unrestricted && onlyDatabases;
        s.copyName = unrestricted && onlyDatabases;

        // Paste onto a database needs a non-empty clipboard with no index entries. A modified
        // clipboard also turns it off.
        s.paste = safeToAffect && sameConn && onlyDatabases &&
                dbnl.size() == 1 && !this.clipboard.isEmpty() &&
                this.clipboard.indexes.isEmpty() &&
                !this.clipboard.modified;

        // Export uses the stricter isSameConnectionSelection(). It also rejects excluded nodes,
        // database view nodes and anything that is not a ConnectionNode2.
        s.export = unrestricted && isSameConnectionSelection();
        s.importData = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        s.drop = safeToAffect && sameConn && onlyDatabases;

        s.addCollection = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        // Views need addCollection plus a server at version 3.3 or later.
        s.addView = safeToAffect && s.addCollection &&
                conn.isAtLeast(ServerVersion.of(3, 3));

        s.manageUsers = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        // Roles follow users, so both are on or both are off.
        s.manageRoles = s.manageUsers;
        s.storedFunctions = safeToAffect && sameConn && onlyDatabases && dbnl.size() == 1;

        s.databaseStatistics = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.queryProfiler = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.statistics = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.currentOperations = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.serverInfo = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.compare = sameConn && onlyDatabases &&
                dbnl.size() == 1;

        s.refresh = sameConn && onlyDatabases && dbnl.size() == 1;

        // multiple counts only databases, so other selected nodes do not raise it.
        s.multiple = dbnl.size() > 1;
        s.notes = onlyDatabases && dbnl.size() == 1;

        return s;
    }

    /**
     * The order of the calls defines the menu layout. addSeparatorIfMissing() keeps neighbouring
     * groups from producing double separators.
     */
    private void addDatabaseMenuItems2(Menu m) {
        MenuState ms = getCollectionMenuState();

        if (ms.openIntelliShell) {
            addIntelliShellItem(m, "Open Inte&lliShell");
        }

        if (ms.openSql) {
            addOpenSqlMenuItem(m);
        }

        if (ms.valueSearch) {
            addValueSearchItem(m);
        }

        // One separator closes the shell, SQL and search group, and only if at least one of those
        // items was requested.
        if (ms.openIntelliShell || ms.openSql || ms.valueSearch) {
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.singleItemMenu) {
            addSingleItemMenu(m, ms);
        }

        if (ms.copy) {
            addCopyAllItem(m, ms);
        }

        if (ms.copyName) {
            addCopyNameMenuItem(m, ms);
        }

        if (ms.paste) {
            addPasteCollectionsMenuItem(m);
        }

        if (ms.export) {
            addTextMenuItem(m, "&Export Collections...");
        }

        if (ms.importData) {
            addLabeledMenuItem(m, "&Import Collections...", !ms.readOnly);
        }

        addStarredItems(m, ms, true, false);

        if (ms.notes) {
            addNotesItems(m, ms, true, false);
        }

        if (ms.drop) {
            MenuUtil.addSeparatorIfMissing(m);
            addDropDatabaseMenuItem(m, ms);
        }

        // The add group is bracketed by separators so it stands apart from drop above and user
        // management below.
        if (ms.addCollection) {
            MenuUtil.addSeparatorIfMissing(m);

            addEnableableItem(m, "Add &Collection...", !ms.readOnly);

            if (ms.addView) {
                addAggregationEditorMenuItem(m, "Add &View...", !ms.readOnly);
            }

            addGridFsBucketMenuItem(m, !ms.readOnly);

            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.manageUsers) {
            addManageUsersMenuItem(m);
        }

        if (ms.manageRoles) {
            addRolesMenuItem(m, "Ma&nage Roles", !ms.readOnly);
        }

        if (ms.storedFunctions) {
            addStoredFunctionsMenuItem(m, !ms.readOnly);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.databaseStatistics) {
            addDatabaseStatisticsMenuItem(m, !ms.readOnly);
        }

        if (ms.queryProfiler) {
            addQueryProfilerMenuItem(m, () -> UsageTracker.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        }

        if (ms.statistics) {
            addCollectionStatisticsMenuItem(m, !ms.readOnly);
        }

        if (ms.currentOperations) {
            addCurrentOperationsMenuItem(m, !ms.readOnly);
        }

        if (ms.serverInfo) {
            addServerInfoItems(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.compare) {
            addCompareMenuItem(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.refresh) {
            addRefreshMenuItem(m);
        }
    }

    public MenuState getSingleItemMenuState() {
        MenuState s = new MenuState();

        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        app.utils.connman.Connection2 conn = null;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ConnectionNode2) {
                t3.utils.tree.ConnectionNode2 cn =
                        (t3.utils.tree.ConnectionNode2) obj;
                conn = cn.getConnection();
            }
        }

        // Without any connection node, every flag keeps its initial value.
        if (conn == null) {
            return s;
        }

        // This counts all selected objects, not only connection nodes.
        s.addIndex = objs.length == 1;
        // multiple is not assigned in this method, so paste reads MenuState's initial value and
        // otherwise depends only on indexes being in the clipboard.
        s.paste = !s.multiple && clipboard.hasIndexes();
        s.refreshConnection = objs.length == 1;

        return s;
    }

    public MenuState getCollectionsMenuState() {
        MenuState s = new MenuState();

        List<CollectionInfo> cil = new ArrayList<CollectionInfo>();
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        app.utils.connman.Connection2 conn = null;

        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ConnectionNode2) {
                t3.utils.tree.ConnectionNode2 cn =
                        (t3.utils.tree.ConnectionNode2) obj;
                conn = cn.getConnection();
            }
        }

        boolean sameConn = allSameConnection(objs);
        // sameSchema is only checked once sameConn holds. Collections in equally named schemas on
        // different connections do not count as the same schema.
        boolean sameSchema = sameConn && allSameSchema(objs);

        boolean onlyCollections = true;

        for (Object obj : objs) {
            // System collections are tested before CollectionInfo and clear onlyCollections, so
            // selecting one turns off most collection actions.
            if (obj instanceof t3.utils.tree.SystemCollectionItem) {
                onlyCollections = false;
            } else if (obj instanceof t3.utils.tree.CollectionInfo) {
                CollectionInfo ci = (CollectionInfo) obj;
                cil.add(ci);
            } else if (obj instanceof t3.utils.tree.DatabaseViewNode) {
                return s;
            } else {
                onlyCollections = false;
            }
        }

        if (cil.isEmpty()) {
            return s;
        }

        // conn is dereferenced below for the server version check.
        if (conn == null) {
            return s;
        }

        boolean unrestricted = !app.utils.connman.ConnectionManagerUtil.isRestricted();
        boolean safeToAffect = !ConnectionChecks.anyProtected(cil);

        s.openIntelliShell = sameConn && onlyCollections && cil.size() == 1;
        s.openCollection = sameConn && onlyCollections && cil.size() == 1;
        s.openSql = s.openCollection;
        s.aggregationEditor = s.openCollection;
        s.mapReduce = s.openCollection;
        s.valueSearch = s.openCollection;

        s.rename = safeToAffect && sameConn && onlyCollections && cil.size() == 1;
        s.duplicate = safeToAffect && sameConn && onlyCollections && cil.size() == 1;
        // cil has at least one entry here, so get(0) cannot throw. When openCollection is true, it
        // is the only entry.
        s.copyForNode = s.openCollection && cil.get(0).isLinked();

        s.copy = unrestricted && sameSchema && onlyCollections;
        s.copyName = unrestricted && onlyCollections;
        s.export = unrestricted && isSameConnectionSelection();

        s.importData = safeToAffect && sameConn && onlyCollections && cil.size() == 1;

        // Drop and clear always share one value.
        s.drop = s.clear = safeToAffect && sameConn && onlyCollections;

        s.addIndex = safeToAffect && sameConn && onlyCollections && cil.size() == 1;

        // The validator also depends on the collection itself reporting support.
        s.validator = safeToAffect && sameConn && onlyCollections &&
                cil.size() == 1 && cil.get(0).supportsValidator();

        s.addView = safeToAffect && sameConn && onlyCollections &&
                cil.size() == 1 && conn.isAtLeast(ServerVersion.of(3, 3));

        s.statistics = sameConn && onlyCollections && cil.size() == 1;
        s.queryProfiler = sameConn && onlyCollections && cil.size() == 1;
        s.currentOperations = sameConn && onlyCollections && cil.size() == 1;
        s.serverInfo = sameConn && onlyCollections && cil.size() == 1;
        // Compare is allowed for several collections, unlike the other single-collection tools.
        s.compare = sameConn && onlyCollections;
        s.reschema = sameConn && onlyCollections && cil.size() == 1;
        s.analyzeSchema = sameConn && onlyCollections && cil.size() == 1;
        s.refreshConnection = sameConn && onlyCollections && cil.size() == 1;
        s.statistics = sameConn && onlyCollections && cil.size() == 1;
        s.serverInfo = sameConn && onlyCollections && cil.size() == 1;

        s.multiple = cil.size() > 1;
        s.dataMasking = onlyCollections && sameConn;

        s.notes = onlyCollections && cil.size() == 1;

        // dataTree means the clipboard holds no documents, users, roles or functions, all of which
        // this paste excludes.
        boolean dataTree = !clipboard.hasDocuments() && !clipboard.hasUsers() &&
                !clipboard.hasRoles() && !clipboard.hasFunctions();

        boolean indexTree = clipboard.hasCollections() || clipboard.hasIndexes();

        // paste onto a single collection, only from a clipboard holding collections or indexes
        s.paste = safeToAffect && !s.multiple && onlyCollections && dataTree && indexTree;

        return s;
    }

    /**
     * Items appear only for enabled flags. Accelerators and the default item are set only when an
     * add method returns a non-null item.
     */
    private void addCollectionMenuItems(Menu m) {
        MenuState ms = getCollectionsMenuState();

        if (ms.copyForNode) {
            if (addCopyCollectionItemForNode(m) != null) {
                MenuUtil.addSeparatorIfMissing(m);
            }
        }

        if (ms.openCollection) {
            ContextMenuItem cmi = addOpenCollectionTabItem(m);

            if (cmi != null) {
                // Enter is bound to whichever open item matches the default open mode, so at most
                // one item gets it. The collection tab item becomes the menu's default item
                // whatever the mode is.
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.COLLECTION_VIEW) {
                    cmi.setAccelerator(SWT.CR);
                }
                m.setDefaultItem(cmi);
            }

            addOpenGridFsViewItem(m);
        }

        if (ms.openIntelliShell) {
            MenuItem i = addIntelliShellItem(m, "Open Inte&lliShell");
            if (i != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.INTELLISHELL) {
                    i.setAccelerator(SWT.CR);
                }
            }
        }

        if (ms.openSql) {
            MenuItem i = addOpenSqlMenuItem(m);
            if (i != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.SQL) {
                    i.setAccelerator(SWT.CR);
                }
            }
        }

        if (ms.aggregationEditor) {
            ContextMenuItem cmi = addAggregationEditorItem(m);
            if (cmi != null) {
                if (AppSettings.getInstance().getDefaultOpenMode() == ViewMode.AGGREGATION_BUILDER) {
                    cmi.setAccelerator(SWT.CR);
                }
            }
        }

        if (ms.mapReduce) {
            addMapReduceItem(m);
        }

        if (ms.valueSearch) {
            addValueSearchItem(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        // ie records whether any export, import, copy or paste item was added, so the closing
        // separator appears only after that group.
        boolean ie = false;

        if (ms.export) {
            ie = true;
            // The label is singular for one collection and plural when several are selected.
            addTextMenuItem(m, "&Export " + BinaryTypeNames.singularOrPlural("Collection", !ms.multiple) + "...");
        }

        if (ms.importData) {
            ie = true;
            addLabeledMenuItem(m, "&Import Data...", true);
        }

        if (ms.copy) {
            ie = true;
            addCopyCollectionItem(m, ms.multiple);
        }

        if (ms.copyName) {
            ie = true;
            addCopyNameMenuItem(m, ms);
        }

        if (ms.paste) {
            ie = true;
            addPasteCollectionsMenuItem(m);
        }

        if (ie) {
            MenuUtil.addSeparatorIfMissing(m);
        }

        addStarredItems(m, ms, false, true);

        if (ms.notes) {
            addNotesItems(m, ms, false, true);
        }

        if (ms.rename) {
            addRenameCollectionItem(m);
        }

        if (ms.duplicate) {
            ContextMenuItem cmi = new ContextMenuItem(m, SWT.PUSH);
            cmi.setText("D&uplicate Collection");
            cmi.applyStyle();
            cmi.addSelectionListener(new QeMenuAction(this));
        }

        if (ms.clear) {
            addClearCollectionItem(m, ms);
        }

        if (ms.drop) {
            addDropCollectionItem(m, ms);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.addIndex) {
            addPlainItem(m, "Add Inde&x...");
        }

        if (ms.validator) {
            ContextMenuItem cmi = new ContextMenuItem(m, SWT.PUSH);
            cmi.setText("Add / Edit &Validator...");
            cmi.applyStyle();
            cmi.addSelectionListener(
                    new ConnectionTreeValidatorAction(this)
            );
        }

        if (ms.addView) {
            addAggregationEditorMenuItem(m, "Add Vie&w Here...", true);
        }

        // This call is unconditional, but addSeparatorIfMissing() adds nothing when the menu
        // already ends in a separator.
        MenuUtil.addSeparatorIfMissing(m);

        if (ms.dataMasking) {
            addDataMaskingItem(m, ms, "Collection");
        }

        if (ms.reschema) {
            addReschemaItem(m);
        }

        if (ms.analyzeSchema) {
            addAnalyzeSchemaItem(m);
        }

        if (ms.compare) {
            addCompareMenuItem(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.queryProfiler) {
            addQueryProfilerMenuItem(m, () -> UsageTracker.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        }

        if (ms.currentOperations) {
            addCurrentOperationsMenuItem(m, true);
        }

        if (ms.statistics) {
            addCollectionStatisticsItem(m);
        }

        if (ms.serverInfo) {
            addServerInfoItems(m);
            MenuUtil.addSeparatorIfMissing(m);
        }

        if (ms.refreshConnection) {
            addRefreshConnectionItem(m);
        }
    }

    public MenuState getObjectMenuState() {
        MenuState s = new MenuState();
        List<ViewItem> cil = new ArrayList<ViewItem>();
        Object[] objs = getSelectionData();

        if (objs == null || objs.length == 0) {
            return s;
        }

        boolean sameConn = allSameConnection(objs);
        boolean sameSchema = sameConn && allSameSchema(objs);
        boolean onlyViews = true;

        // Unlike the collection state, there is no DatabaseViewNode early return and no connection
        // check. Any non-view node just clears onlyViews.
        for (Object obj : objs) {
            if (obj instanceof t3.utils.tree.ViewItem) {
                ViewItem vi = (ViewItem) obj;
                cil.add(vi);
            } else {
                onlyViews = false;
            }
        }

        if (cil.isEmpty()) {
            return s;
        }

        boolean unrestricted = !app.utils.connman.ConnectionManagerUtil.isRestricted();
        boolean safeToAffect = !ConnectionChecks.anyProtected(cil);

        s.openIntelliShell = sameConn && onlyViews && cil.size() == 1;
        s.openCollection = sameConn && onlyViews && cil.size() == 1;

        // View source also needs the view's info to name a source. Without one, the item stays
        // off.
        s.viewSource = safeToAffect && s.openCollection &&
                cil.get(0).getViewInfo().source != null;

        s.aggregationEditor = s.openCollection;
        s.openSql = s.openCollection;
        s.rename = safeToAffect && sameConn && onlyViews && cil.size() == 1;

        s.copyName = unrestricted && onlyViews;
        // Copying several views needs one schema, while copy name needs neither a connection nor a
        // schema match.
        s.copy = unrestricted && sameSchema && onlyViews;
        s.export = unrestricted && isSameConnectionSelection();

        // openCollection already implies a single view.
        s.addView = safeToAffect && s.openCollection && cil.size() == 1;

        s.drop = s.clear = safeToAffect && sameConn && onlyViews;

        s.statistics = sameConn && onlyViews && cil.size() == 1;
        s.currentOperations = sameConn && onlyViews && cil.size() == 1;
        s.serverInfo = sameConn && onlyViews && cil.size() == 1;
        s.reschema = sameConn && onlyViews && cil.size() == 1;
        s.analyzeSchema = sameConn && onlyViews && cil.size() == 1;

        s.multiple = cil.size() > 1;
        s.dataMasking = onlyViews && sameConn;

        s.notes = sameConn && onlyViews && cil.size() == 1;

        return s;
    }
}
