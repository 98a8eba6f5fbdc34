/*
 * Supplies the label and icon for rows in an action column: an ActionInfo shows its name and the
 * shared ActionInfo icon.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.mongousers.model.ActionInfo;

class ActionLabelProvider extends ColumnLabelProvider
{
  final ActionPanel action;

  ActionLabelProvider(ActionPanel act)
  {
    super();
    action = act;
  }

  @Override
  public String getText(Object element)
  {
    // Any other element gets a fixed placeholder text instead of an empty cell.
    if (!(element instanceof ActionInfo)) return "<Action>";
    return ((ActionInfo) element).getName();
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof ActionInfo) return ActionInfo.getIcon();
    return super.getImage(element);
  }
}
