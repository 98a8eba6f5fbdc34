/*
 * Feeds a JFace tree viewer: a Collection input becomes the top-level rows, and each
 * PermissionNode expands into its own children list, while any other element is treated as a leaf.
 */
package t3.eldanex.gui.useraccess.roles;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.mongousers.model.PermissionNode;

public class AccessTreeContentProvider implements ITreeContentProvider
{
  public AccessTreeContentProvider()
  {
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    if (inputElement instanceof Collection<?>) return ((Collection<?>) inputElement).toArray();
    else return new Object[0];
  }

  @Override
  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof PermissionNode) return ((PermissionNode) parentElement).getChildren().toArray();
    else return new Object[0];
  }

  @Override
  public Object getParent(Object element)
  {
    // Parents are not tracked, so the viewer cannot walk upward from an element.
    return null;
  }

  @Override
  public boolean hasChildren(Object element)
  {
    // Answered separately from getChildren, so the expand arrow appears only for nodes whose child
    // list is non-empty.
    if (element instanceof PermissionNode) return !((PermissionNode) element).getChildren().isEmpty();
    else return false;
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  }

}
