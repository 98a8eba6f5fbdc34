package t3.eldanex.gui.index2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The key table's context menu: remove the selected field or move it up or down, which changes
 * the order of a compound key.
 */
class ContextMenuListener implements MenuDetectListener {

    final IndexFieldsPanel panel;

    ContextMenuListener(IndexFieldsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
        int index = panel.getSelectedItem() == null ? -1 : panel.table.getSelectionIndex();
        Menu menu = new Menu(panel.table.getShell(), SWT.POP_UP);
        item(menu, "Remove field", index >= 0, panel::removeSelectedField);
        item(menu, "Move up", index > 0, () -> panel.moveRow(index, index - 1));
        item(menu, "Move down", index >= 0 && index < panel.table.getItemCount() - 1, () -> panel.moveRow(index, index + 1));
        menu.addListener(SWT.Hide, ev -> menu.getDisplay().asyncExec(menu::dispose));
        menu.setLocation(e.x, e.y);
        menu.setVisible(true);
    }

    private static void item(Menu menu, String text, boolean enabled, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, ev -> action.run());
    }
}
