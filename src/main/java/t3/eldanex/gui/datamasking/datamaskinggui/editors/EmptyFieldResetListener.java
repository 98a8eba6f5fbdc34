/*
 * On focus loss, refills a blank randomPercentage2Text of the owning SubtractNumericValueEditor
 * with defaultSubtractRandomPercentage2. Non-blank text, even if unparsable, is left unchanged.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class EmptyFieldResetListener extends FocusAdapter {

  final SubtractNumericValueEditor owner;

  EmptyFieldResetListener(SubtractNumericValueEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    // StringUtils.isBlank treats whitespace-only text as blank too.
    if (StringUtils.isBlank(owner.randomPercentage2Text.getText())) {
      owner.randomPercentage2Text.setText(
          Integer.toString(MaskingDefaults.defaultSubtractRandomPercentage2));
    }
  }
}
