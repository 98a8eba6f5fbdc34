/*
 * SWT selection listener that passes every selection on its widget to the owner's runAction,
 * keeping no state besides that owner.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

  final DialogPanelOwner owner;

  ActionSelectionListener(DialogPanelOwner owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.runAction();
  }
}
