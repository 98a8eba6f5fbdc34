/*
 * Handles the context menu's Remove item: it goes through the owning TableContextMenuListener to
 * the page and calls removeSelected. The menu enables the item only while at least one row is
 * selected.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter
{
  final TableContextMenuListener contextMenu;

  RemoveSelectionListener(TableContextMenuListener self)
  {
    super();
    contextMenu = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    contextMenu.page.removeSelected();
  }
}
