package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStatusSelectionListener extends SelectionAdapter {
  
  final DatabaseMenuOwner mainController;
  
  ShowStatusSelectionListener(DatabaseMenuOwner mainController) {
    this.mainController = mainController;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The Add GridFS Bucket entry; the window names the action dropCollection.
    this.mainController.appWindow.dropCollection();
  }
  
}
