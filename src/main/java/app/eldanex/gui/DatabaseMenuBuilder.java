/*
 * Builds the Database main menu. setupDatabaseMenu adds item groups in a fixed order, with
 * separators between most of them, and gathers the items into small holder objects. It hands those
 * holders, with this builder, to a DatabaseMenuListener. The update methods set each item's label,
 * enabled state and accelerator from a MenuState of permissions and a selection flag; in each of
 * them an item is enabled only when the selection is enabled and its permission flag is true.
 * Actions and updates read the current connection tab from connectionSupplier when they run, not
 * when the menu is built.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.editor.EditorTab;
import t3.eldanex.gui.report.view.ReportView;
import t3.utils.BinaryTypeNames;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.gui.ContextMenuItem;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.ConnectionTab;

/** Builds the Database menu. */
public class DatabaseMenuBuilder
{
    final AppWindow appWindow;
    private final Menu parentMenu;
    /**
     * Raw supplier whose value is cast to ConnectionTab at every use, so it must yield a
     * ConnectionTab or the cast throws a ClassCastException.
     */
    final Supplier connectionSupplier;
    final Supplier sessionFlagSupplier;

    DatabaseMenuBuilder(AppWindow appWindow, Menu parentMenu, final Supplier connectionSupplier, final Supplier sessionFlagSupplier)
    {
        this.appWindow = appWindow;
        this.parentMenu = parentMenu;
        this.connectionSupplier = connectionSupplier;
        this.sessionFlagSupplier = sessionFlagSupplier;
    }

    void setupDatabaseMenu()
    {
        Menu menu = MenuFactory.createMenu(this.parentMenu, "&Database");
        ContextMenuItem addDatabaseItem = MenuFactory.addItem(menu, "&Add Database...", appWindow::openSelected, SWT.PUSH);
        MenuUtil.addSeparatorIfMissing(menu);

        CopyPasteMenuItems copyPasteItems = addCopyPasteItems(menu);
        MenuUtil.addSeparatorIfMissing(menu);

        ContextMenuItem dropItem = MenuFactory.addItem(menu, "&Drop Database", appWindow::copySelectedDatabases, SWT.PUSH);

        MenuUtil.addSeparatorIfMissing(menu);

        GridFsMenuItems gridFsItems = addGridFsItems(menu);
        MenuUtil.addSeparatorIfMissing(menu);

        // No separator follows the user and role items, so they share one group with the stored
        // functions item below.
        UserRoleMenuItems userRoleItems = addUserRoleItems(menu);

        MenuItem storedFunctionsItem = addStoredFunctionsItem(menu);
        MenuUtil.addSeparatorIfMissing(menu);

        StatisticsMenuItems statisticsItems = addStatisticsItems(menu);
        MenuUtil.addSeparatorIfMissing(menu);

        // Null when CURRENT_OPERATIONS is not licensed, and the listener is then given a null
        // item.
        MenuItem currentOpsItem = addCurrentOperationsItem(menu);
        MenuUtil.addSeparatorIfMissing(menu);

        // Registered last, after every item exists, so the listener holds references to all
        // groups; currentOpsItem and the copy item inside copyPasteItems may be null here.
        menu.addMenuListener(new DatabaseMenuListener(this, addDatabaseItem, copyPasteItems, dropItem,
            gridFsItems, userRoleItems, storedFunctionsItem, statisticsItems, currentOpsItem));
    }

    /**
     * Unlike the current operations item, this one has no license check and is always created.
     */
    protected MenuItem addStoredFunctionsItem(Menu menu)
    {
        MenuItem storedFunctionsItem = new MenuItem(menu, SWT.PUSH);
        storedFunctionsItem.setText("Add / Edit Stored Functions");
        storedFunctionsItem.addSelectionListener(new StoredFunctionsSelectionAdapter(this));
        return storedFunctionsItem;
    }

    protected MenuItem addCurrentOperationsItem(Menu menu)
    {
        // The license is checked once, while the menu is built; an unlicensed item is never added
        // to this menu.
        if (!LicenseChecker.isAllowed(LicenseFeature.CURRENT_OPERATIONS))
            return null;
        MenuItem currentOpsItem = new MenuItem(menu, SWT.PUSH);
        currentOpsItem.setText("Current &Operations");
        currentOpsItem.addSelectionListener(new CurrentOperationsSelectionAdapter(this));
        return currentOpsItem;
    }

    /**
     * Enables the item when the current connection tab holds a PanelOwner, a ReportView or an
     * EditorTab, checked in that order with short-circuiting. Otherwise it is enabled only when
     * the tree is connected and permissions.canOpenInTree is true. The supplier is queried again
     * for each lookup, up to three times.
     */
    void updateItemEnabled(MenuItem menuItem, MenuState permissions)
    {
        WidgetUtils.setEnabled(menuItem,
            appWindow.lookupContent((ConnectionTab)connectionSupplier.get(), PanelOwner.class) != null ||
            appWindow.lookupContent((ConnectionTab)connectionSupplier.get(), ReportView.class) != null ||
            appWindow.lookupContent((ConnectionTab)connectionSupplier.get(), EditorTab.class) != null ||
            (appWindow.getTreeWrapper().isConnected() && permissions.canOpenInTree));
    }

    /**
     * The profiler item gets only a runnable that logs usage through UsageTracker; no label is
     * passed here, unlike the two statistics items around it.
     */
    @NotNull
    private StatisticsMenuItems addStatisticsItems(Menu menu)
    {
        // Database statistics item.
        ContextMenuItem databaseStatsItem = MenuFactory.addItem(menu, "Database &Statistics", appWindow::openDatabaseStats, SWT.PUSH);

        // Query profiler item.
        ContextMenuItem profilerItem = MenuFactory.addRunnableItem(menu, UsageTracker.INSTANCE::logQueryProfilerFromShellMenuDatabase);

        // Collection statistics item.
        ContextMenuItem collectionStatsItem = MenuFactory.addItem(menu, "Collection S&tatistics", appWindow::openCollectionStats, SWT.PUSH);

        return new StatisticsMenuItems(databaseStatsItem, profilerItem, collectionStatsItem);
    }

    @NotNull
    private UserRoleMenuItems addUserRoleItems(Menu menu)
    {
        ContextMenuItem usersItem = MenuFactory.addFeatureItem(menu, "Manage &Users", LicenseFeature.USERS_TAB, appWindow::openUsersTabForSelection);
        ContextMenuItem rolesItem = MenuFactory.addFeatureItem(menu, "Manage &Roles", LicenseFeature.ROLES_TAB, appWindow::openRolesTabForSelection);

        return new UserRoleMenuItems(usersItem, rolesItem);
    }

    private GridFsMenuItems addGridFsItems(Menu menu)
    {
        // The lambda fixes "shellMenu" as the source passed to openCreateDialog.
        ContextMenuItem createCollectionItem = MenuFactory.addItem(menu, "Add C&ollection...", () -> {
            appWindow.openCreateDialog("shellMenu");
        }, SWT.PUSH);
        ContextMenuItem createViewItem = MenuFactory.addFeatureItem(menu, "Add &View...", LicenseFeature.AGGREGATION_EDITOR, appWindow::addView);
        ContextMenuItem createBucketItem = MenuFactory.addItem(menu, "Add GridFS &Bucket...", appWindow::dropCollection, SWT.PUSH);

        return new GridFsMenuItems(createCollectionItem, createViewItem, createBucketItem);
    }

    @NotNull
    private CopyPasteMenuItems addCopyPasteItems(Menu menu)
    {
        ContextMenuItem copyItem = addCollectionCopyItem(menu);
        // These actions reach the window through AppWindow.getInstance() rather than the appWindow
        // field.
        ContextMenuItem copyAllItem = MenuFactory.addFeatureItem(menu, "&Copy All Collections/Views/Buckets",
            LicenseFeature.COPY_CONNECTION_TREE_ITEMS, () -> { AppWindow.getInstance().getTreeWrapper().copyDatabases(); });
        ContextMenuItem pasteItem = MenuFactory.addFeatureItem(menu, "&Paste Collection", LicenseFeature.COPY_CONNECTION_TREE_ITEMS,
            () -> { AppWindow.getInstance().getTreeWrapper().pasteItems(); });
        ContextMenuItem pasteAllItem = MenuFactory.addFeatureItem(menu, "&Paste Collection", LicenseFeature.COPY_CONNECTION_TREE_ITEMS,
            () -> { AppWindow.getInstance().getTreeWrapper().pasteItems(); });
        // The connection tab is read from the supplier when the item is clicked, so the action
        // follows whichever tab is current at that moment.
        ContextMenuItem exportItem = MenuFactory.addItem(menu, "&Export Collections...",
            () -> { AppWindow.getInstance().runExport((ConnectionTab) connectionSupplier.get()); }, SWT.PUSH);
        ContextMenuItem importItem = MenuFactory.addItem(menu, "&Import Collections...",
            () -> { AppWindow.getInstance().runExport(((ConnectionTab) connectionSupplier.get()).getClientHandle()); }, SWT.PUSH);
        return new CopyPasteMenuItems(copyItem, copyAllItem, pasteItem, pasteAllItem, exportItem, importItem);
    }

    /**
     * Returns null when COPY_CONNECTION_TREE_ITEMS is not licensed. The label is the one the
     * tree's context menu gives the same action.
     */
    protected ContextMenuItem addCollectionCopyItem(Menu menu)
    {
        // Same null-when-unlicensed rule as addCurrentOperationsItem.
        if (!LicenseChecker.isAllowed(LicenseFeature.COPY_CONNECTION_TREE_ITEMS))
            return null;
        ContextMenuItem copyCollectionItem = new ContextMenuItem(menu, SWT.PUSH);
        copyCollectionItem.setText("&Copy Collections");
        copyCollectionItem.addSelectionListener(new CollectionCopySelectionAdapter(this));
        return copyCollectionItem;
    }

    /**
     * Clears the accelerator (sets 0) on the collection copy and paste items when the matching
     * database item is unavailable, and on the drop item when it is unavailable itself. Items
     * of a feature that is not licensed are null (see CopyPasteMenuItems) and are skipped.
     */
    protected static void disableUnavailableAccelerators(CopyPasteMenuItems items, ContextMenuItem dropCollectionsItem)
    {
        // Example: with the database copy item unavailable and the collection copy item present,
        // the collection copy item's accelerator becomes 0. If the collection item is null,
        // nothing is done.
        if (!WidgetUtils.isAvailable(items.copyDatabasesItem()) && items.copyCollectionsItem() != null)
            items.copyCollectionsItem().setAccelerator(0);
        if (!WidgetUtils.isAvailable(items.pasteDatabasesItem()) && items.pasteCollectionsItem() != null)
            items.pasteCollectionsItem().setAccelerator(0);
        if (!WidgetUtils.isAvailable(dropCollectionsItem))
            dropCollectionsItem.setAccelerator(0);
    }

    protected static void updateDropDatabaseItem(ContextMenuItem dropDatabaseItem, MenuState permissions, boolean selectionEnabled)
    {
        // The label uses the singular form when permissions.multiple is false.
        WidgetUtils.setText(dropDatabaseItem, "&Drop " + BinaryTypeNames.displayName("Database", !permissions.multiple));
        // The accelerator is applied again on every update, after the label is rewritten.
        ShortcutUtils.setMenuAccelerator(dropDatabaseItem, ActionIds.MAIN_MENU_DATABASE_DROP);
        WidgetUtils.setEnabled(dropDatabaseItem, selectionEnabled && permissions.canDrop);
    }

    /**
     * Every item here except Paste Database is gated by permissions; Paste Database alone uses
     * pastePermissions.pasteDatabases.
     */
    protected void updateCopyPasteItems(CopyPasteMenuItems items, boolean selectionEnabled, MenuState permissions, MenuState pastePermissions)
    {
        // Copy/Paste Collection, Import and Export
        WidgetUtils.setEnabled(items.copyCollectionsItem(), selectionEnabled && permissions.canCopyCollections);
        WidgetUtils.setEnabled(items.pasteCollectionsItem(), selectionEnabled && permissions.canPasteCollections);
        // The paste label is rebuilt from the clipboard's toString on each update, so it reflects
        // what is on the clipboard now.
        WidgetUtils.setText(items.pasteCollectionsItem(), "&Paste " + AppWindow.getInstance().getTreeWrapper().getClipboard().toString());
        WidgetUtils.setEnabled(items.exportCollectionsItem(), selectionEnabled && permissions.canExportCollections);
        WidgetUtils.setEnabled(items.importCollectionsItem(), selectionEnabled && permissions.canImportCollections);

        // Copy Database
        WidgetUtils.setText(items.copyDatabasesItem(), "Copy " + BinaryTypeNames.displayName("Database", !permissions.multiple));
        WidgetUtils.setEnabled(items.copyDatabasesItem(), selectionEnabled && permissions.canCopyDatabases);
        ShortcutUtils.setMenuAccelerator(items.copyDatabasesItem(), ActionIds.MAIN_MENU_DATABASE_COPY_DATABASES);

        // Paste Database
        WidgetUtils.setText(items.pasteDatabasesItem(), "Paste " + BinaryTypeNames.displayName("Database",
            AppWindow.getInstance().getTreeWrapper().getClipboard().mixedItems.size() < 2));
        // The singular form in the label above is chosen when the clipboard's mixedItems holds
        // fewer than two entries: 0 or 1 entries pass true, while 3 entries pass false and give
        // the plural form.
        WidgetUtils.setEnabled(items.pasteDatabasesItem(), selectionEnabled && pastePermissions.pasteDatabases);
        ShortcutUtils.setMenuAccelerator(items.pasteDatabasesItem(), ActionIds.MAIN_MENU_DATABASE_PASTE_DATABASES);
    }

    /**
     * The bucket item is gated by canCreateCollection, the same flag as the collection item; only
     * the view item has its own flag.
     */
    protected void updateGridFsItems(GridFsMenuItems items, boolean selectionEnabled, MenuState permissions)
    {
        WidgetUtils.setEnabled(items.createCollectionItem(), selectionEnabled && permissions.canCreateCollection);
        WidgetUtils.setEnabled(items.createViewItem(), selectionEnabled && permissions.canCreateView);
        WidgetUtils.setEnabled(items.createBucketItem(), selectionEnabled && permissions.canCreateCollection);
    }

    protected void updateUserRoleItems(UserRoleMenuItems items, boolean selectionEnabled, MenuState permissions)
    {
        WidgetUtils.setEnabled(items.usersItem(), selectionEnabled && permissions.canManageUsers);
        WidgetUtils.setEnabled(items.rolesItem(), selectionEnabled && permissions.canManageRoles);
    }

    /**
     * Each statistics item has its own flag, combined with selectionEnabled by AND.
     */
    protected void updateStatisticsItems(StatisticsMenuItems items, boolean selectionEnabled, MenuState permissions)
    {
        WidgetUtils.setEnabled(items.databaseStatsItem(), selectionEnabled && permissions.canShowDatabaseStats);
        WidgetUtils.setEnabled(items.profilerItem(), selectionEnabled && permissions.canShowProfiler);
        WidgetUtils.setEnabled(items.collectionStatsItem(), selectionEnabled && permissions.canShowCollectionStats);
    }
}
