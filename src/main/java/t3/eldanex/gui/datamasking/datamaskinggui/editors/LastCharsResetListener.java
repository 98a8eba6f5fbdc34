package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Refills a blank character count of the last-characters panel with its default when the field
 * loses focus.
 */
class LastCharsResetListener extends FocusAdapter {

    final LastCharsMaskEditor panel;

    LastCharsResetListener(LastCharsMaskEditor panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(panel.charCountText.getText()))
            panel.charCountText.setText(Integer.toString(MaskingDefaults.defaultLastCharsCount));
    }
}
