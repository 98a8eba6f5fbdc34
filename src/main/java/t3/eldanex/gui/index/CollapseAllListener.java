/*
 * Selection listener that, on any widget selection, calls the controller's onPasteIndex; the event
 * itself is never read.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter
{
  final IndexManagerTab controller;
  
  CollapseAllListener(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.controller.onPasteIndex();
  }
}
