/*
 * Sets the enabled state of the four context-menu items from the panel's current selection each
 * time the menu is shown, then assigns their keyboard accelerators for the export move and tick
 * actions.
 */
package app.export.dialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.ContextMenuItem;

class MoveButtonsMenuAdapter extends MenuAdapter {

    final ContextMenuItem moveDownButton;
    final ContextMenuItem tickButton;
    final ContextMenuItem untickButton;
    final ContextMenuItem moveUpButton;
    final ConnectionPanel panel;

    MoveButtonsMenuAdapter(ConnectionPanel panel, ContextMenuItem moveUpButton, ContextMenuItem moveDownButton, ContextMenuItem tickButton, ContextMenuItem untickButton) {
        this.panel = panel;
        this.moveUpButton = moveUpButton;
        this.moveDownButton = moveDownButton;
        this.tickButton = tickButton;
        this.untickButton = untickButton;
    }

    @Override
    public void menuShown(MenuEvent e) {
        IStructuredSelection selection = panel.getSelection();
        // With nothing selected, none of the four actions applies.
        if (selection.isEmpty()) {
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            tickButton.setEnabled(false);
            untickButton.setEnabled(false);
        } else {
            // The selection is treated as a block starting at its first element; only that
            // element's position is looked up.
            ExportItem firstElement = (ExportItem) selection.getFirstElement();
            // Move up needs a row above the block, so index 0 disables it.
            moveUpButton.setEnabled(panel.getItems().indexOf(firstElement) > 0);
            // Move down needs a row below the block: with 5 items and 3 selected from index 2, 2 +
            // 3 = 5 is not below 5, so it is disabled.
            moveDownButton.setEnabled(panel.getItems().indexOf(firstElement) + selection.size() < panel.getItems().size());
            tickButton.setEnabled(true);
            untickButton.setEnabled(true);
        }

        // Accelerators are reassigned on every show, whatever the selection.
        ShortcutUtils.setMenuAccelerator(moveUpButton, ActionIds.EXPORT_MOVE_UP);
        ShortcutUtils.setMenuAccelerator(moveDownButton, ActionIds.EXPORT_MOVE_DOWN);
        ShortcutUtils.setMenuAccelerator(tickButton, ActionIds.EXPORT_TICK_FIELDS);
        ShortcutUtils.setMenuAccelerator(untickButton, ActionIds.EXPORT_UNTICK_FIELDS);
    }
}
