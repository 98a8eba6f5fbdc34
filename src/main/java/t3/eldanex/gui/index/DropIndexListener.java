/*
 * Selection listener that forwards every selection to the controller's onEditIndex without
 * inspecting the event.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropIndexListener extends SelectionAdapter
{
  final IndexManagerTab controller;
  
  DropIndexListener(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.controller.onEditIndex();
  }
}
