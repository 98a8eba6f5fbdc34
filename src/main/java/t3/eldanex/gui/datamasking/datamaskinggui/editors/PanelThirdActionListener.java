/*
 * Forwards every selection on its widget to runThirdAction of the given PanelController, ignoring
 * the event's details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelThirdActionListener extends SelectionAdapter {

  final PanelController owner;

  PanelThirdActionListener(PanelController owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.runThirdAction();
  }
}
