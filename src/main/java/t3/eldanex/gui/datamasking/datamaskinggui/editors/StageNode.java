package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Refills a blank lower bound of the add-percentage interval with its default when the field
 * loses focus.
 */
class StageNode extends FocusAdapter {

    final AddPercentageEditor panel;

    StageNode(AddPercentageEditor panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(panel.randomPercentageMinText.getText()))
            panel.randomPercentageMinText.setText(Integer.toString(MaskingDefaults.defaultAddRandomPercentage1));
    }
}
