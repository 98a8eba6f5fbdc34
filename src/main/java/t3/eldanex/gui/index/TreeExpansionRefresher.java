/*
 * Tree viewer listener that, on both expand and collapse, has the controller save the expanded
 * elements and then refresh its state, always in that order.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionRefresher implements ITreeViewerListener
{
  final IndexManagerTab controller;
  
  TreeExpansionRefresher(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  public void treeExpanded(final TreeExpansionEvent event)
  {
    this.controller.saveExpandedElements();
    this.controller.refreshState();
  }
  
  public void treeCollapsed(final TreeExpansionEvent event)
  {
    this.controller.saveExpandedElements();
    this.controller.refreshState();
  }
}
