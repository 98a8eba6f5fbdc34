/*
 * Each selection of its widget triggers the page's refresh and ignores the event's contents
 * entirely.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
  final ShareApiConfig page;

  RefreshSelectionListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    page.refresh();
  }
}
