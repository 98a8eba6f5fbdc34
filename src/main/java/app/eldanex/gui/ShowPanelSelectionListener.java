/*
 * Selecting this entry opens the server info view on the owner's window; the event itself is not
 * read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPanelSelectionListener extends SelectionAdapter {
  
  final MainMenuBuilder owner;
  
  ShowPanelSelectionListener(MainMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    
    owner.appWindow.openServerInfo();
    
  }
  
}
