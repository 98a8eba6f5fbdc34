package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  
  final MainController mainController;
  
  RefreshSelectionListener(MainController mainController) {
    this.mainController = mainController;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Each selection triggers a full controller refresh.
    this.mainController.refresh();
  }
  
}
