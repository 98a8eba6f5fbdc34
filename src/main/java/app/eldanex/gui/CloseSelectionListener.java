package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseSelectionListener extends SelectionAdapter {
  
  final DatabaseMenuOwner mainController;
  
  CloseSelectionListener(DatabaseMenuOwner mainController) {
    this.mainController = mainController;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The Copy Collections entry: puts the selected collections on the clipboard.
    this.mainController.copyCollections();
  }
  
}
