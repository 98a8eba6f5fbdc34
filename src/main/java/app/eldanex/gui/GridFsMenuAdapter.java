/*
 * Refreshes the GridFS menu each time it is shown. It reads permissions from the tree wrapper and
 * file flags from the DocumentValueView of the builder's current tab, then sets each item's
 * enabled state and reapplies its accelerator. The copy and drop bucket items also get singular or
 * plural labels and need a selection on a connected tree. Hiding the menu releases its items
 * through MenuFactory.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.gridfs.DocumentValueView;
import t3.eldanex.gui.gridfs.GridFsFileState;
import t3.utils.BinaryTypeNames;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Updates the GridFS menu items when the menu is shown and clears them when it is hidden.
 */
class GridFsMenuAdapter extends MenuAdapter
{
    final GridFsMenuItemSet items;
    final Menu menu;
    final GridFsMenuBuilder builder;

    GridFsMenuAdapter(GridFsMenuBuilder builder, GridFsMenuItemSet items, Menu menu)
    {
        this.builder = builder;
        this.items = items;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        DatabaseMenuOwner treeWrapper = builder.appWindow.getTreeWrapper();
        MenuState permissions = treeWrapper.getPermissions();
        // The tab comes from the builder's fileSupplier at show time.
        final DocumentValueView innerView = builder.appWindow.lookupContent((ConnectionTab) builder.fileSupplier.get(), DocumentValueView.class);
        // With no value view in that tab, the flags come from a freshly constructed
        // GridFsFileState.
        GridFsFileState fileState = new GridFsFileState();
        if (innerView != null)
            fileState = innerView.getFileState();
        // The base item needs both the canUseGridFs permission and a connected tree; the file
        // items below depend only on the file state.
        WidgetUtils.setEnabled(items.getBaseItem(), permissions.canUseGridFs && builder.appWindow.getTreeWrapper().isConnected());
        WidgetUtils.setEnabled(items.viewFileItem(), fileState.canViewFile);
        ShortcutUtils.setMenuAccelerator(items.viewFileItem(), ActionIds.MAIN_MENU_GRIDFS_VIEW_FILE);
        WidgetUtils.setEnabled(items.renameFileItem(), fileState.canRenameFile);
        ShortcutUtils.setMenuAccelerator(items.renameFileItem(), ActionIds.MAIN_MENU_GRIDFS_RENAME_FILE);
        WidgetUtils.setEnabled(items.editMetaDataItem(), fileState.canEditMetadata);
        ShortcutUtils.setMenuAccelerator(items.editMetaDataItem(), ActionIds.MAIN_MENU_GRIDFS_EDIT_META_DATA);
        WidgetUtils.setEnabled(items.saveFileItem(), fileState.canSaveFile);
        ShortcutUtils.setMenuAccelerator(items.saveFileItem(), ActionIds.MAIN_MENU_GRIDFS_SAVE_FILE);
        WidgetUtils.setEnabled(items.removeFileItem(), fileState.canRemoveFile);
        ShortcutUtils.setMenuAccelerator(items.removeFileItem(), ActionIds.MAIN_MENU_GRIDFS_REMOVE_FILE);
        WidgetUtils.setEnabled(items.addFileItem(), fileState.canAddFile);
        ShortcutUtils.setMenuAccelerator(items.addFileItem(), ActionIds.MAIN_MENU_GRIDFS_ADD_FILE);

        // The selection supplier must yield a Boolean; it is unboxed here and ANDed with the
        // connection state.
        boolean selectionEnabled = ((Boolean) builder.selectionSupplier.get()).booleanValue() && treeWrapper.isConnected();

        // Copy
        WidgetUtils.setText(items.copyBucketItem(), "Cop&y " + BinaryTypeNames.displayName("Bucket", !permissions.multiple));
        // Like the drop item below, enabled only when selectionEnabled and its own permission are
        // both true; the label uses the singular form when permissions.multiple is false.
        WidgetUtils.setEnabled(items.copyBucketItem(), selectionEnabled && permissions.canCopyCollections);
        ShortcutUtils.setMenuAccelerator(items.copyBucketItem(), ActionIds.MAIN_MENU_GRIDFS_COPY);

        // Drop
        WidgetUtils.setText(items.dropBucketItem(), "&Drop " + BinaryTypeNames.displayName("Bucket", !permissions.multiple));
        WidgetUtils.setEnabled(items.dropBucketItem(), selectionEnabled && permissions.canDrop);
        ShortcutUtils.setMenuAccelerator(items.dropBucketItem(), ActionIds.MAIN_MENU_GRIDFS_DROP);
    }

    /**
     * Called on each hide; the next menuShown recomputes every state set above.
     */
    public void menuHidden(MenuEvent menuEvent)
    {
        MenuFactory.releaseItems(menu);
    }
}
