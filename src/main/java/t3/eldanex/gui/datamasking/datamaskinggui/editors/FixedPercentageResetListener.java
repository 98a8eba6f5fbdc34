package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Refills a blank fixed percentage of the add-percentage panel with its default when the field
 * loses focus.
 */
class FixedPercentageResetListener extends FocusAdapter {

    final AddPercentageEditor panel;

    FixedPercentageResetListener(AddPercentageEditor panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(panel.fixedPercentageText.getText()))
            panel.fixedPercentageText.setText(Integer.toString(MaskingDefaults.defaultAddFixedPercentage));
    }
}
