/*
 * Opens the view held in target through the owner's window, passing the tab host's client handle,
 * each time the menu entry is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.properties.ViewMode;

class OpenTabSelectionListener extends SelectionAdapter {
  
  final MainMenuBuilder owner;
  final ViewMode target;
  
  OpenTabSelectionListener(MainMenuBuilder owner, ViewMode target) {
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    
    owner.appWindow.openView(this.target, owner.tabHost.getClientHandle());
    
  }
  
}
