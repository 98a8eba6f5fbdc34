/*
 * Selection listener that forwards every selection to the controller's onAddIndex without reading
 * the event.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteIndexListener extends SelectionAdapter
{
  final IndexManagerTab controller;
  
  PasteIndexListener(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.controller.onAddIndex();
  }
}
