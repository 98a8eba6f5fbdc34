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
    
    // Every selection event runs the controller's action, with no check of the event.
    this.mainController.runAction();
    
  }
  
}
