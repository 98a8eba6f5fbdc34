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
    // The Collections folder's Copy Collections entry: puts all its collections on the clipboard.
    this.mainController.copyCollectionFolder();
  }
  
}
