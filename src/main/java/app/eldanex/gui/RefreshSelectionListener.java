/*
 * Menu selection handler bound to one DatabaseMenuOwner at construction; it delegates the refresh
 * to that owner and reads nothing from the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  
  final DatabaseMenuOwner mainController;
  
  RefreshSelectionListener(DatabaseMenuOwner mainController) {
    this.mainController = mainController;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Each selection reloads the selected tree item.
    this.mainController.refreshSelectedItem();
  }
  
}
