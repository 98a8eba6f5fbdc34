package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
  
  final MainController mainController;
  
  ActionSelectionListener(MainController mainController) {
    this.mainController = mainController;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    
    // Every selection event refreshes the selected item, with no check of the event.
    this.mainController.refreshSelectedItem();
    
  }
  
}
