package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ContextMenuItem;
import t3.utils.swt.WidgetUtils;

/**
 * Works out the entries of the Database menu each time it opens, from the node selected in the
 * connection tree: labels (singular or plural), enabled state and accelerators. Once the menu is
 * closed the entries are enabled again, so their shortcuts keep working; the actions check the
 * selection themselves.
 */
class DatabaseMenuListener extends MenuAdapter {
    final DatabaseMenuBuilder builder;
    final ContextMenuItem addDatabaseItem;
    final CopyPasteMenuItems copyPasteItems;
    final ContextMenuItem dropItem;
    final GridFsMenuItems gridFsItems;
    final UserRoleMenuItems userRoleItems;
    final MenuItem storedFunctionsItem;
    final StatisticsMenuItems statisticsItems;
    final MenuItem currentOpsItem;

    DatabaseMenuListener(DatabaseMenuBuilder builder, ContextMenuItem addDatabaseItem, CopyPasteMenuItems copyPasteItems,
                         ContextMenuItem dropItem, GridFsMenuItems gridFsItems, UserRoleMenuItems userRoleItems,
                         MenuItem storedFunctionsItem, StatisticsMenuItems statisticsItems, MenuItem currentOpsItem) {
        this.builder = builder;
        this.addDatabaseItem = addDatabaseItem;
        this.copyPasteItems = copyPasteItems;
        this.dropItem = dropItem;
        this.gridFsItems = gridFsItems;
        this.userRoleItems = userRoleItems;
        this.storedFunctionsItem = storedFunctionsItem;
        this.statisticsItems = statisticsItems;
        this.currentOpsItem = currentOpsItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        DatabaseMenuOwner tree = builder.appWindow.getTreeWrapper();
        MenuState permissions = tree.getPermissions();
        MenuState pastePermissions = tree.buildPasteFlags();
        boolean selectionEnabled = ((Boolean) builder.sessionFlagSupplier.get()).booleanValue() && tree.isConnected();

        WidgetUtils.setEnabled(addDatabaseItem, selectionEnabled && pastePermissions.addNew);
        builder.updateCopyPasteItems(copyPasteItems, selectionEnabled, permissions, pastePermissions);
        DatabaseMenuBuilder.updateDropDatabaseItem(dropItem, permissions, selectionEnabled);
        DatabaseMenuBuilder.disableUnavailableAccelerators(copyPasteItems, dropItem);
        builder.updateGridFsItems(gridFsItems, selectionEnabled, permissions);
        builder.updateUserRoleItems(userRoleItems, selectionEnabled, permissions);
        builder.updateItemEnabled(storedFunctionsItem, permissions);
        builder.updateStatisticsItems(statisticsItems, selectionEnabled, permissions);
        if (currentOpsItem != null) {
            builder.updateItemEnabled(currentOpsItem, permissions);
        }
    }

    @Override
    public void menuHidden(MenuEvent e) {
        MenuFactory.releaseItems((Menu) e.widget);
    }
}
