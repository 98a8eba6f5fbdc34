/*
 * Each selection of its widget calls the page's openDialog without passing event details, so the
 * page acts on its own current state.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogSelectionListener extends SelectionAdapter
{
  final ShareApiConfig page;

  DialogSelectionListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    page.openDialog();
  }
}
