/*
 * Turns every selection on the widget it is attached to into an EXAMPLE_UPDATE on the owner
 * editor's event handler, with a null value.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;

class ExampleUpdateListener extends SelectionAdapter {

  final MaskingEditorBase owner;

  ExampleUpdateListener(MaskingEditorBase owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null);
  }
}
