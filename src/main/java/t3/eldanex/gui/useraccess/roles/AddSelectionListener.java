/*
 * Hands each selection of its widget to the page's addNew without passing any event details, so
 * the page works from its own state.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSelectionListener extends SelectionAdapter
{
  final ShareApiConfig page;

  AddSelectionListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    page.addNew();
  }
}
