/*
 * Rebuilds the table's context menu each time it opens, so item enablement matches the current row
 * selection: Open User needs exactly one selected row, and Remove needs at least one.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.ContextMenuItem;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;

class TableContextMenuListener extends MenuAdapter
{
  final Menu menu;
  final ShareApiConfig page;

  TableContextMenuListener(ShareApiConfig shareApiConfig, Menu menu2)
  {
    super();
    page = shareApiConfig;
    menu = menu2;
  }

  @Override
  public void menuShown(MenuEvent e)
  {
    // First dispose of any previous items
    for (MenuItem item : menu.getItems())
      item.dispose();

    final TableItem[] selList = page.table.getSelection();
    // SWT's Table.getSelection returns an empty array rather than null, so with no selection the
    // items are still built but disabled.
    if (selList == null) return;

    var openItem = new ContextMenuItem(menu, SWT.NONE);
    openItem.setText("Open User...");
    openItem.setEnabled(selList.length == 1);
    // Each rebuild attaches fresh listener objects, and the earlier ones go away with the disposed
    // items.
    openItem.addSelectionListener(new OpenUserListener(this));
    var removeItem = new ContextMenuItem(menu, SWT.NONE);
    removeItem.setText("Remove");
    removeItem.setEnabled(selList.length > 0);
    // Attaches the accelerator registered under GENERAL_REMOVE_ITEM to the Remove item.
    ShortcutUtils.setMenuAccelerator(removeItem, ActionIds.GENERAL_REMOVE_ITEM);
    removeItem.addSelectionListener(new RemoveSelectionListener(this));
  }
}
