/*
 * Groups permission tree rows as granted first, then denied, then nodes in neither state, with any
 * element that is not a PermissionNode last. ViewerComparator then sorts by label within each
 * group.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.mongousers.model.PermissionNode;

class AccessViewerComparator extends ViewerComparator
{
  final ShareApiConfig page;

  AccessViewerComparator(ShareApiConfig self)
  {
    super();
    page = self;
  }

  @Override
  public int category(Object element)
  {
    if (element instanceof PermissionNode)
    {
      var node = (PermissionNode) element;
      if (node.getState().isGranted()) return 0;
      else if (node.getState().isDenied()) return 1;
      else return 2;
    }
    else return 3;
  }
}
