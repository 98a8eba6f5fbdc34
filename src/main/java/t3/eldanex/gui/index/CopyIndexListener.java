/*
 * Selection listener whose only action is to have the controller run updateSelection; the event
 * contents are not read.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyIndexListener extends SelectionAdapter
{
  final IndexManagerTab controller;
  
  CopyIndexListener(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.controller.updateSelection();
  }
}
