/*
 * Each selection of its widget calls the panel's view method and passes on none of the event's
 * details.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewActionListener extends SelectionAdapter
{
  final ActionPanel action;

  ViewActionListener(ActionPanel act)
  {
    super();
    action = act;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    action.view();
  }
}
