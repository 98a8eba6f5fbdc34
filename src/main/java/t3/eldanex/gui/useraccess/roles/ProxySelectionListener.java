/*
 * Each selection of its widget calls the page's proxySelected, and no event details are forwarded,
 * so the page reads any state it needs itself.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxySelectionListener extends SelectionAdapter
{
  final ShareApiConfig page;

  ProxySelectionListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    page.proxySelected();
  }
}
