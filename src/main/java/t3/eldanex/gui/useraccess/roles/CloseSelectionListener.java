/*
 * Each selection of its widget calls the page's openUser, and none of the event details are passed
 * on.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseSelectionListener extends SelectionAdapter
{
  final ShareApiConfig page;

  CloseSelectionListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    page.openUser();
  }
}
