/*
 * Forwards every selection on its widget to runSecondAction of the given PanelController, ignoring
 * the event's details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSecondActionListener extends SelectionAdapter {

  final PanelController owner;

  PanelSecondActionListener(PanelController owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.runSecondAction();
  }
}
