/*
 * Turns a mouse double-click into an edit of the page's selection.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickEditListener extends MouseAdapter
{
  final ShareApiConfig page;

  DoubleClickEditListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event)
  {
    // The Edit button's enabled state is the guard, so a double-click edits only when the button
    // itself would.
    if (page.editButton.isEnabled()) page.editSelected();
  }
}
