/*
 * Moves keyboard focus to the action table after its widget is selected.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.WidgetUtils;

class FocusTableSelectionListener extends SelectionAdapter
{
  final ActionPanel action;

  FocusTableSelectionListener(ActionPanel act)
  {
    super();
    action = act;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // The focus change is deferred with runLater instead of being forced inside the selection
    // event handler.
    WidgetUtils.runLater(() -> action.tableViewer.getTable().forceFocus());
  }
}
