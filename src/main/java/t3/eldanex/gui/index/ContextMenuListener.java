package t3.eldanex.gui.index;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.index.options.IndexRules;

/**
 * Fills the index list's context menu each time it opens, with the toolbar's actions and the
 * toolbar's rules: nothing changes a read-only collection, and the _id index is never edited,
 * dropped or copied.
 */
class ContextMenuListener extends MenuAdapter {

    final IndexManagerTab controller;
    final Menu menu;

    ContextMenuListener(IndexManagerTab controller, Menu menu) {
        this.controller = controller;
        this.menu = menu;
    }

    @Override
    public void menuShown(final MenuEvent event) {
        IndexManagerTab.disposeMenuItems(menu);

        final boolean selected = controller.selectedIndex != null && controller.tree.getSelectionCount() == 1;
        final boolean readOnly = controller.isReadOnly();
        final boolean idIndex = IndexRules.isIdIndex(controller.selectedIndex);

        controller.createMenuItem(menu, "Add index", controller::onAddIndex).setEnabled(!readOnly);
        controller.createMenuItem(menu, "Edit index", controller::onEditIndex).setEnabled(selected && !idIndex && !readOnly);
        controller.createMenuItem(menu, "Drop index", controller::onDropIndex).setEnabled(selected && !idIndex && !readOnly);
        controller.createMenuItem(menu, "View details", controller::onViewDetails).setEnabled(selected);

        // Copy and Paste follow their toolbar buttons, which exist only under the licence.
        if (controller.copyItem != null && !controller.copyItem.isDisposed()) {
            new MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
            controller.createMenuItem(menu, "Copy", controller::onCopyIndex).setEnabled(controller.copyItem.getEnabled());
            controller.createMenuItem(menu, "Paste", controller::onPasteIndex).setEnabled(controller.pasteItem.getEnabled());
        }

        new MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
        controller.createMenuItem(menu, "Refresh", () -> controller.refreshTree(null));
    }
}
