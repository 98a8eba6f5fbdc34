/*
 * An inline editor text field for the action table: on a traversal key it commits any pending
 * value to the ActionPanel's currently edited cell and returns focus to the table.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.TraverseTextBase;

class TraverseTextField extends TraverseTextBase
{
  final ActionPanel action;

  TraverseTextField(ActionPanel act, Composite parent, String initial, int style)
  {
    super(parent, initial, style);
    action = act;
  }

  /** Puts a value into the field for correction; leaving the field commits it again. */
  void setValue(String value)
  {
    text.setText(value);
    text.selectAll();
  }

  @Override
  public void traverse(TraverseEvent event)
  {
    // With nothing pending, the traversal proceeds normally. With a value, the pending state is
    // cleared before the commit, and doit=false stops the default traversal.
    final var value = pendingValue();
    if (value.isPresent())
    {
      clearPending();
      action.commitEdit(value.get(), action.editedItem, action.editedColumn);
      event.doit = false;
      action.tableViewer.getTable().setFocus();
    }
  }
}
