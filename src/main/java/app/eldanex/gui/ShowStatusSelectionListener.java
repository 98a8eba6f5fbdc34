package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStatusSelectionListener extends SelectionAdapter {
  
  final MainController mainController;
  
  ShowStatusSelectionListener(MainController mainController) {
    this.mainController = mainController;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Despite the class name, selection calls dropCollection on the window.
    this.mainController.appWindow.dropCollection();
  }
  
}
