/*
 * Opens the window's aggregation editor for the tab host's client handle, tagged with the fixed
 * string shellMenu, whenever the entry is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuSelectionListener extends SelectionAdapter {
  
  final MainMenuBuilder owner;
  
  ShellMenuSelectionListener(MainMenuBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.appWindow.openAggregationEditor(owner.tabHost.getClientHandle(), "shellMenu");
  }
  
}
