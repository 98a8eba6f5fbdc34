/*
 * Selection listener that forwards every selection to the controller's onViewDetails and ignores
 * the event itself.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllListener extends SelectionAdapter
{
  final IndexManagerTab controller;
  
  ExpandAllListener(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.controller.onViewDetails();
  }
}
