package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.CollectionItem;

class ToggleSelectionListener extends SelectionAdapter {
  
  final CollectionItem item;
  final MainController mainController;
  
  ToggleSelectionListener(MainController mainController, CollectionItem item) {
    this.mainController = mainController;
    this.item = item;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    
    // A null checked state counts as unchecked and disables the feature.
    if (this.item.isChecked() != null && this.item.isChecked()) {
      
      this.mainController.enableFeature();
    
    } else {
      
      this.mainController.disableFeature();
      
    }
    
  }
  
}
