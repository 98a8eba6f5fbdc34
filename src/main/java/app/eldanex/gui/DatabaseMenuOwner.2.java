package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.BinaryTypeNames;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManagerUtil;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.ContextMenuItem;
import t3.utils.layout.TabLayoutData;
import t3.utils.properties.AppSettings;
import t3.utils.properties.ViewMode;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.tree.BucketItem;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseViewNode;
import t3.utils.tree.SystemCollectionItem;
import t3.utils.tree.TreeActionBase;
import t3.utils.tree.folders.BucketsFolder;
import t3.utils.tree.folders.DatabaseWrapperNode;
import t3.utils.tree.folders.SystemCollectionsFolder;
import t3.utils.tree.folders.ViewsFolder;

/**
 * Builds context menus for tree nodes.
 */
public final class DatabaseMenuOwner extends TreeActionBase implements TabLayoutData
{
    /**
     * Holds what was last copied in the tree; every flag builder reads it to decide whether paste
     * is offered. It starts out empty.
     */
    private SelectedItemsSummary clipboard = new SelectedItemsSummary();
    
    /**
     * Items are appended in the order of the checks below, so this order is the menu layout; the
     * separators after each group split it into sections.
     */
    private void addSingleItemMenu(Menu menu) {
        MenuPermissions perms = getObjectMenuState();

        if (perms.open) {
            ContextMenuItem open = addOpenViewTabItem(menu);

            if (open != null) {
                // Enter is bound to the open item only when the collection view is the default
                // mode, but the item is made the menu default either way.
                if (AppSettings.getInstance().getDefaultViewMode() == ViewMode.COLLECTION_VIEW) {
                    open.setAccelerator(SWT.CR);
                }
                
                menu.setDefaultItem(open);
            }
            
            addViewActionItems(menu);
        }

        if (perms.intelliShell) {
            MenuItem mi = addIntelliShellItem(menu, "Open Inte&lliShell");
            
            // Only the item matching the configured default view mode gets Enter, so at most one
            // of these items carries it.
            if (mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.INTELLISHELL) {
                mi.setAccelerator(SWT.CR);
            }
        }

        if (perms.sql) {
            MenuItem mi = addOpenSqlMenuItem(menu);
            
            if (mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.SQL) {
                mi.setAccelerator(SWT.CR);
            }
        }

        if (perms.aggregation) {
            ContextMenuItem mi = addAggregationEditorItem(menu);
            
            if (mi != null) {
                if (AppSettings.getInstance().getDefaultViewMode() == ViewMode.AGGREGATION_BUILDER) {
                    mi.setAccelerator(SWT.CR);
                }
                
                MenuUtil.addSeparatorIfMissing(menu);
            }
        }

        if (perms.export) {
            // The second argument is true when a single item is selected, so the label switches
            // between singular and plural.
            addTextMenuItem(menu, "&Export " + BinaryTypeNames.inflect("View", !perms.multiple) + "...");
        }

        if (perms.copy) {
            addCopyViewItem(menu, perms);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        addSqlMigrationItems(menu, perms, false, true);

        if (perms.starred) {
            addStarredAndNotesItems(menu, perms, false, true);
        }

        if (perms.editView) {
            addEditViewItem(menu);
        }

        if (perms.renameView) {
            addRenameViewItem(menu);
        }

        if (perms.dropView) {
            addDropViewItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.addViewHere) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.dataMasking) {
            addDataMaskingItem(menu, perms, "View");
        }

        if (perms.analyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }

        if (perms.reschema) {
        	addReschemaItem(menu);
        	MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.currentOps) {
            addCurrentOperationsMenuItem(menu, true);
        }

        if (perms.serverInfo) {
            addServerInfoItems(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }
    }

    /**
     * Computes the menu flags for a selection of buckets. A selection that is empty, or that holds
     * no BucketItem, gets a fresh MenuPermissions with nothing set here.
     */
    public MenuPermissions buildCollectionFlags() {
        MenuPermissions perms = new MenuPermissions();
        List<BucketItem> buckets = new ArrayList<>();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        boolean sameConnection = allSameConnection(selNodes);
        // Short-circuit: the schema check only runs once every node is known to share a
        // connection, so sameSchema implies sameConnection.
        boolean sameSchema = sameConnection && allSameSchema(selNodes);
        boolean bucketOnly = true;
        
        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof BucketItem) {
                buckets.add((BucketItem) selNodes[i]);
            }
            else {
                bucketOnly = false;
            }
        }
        
        if (buckets.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(buckets);
        // Single-item actions need exactly one bucket and no other node type in the selection; a
        // bucket plus a folder, or two buckets, disables them all.
        boolean supportsSql = sameConnection && bucketOnly && buckets.size() == 1;
        
        perms.intelliShell = supportsSql;
        perms.sql = supportsSql;
        perms.openGridFs = supportsSql;      
        perms.copy = notDemo && sameSchema && bucketOnly;
        perms.copyName = notDemo && bucketOnly;
        // Pasting onto a bucket depends on the clipboard holding views, not buckets.
        perms.paste = isConnected && supportsSql && clipboard.hasViews();
        // Export looks at the whole selection through isSameConnectionSelection, not only at the
        // buckets collected above.
        perms.export = notDemo && isSameConnectionSelection();
        // The chained assignment sets dropView and dropOther to the same value; addBucketMenu
        // reads dropView to decide on the drop-bucket item.
        perms.dropView = perms.dropOther = isConnected && sameConnection && bucketOnly;
        perms.serverInfo = supportsSql;
        perms.multiple = buckets.size() > 1;
        perms.starred = supportsSql;
        return perms;
    }

    private void addBucketMenu(Menu menu) {
        MenuPermissions perms = buildCollectionFlags();

        if (perms.openGridFs) {
            ContextMenuItem mi = addOpenGridFsViewItem(menu);

            if (mi != null) {
                // For buckets the GridFS view always takes Enter and is the default item, whatever
                // the default view mode is.
                mi.setAccelerator(SWT.CR);
                menu.setDefaultItem(mi);
            }
        }

        if (perms.export) {
            addTextMenuItem(menu, "&Export " + BinaryTypeNames.inflect("Bucket", !perms.multiple) + "...");
        }

        if (perms.copy) {
            addCopyBucketItem(menu, perms);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.starred) {
            addStarredAndNotesItems(menu, perms, false, true);
        }

        if (perms.dropView) {
            addDropBucketItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.serverInfo) {
            addServerInfoItems(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }
    }

    /**
     * Computes the menu flags for a selection of system collections. Any DatabaseViewNode anywhere
     * in the selection, no SystemCollectionItem at all, or no ConnectionNode2 leaves the flags as
     * constructed.
     */
    public MenuPermissions buildViewFlags() {
        MenuPermissions perms = new MenuPermissions();
        
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<SystemCollectionItem> items = new ArrayList<>();
        Connection2 connection = null;
        
        // When several ConnectionNode2 nodes are selected, the connection of the last one wins; it
        // is only used for the server version check below.
        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof ConnectionNode2) {
                connection = ((ConnectionNode2) selNodes[i]).getConnection();
            }
        }
        
        boolean sameConnection = allSameConnection(selNodes);
        boolean sameSchema = sameConnection && allSameSchema(selNodes);
        boolean systemOnly = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof SystemCollectionItem) {
                items.add((SystemCollectionItem) selNodes[i]);
            }
            else if (selNodes[i] instanceof DatabaseViewNode) {
                // One view node is enough to abort, even in a mixed selection, so views never get
                // the collection menu.
                return perms;
            }
            else {
                systemOnly = false;
            }
        }
        
        if (items.isEmpty()) {
        	return perms;
        }
        
        // Without a connection the version check for addViewHere cannot run, so every flag stays
        // off.
        if (connection == null) {
        	return perms;
        }
        
        boolean editable = true;
        
        // A single non-editable item is enough to disable copy for the whole selection.
        for (SystemCollectionItem item : items) {
            if (!item.isEditable()) {
                editable = false;
                break;
            }
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(items);
        boolean supportsSql = sameConnection && systemOnly && items.size() == 1;

        perms.intelliShell = supportsSql;
        perms.open = supportsSql;
        perms.addIndex = isConnected && supportsSql;
        perms.sql = supportsSql;
        // Aggregation, map-reduce and value search follow open, so all of them need exactly one
        // system collection on one connection.
        perms.aggregation = perms.open;
        perms.mapReduce = perms.open;
        perms.valueSearch = perms.open;
        perms.copy = notDemo && sameSchema && systemOnly && editable;
        perms.copyName = notDemo && systemOnly;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && supportsSql;
        // views can only be added on servers from version 3.3 on
        perms.addViewHere = isConnected && supportsSql && connection.isAtLeast(ServerVersion.of(3, 3));
        perms.collectionStatistics = supportsSql;
        perms.currentOps = supportsSql;
        perms.compare = sameConnection && systemOnly;
        perms.analyzeSchema = supportsSql;
        perms.refreshConnection = supportsSql;
        perms.collectionStatistics = supportsSql;
        perms.serverInfo = supportsSql;
        perms.multiple = items.size() > 1;
        return perms;
    }

    private void addConnectMenu(Menu menu) {
        createMenuItem(menu, "Connect...");
        MenuUtil.addSeparatorIfMissing(menu);
    }
    
    /**
     * Every item made here gets the main-menu connect shortcut and opens the panel through
     * ShowPanelListener, so it only suits the connect action.
     */
    private ContextMenuItem createMenuItem(Menu menu, String text) {
        ContextMenuItem mi = new ContextMenuItem(menu, 0);
        mi.setText(text);
        mi.applyDefaults();
        ShortcutUtils.setMenuAccelerator(mi, ActionIds.MAIN_MENU_FILE_CONNECT);
        mi.addSelectionListener(new ShowPanelListener(this));
        return mi;
    }

    private void addDatabaseMenu(Menu menu) {
        MenuPermissions perms = buildViewFlags();

        if (perms.storedFunctions) {
            ContextMenuItem mi = addSimpleItem(menu, "Add / Edit Stored &Functions");
            mi.setAccelerator(SWT.CR);
            menu.setDefaultItem(mi);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.open) {
            ContextMenuItem mi = addOpenCollectionTabItem(menu);
          
            if (mi != null) {
                if (AppSettings.getInstance().getDefaultViewMode() == ViewMode.COLLECTION_VIEW) {
                	mi.setAccelerator(SWT.CR);
                }

                menu.setDefaultItem(mi);
            }

            addCollectionCustomPageSizeItem(menu);
        }

        if (perms.intelliShell) {
            MenuItem mi = addIntelliShellItem(menu, "Open Inte&lliShell");
			if ( mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.INTELLISHELL) {
				mi.setAccelerator(SWT.CR);
			}
        }

        if (perms.sql) {
            MenuItem mi = addOpenSqlMenuItem(menu);

			if ( mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.SQL) {
				mi.setAccelerator(SWT.CR);
			}
        }

        if (perms.aggregation) {
            ContextMenuItem mi = addAggregationEditorItem(menu);

            if (mi != null && AppSettings.getInstance().getDefaultViewMode() == ViewMode.AGGREGATION_BUILDER) {
                mi.setAccelerator(SWT.CR);
            }
        }

        if (perms.mapReduce) {
            addMapReduceItem(menu);
        }

        if (perms.valueSearch) {
            addValueSearchItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.export) {
            addTextMenuItem(menu, "&Export " + BinaryTypeNames.inflect("Collection", !perms.multiple) + "...");
        }

        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import Data...", true);
        }

        if (perms.copy) {
            addCopyCollectionItemForNode(menu, perms);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.addIndex) {
            addPlainItem(menu, "Add Inde&x...");
        }

        if (perms.addViewHere) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
        }

        // This separator is added whether or not the index or view items above were shown, which
        // closes off the creation group before the analysis items.
        MenuUtil.addSeparatorIfMissing(menu);
 
        if (perms.analyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }

        if (perms.compare) {
            addCompareMenuItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.currentOps) {
            addCurrentOperationsMenuItem(menu,  true);
        }

        if (perms.collectionStatistics) {
            addCollectionStatisticsItem(menu);
        }
        
        if (perms.serverInfo) {
            addServerInfoItems(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.refreshConnection) {
            addRefreshConnectionItem(menu);
        }
    }

    /**
     * Computes the menu flags for a selection of connection nodes. If any selected node is not a
     * ConnectionNode the flags stay as constructed, so mixed selections get no connection menu.
     */
    public MenuPermissions buildPasteFlags() {
    	MenuPermissions	perms = new MenuPermissions();
        Object[] selObjs = getSelectionData();
        
        if (selObjs == null || selObjs.length == 0) {
            return perms;
        }
        
        int size = 0;
        
        for (Object selObj : selObjs) {
            if (!(selObj instanceof ConnectionNode)) {
                return perms;
            }

            size++;
        }

        boolean singleConnection = size == 1;
        // Connections are compared as a set of Connection3 details, so equality of Connection3
        // decides whether the target counts as a source of the clipboard content.
        Set<Connection3> clipboardConnections = clipboard.collections.stream()
            .map(col -> col.getConnection().getDetails())
            .collect(Collectors.toSet());
        // Index 0 is safe here: the selection is non-empty and every element passed the
        // ConnectionNode check above.
        Connection3 connection = ((ConnectionNode) selObjs[0]).getConnection().getDetails();
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean disconnected = !connection.isConnected();
        // Collections may only be pasted onto a single connection that none of the copied
        // collections came from.
        boolean differentConnection = size == 1 && !clipboardConnections.contains(connection);
        // Pasting databases needs one selected connection that is a paste target and a clipboard
        // with mixed items flagged as modified.
        boolean canPasteDatabases = singleConnection && isPasteTarget(selObjs) && !clipboard.mixedItems.isEmpty() && clipboard.modified;
        boolean canPasteCollections = clipboard.hasCollections() && differentConnection;
        
        perms.pasteDatabases = canPasteDatabases;
        perms.serverInfo = singleConnection;
        perms.currentOps = singleConnection;
        perms.addNew = disconnected && singleConnection;
        perms.intelliShell = singleConnection;
        perms.valueSearch = singleConnection;
        perms.refreshSelected = singleConnection;
        perms.importData = disconnected && singleConnection;
        perms.export = notDemo && singleConnection;
        perms.copyName = notDemo;
        perms.multiple = !singleConnection;
        perms.exportUri = disconnected && singleConnection;
        perms.paste = notDemo && canPasteDatabases || canPasteCollections;
        return perms;
    }

    private void addPasteMenu(Menu menu) {
        MenuPermissions perms = buildPasteFlags();
        
        if (perms.serverInfo) {
            addServerInfoItems(menu);
        }
        
        if (perms.currentOps) {
            addCurrentOperationsMenuItem(menu,  true);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }

        if (perms.valueSearch) {
            addValueSearchItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.pasteDatabases) {
            addPasteDatabasesMenuItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.addNew) {
            addAddDatabaseItem(menu);
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.copyName) {
            addCopyNameMenuItem(menu, perms);
        }

        if (perms.exportUri) {
            addExportUriMenuItem(menu);
        }

        // One shared separator after the copy-name and export-URI group, added only if either item
        // was shown.
        if (perms.copyName || perms.exportUri) {
            MenuUtil.addSeparatorIfMissing(menu);
        }

        if (perms.paste) {
            ContextMenuItem mi = new ContextMenuItem(menu, 0);
            mi.applyDefaults();
            // The label is singular when the clipboard holds zero or one collection and plural
            // from two on.
            mi.setText("&Paste " + BinaryTypeNames.inflect("collection", clipboard.collections.size() < 2));
            ShortcutUtils.setMenuAccelerator(mi, ActionIds.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            mi.addSelectionListener(new PasteCollectionsListener(this));
        }

        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import...", true);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export...");
        }
      
        // Likewise, the import/export group is closed only when one of its items was added.
        if (perms.importData || perms.export) {
            MenuUtil.addSeparatorIfMissing(menu);
        }
    
        // Migration items are added without a flag check; which of them appear is left to the
        // callee and perms.
        addSqlMigrationItems(menu, perms,  false, true);

        if (perms.refreshSelected) {
        	addRefreshSelectedItemMenu(menu);
        }
    }
    
    /**
     * Flags for selected database wrapper nodes. Nearly every action needs exactly one such node
     * and nothing else selected.
     */
    public MenuPermissions buildCollectionsFolderFlags() {
    	MenuPermissions perms = new MenuPermissions();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<DatabaseWrapperNode> databaseNodes = new ArrayList<>();
        boolean onlyDatabases = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof DatabaseWrapperNode) {
                databaseNodes.add((DatabaseWrapperNode) selNodes[i]);
            }
            else {
                onlyDatabases = false;
            }
        }
        
        if (databaseNodes.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(databaseNodes);

        perms.addNew = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.intelliShell = databaseNodes.size() == 1 && onlyDatabases;
        perms.sql = databaseNodes.size() == 1 && onlyDatabases;
        // Copying all collections needs the node's children already loaded and at least one
        // present, so an unexpanded or empty database offers no copy.
        perms.copy = notDemo && databaseNodes.size() == 1 && onlyDatabases && databaseNodes.get(0).isLoaded() && databaseNodes.get(0).getChildCount() > 0;
        perms.paste = isConnected && databaseNodes.size() == 1 && onlyDatabases && clipboard.hasCollections();
        perms.refresh = databaseNodes.size() == 1 && onlyDatabases;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.serverInfo = databaseNodes.size() == 1 && onlyDatabases;

        return perms;
    }

    private void addCollectionsFolderMenu(Menu menu) {
        MenuPermissions perms = buildCollectionsFolderFlags();
        
        if (perms.addNew) {
            addDatabaseCollectionItem(menu, "&Add Collection...", true);
        }

        if (perms.copy) {
            addCopyAllCollectionsItem(menu);
        }

        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }

        if (perms.export) {
            addTextMenuItem(menu, "&Export Collections...");
        }

        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import Collections...", true);
        }

        addSqlMigrationItems(menu, perms, true, false);

        // In the folder menus the separator goes before each item, so IntelliShell, server info
        // and refresh each start their own section below the data actions.
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }

        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

    /**
     * Flags for selected views folders, built the same way as for collection folders; paste
     * depends on the clipboard holding views.
     */
    public MenuPermissions buildViewsFolderFlags() {
    	MenuPermissions perms = new MenuPermissions();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<ViewsFolder> databaseNodes = new ArrayList<>();
        boolean onlyDatabases = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof ViewsFolder) {
                databaseNodes.add((ViewsFolder) selNodes[i]);
            } else {
                onlyDatabases = false;
            }
        }
        
        if (databaseNodes.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(databaseNodes);

        perms.addViewHere = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.intelliShell = databaseNodes.size() == 1 && onlyDatabases;
        perms.sql = databaseNodes.size() == 1 && onlyDatabases;
        // Same rule as for collection folders: the views folder must be loaded and hold at least
        // one child before copy is offered.
        perms.copy = notDemo && databaseNodes.size() == 1 && onlyDatabases
            && databaseNodes.get(0).isLoaded() && databaseNodes.get(0).getChildCount() > 0;
        perms.paste = isConnected && databaseNodes.size() == 1 && onlyDatabases && clipboard.hasViews();
        perms.refresh = databaseNodes.size() == 1 && onlyDatabases;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && databaseNodes.size() == 1 && onlyDatabases;
        perms.serverInfo = databaseNodes.size() == 1 && onlyDatabases;
        return perms;
    }

    private void addViewsFolderMenu(Menu menu) {
    	MenuPermissions perms = buildViewsFolderFlags();

        if (perms.addViewHere) {
            addAddViewItem(menu, "&Add View...", true);
        }
        
        if (perms.copy) {
            addCopyViewsItem(menu);
        }
        
        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export Views...");
        }
        
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }
        
        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

    /**
     * Flags for selected buckets folders; all single-folder actions need exactly one folder and
     * nothing else in the selection.
     */
    public MenuPermissions buildBucketsFolderFlags() {
    	MenuPermissions perms = new MenuPermissions();
        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<BucketsFolder> folderNodes = new ArrayList<>();
        boolean onlyFolders = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof BucketsFolder) {
                folderNodes.add((BucketsFolder) selNodes[i]);
            }
            else {
                onlyFolders = false;
            }
        }
        
        if (folderNodes.isEmpty()) {
        	return perms;
        }
        
        boolean notDemo = !ConnectionManagerUtil.isDemoMode();
        boolean isConnected = !ConnectionChecks.anyDisconnected(folderNodes);

        perms.addNew = isConnected && folderNodes.size() == 1 && onlyFolders;
        perms.intelliShell = folderNodes.size() == 1 && onlyFolders;
        perms.sql = folderNodes.size() == 1 && onlyFolders;
        perms.copy = notDemo && folderNodes.size() == 1 && onlyFolders
            && folderNodes.get(0).isLoaded() && folderNodes.get(0).getChildCount() > 0;
        // A buckets folder only accepts a paste when the clipboard holds buckets.
        perms.paste = isConnected && folderNodes.size() == 1 && onlyFolders && clipboard.hasBuckets();
        perms.refresh = folderNodes.size() == 1 && onlyFolders;
        perms.export = notDemo && isSameConnectionSelection();
        perms.importData = isConnected && folderNodes.size() == 1 && onlyFolders;
        perms.serverInfo = folderNodes.size() == 1 && onlyFolders;
     
        return perms;
    }

    private void addBucketsFolderMenu(Menu menu) {
    	MenuPermissions perms = buildBucketsFolderFlags();

        if (perms.addNew) {
        	addAddBucketItem(menu);
        }
        
        if (perms.copy) {
            addCopyBucketsItem(menu);
        }
        
        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export Buckets...");
        }
        
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }

        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

    /**
     * Flags for selected system collection folders; paste needs the clipboard to hold system
     * collections.
     */
    public MenuPermissions buildSystemFolderFlags() {
    	MenuPermissions perms = new MenuPermissions();

        Object[] selNodes = getSelectionData();
        
        if (selNodes == null || selNodes.length == 0) {
            return perms;
        }
        
        List<SystemCollectionsFolder> collectionNodes = new ArrayList<>();
        boolean onlyCollections = true;

        for (int i = 0; i < selNodes.length; i++) {
            if (selNodes[i] instanceof SystemCollectionsFolder) {
                collectionNodes.add((SystemCollectionsFolder) selNodes[i]);
            }
            else {
                onlyCollections = false;
            }
        }
       
        if (collectionNodes.isEmpty()) {
        	return perms;
        }

        // Unlike the other folder builders, no demo-mode or connected check applies to any flag
        // here.
        perms.paste = collectionNodes.size() == 1 && onlyCollections && clipboard.hasSystemCollections();
        perms.refresh = collectionNodes.size() == 1 && onlyCollections;
        perms.intelliShell = collectionNodes.size() == 1 && onlyCollections;
        perms.sql = collectionNodes.size() == 1 && onlyCollections;
        perms.export = isSameConnectionSelection();
        perms.importData = collectionNodes.size() == 1 && onlyCollections;
        perms.serverInfo = collectionNodes.size() == 1 && onlyCollections;
    
        return perms;
    }

    private void addSystemFolderMenu(Menu menu) {
    	MenuPermissions perms = buildSystemFolderFlags();
        
        if (perms.paste) {
            addPasteCollectionsMenuItem(menu);
        }
        
        if (perms.export) {
            addTextMenuItem(menu, "&Export Collections...");
        }
        
        if (perms.importData) {
            addLabeledMenuItem(menu, "&Import Collections...", true);
        }
        
        if (perms.intelliShell) {
            MenuUtil.addSeparatorIfMissing(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        
        if (perms.serverInfo) {
            MenuUtil.addSeparatorIfMissing(menu);
            addServerInfoItems(menu);
        }
        
        if (perms.refresh) {
            MenuUtil.addSeparatorIfMissing(menu);
            addRefreshMenuItem(menu);
        }
    }

  }
