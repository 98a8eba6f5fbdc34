/*
 * On focus loss, refills a blank randomPercentage1Text of the owning SubtractNumericValueEditor
 * with defaultSubtractRandomPercentage1. Non-blank text, even if unparsable, is left unchanged.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class MinFieldResetListener extends FocusAdapter {

  final SubtractNumericValueEditor owner;

  MinFieldResetListener(SubtractNumericValueEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    // Whitespace-only text also counts as blank for StringUtils.isBlank.
    if (StringUtils.isBlank(owner.randomPercentage1Text.getText())) {
      owner.randomPercentage1Text.setText(Integer
          .toString(MaskingDefaults.defaultSubtractRandomPercentage1));
    }
  }
}
