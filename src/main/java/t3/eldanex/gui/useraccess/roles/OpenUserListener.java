/*
 * Handles the context menu's Open User item: it reaches the page through the owning
 * TableContextMenuListener and calls openUser.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenUserListener extends SelectionAdapter
{
  final TableContextMenuListener contextMenu;

  OpenUserListener(TableContextMenuListener self)
  {
    super();
    contextMenu = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    contextMenu.page.openUser();
  }
}
