/*
 * Selection listener tied to a single tree column; every selection calls the controller's
 * onColumnSort with that column and ignores the event details.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortListener extends SelectionAdapter
{
  final IndexManagerTab controller;
  final TreeColumn column;
  
  ColumnSortListener(final IndexManagerTab controller, final TreeColumn column)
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
