/*
 * Calls refresh on the given PanelController for every selection on its widget, ignoring the event
 * itself.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelRefreshListener extends SelectionAdapter {

  final PanelController owner;

  PanelRefreshListener(PanelController owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.refresh();
  }
}
