/*
 * Each selection of its widget calls the page's editSelected directly, without the enabled-button
 * check that the double-click path applies.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter
{
  final ShareApiConfig page;

  EditSelectionListener(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    page.editSelected();
  }
}
