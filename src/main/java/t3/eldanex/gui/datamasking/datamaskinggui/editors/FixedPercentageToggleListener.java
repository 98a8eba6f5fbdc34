/*
 * Copies the fixed-percentage checkbox state of the owning SubtractNumericValueEditor into its
 * useSubtractFixedPercentage flag on each selection. It changes no layout and raises no events.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FixedPercentageToggleListener extends SelectionAdapter {

  final SubtractNumericValueEditor owner;

  FixedPercentageToggleListener(SubtractNumericValueEditor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.useSubtractFixedPercentage = owner.useFixedPercentageCheckbox.getSelection();
  }
}
