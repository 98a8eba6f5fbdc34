/*
 * Forwards each viewer open event, such as a double-click or Enter on a row, to
 * ActionPanel.openSelected and ignores the event's contents.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;

class ActionOpenListener implements IOpenListener
{
  final ActionPanel action;

  ActionOpenListener(ActionPanel act)
  {
    action = act;
  }

  @Override
  public void open(OpenEvent event)
  {
    action.openSelected();
  }

}
