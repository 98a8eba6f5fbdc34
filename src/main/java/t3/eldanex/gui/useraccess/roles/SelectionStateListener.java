/*
 * Keeps the page's Edit and Remove buttons in step with the tree selection. Edit needs exactly one
 * PermissionNode, and Remove needs a non-empty selection made only of PermissionNodes.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import t3.utils.mongousers.model.PermissionNode;

class SelectionStateListener implements ISelectionChangedListener
{
  final ShareApiConfig page;

  SelectionStateListener(ShareApiConfig self)
  {
    page = self;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event)
  {
    // In view mode both buttons keep their current state.
    if (page.mode == EditMode.VIEW_2_6) return;
    IStructuredSelection structured = (IStructuredSelection) page.viewer.getSelection();
    boolean single = structured.size() == 1 && structured.getFirstElement() instanceof PermissionNode;
    boolean any = !structured.isEmpty();
    // For example, a node plus any element that is not a PermissionNode turns any false at the
    // second element, which disables Remove; two nodes keep it true.
    for (Object element : structured.toList())
    {
      any = any && (element instanceof PermissionNode);
      if (any == false) break;
    }
    page.editButton.setEnabled(single);
    page.removeButton.setEnabled(any);
  }
}
