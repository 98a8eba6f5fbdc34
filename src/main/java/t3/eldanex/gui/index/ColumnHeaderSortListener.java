/*
 * Selection listener bound to one tree column, fixed at construction; each selection asks the
 * controller to sort by that column through onColumnSort.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnHeaderSortListener extends SelectionAdapter
{
  final TreeColumn column;
  final IndexManagerTab controller;
  
  ColumnHeaderSortListener(final IndexManagerTab controller, final TreeColumn column)
  {
    this.controller = controller;
    this.column = column;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.controller.onColumnSort(this.column);
  }
}
