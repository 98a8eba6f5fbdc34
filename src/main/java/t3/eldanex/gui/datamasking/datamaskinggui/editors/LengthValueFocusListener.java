package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/** 
 * Checks the input of the random percentage maximum field
 * for empty values and resets them to their default value.
 */
class LengthValueFocusListener extends FocusAdapter
{
    final AddPercentageEditor panel;

    LengthValueFocusListener(final AddPercentageEditor panel)
    {
        this.panel = panel;    
    }

    @Override
    public void focusLost(final FocusEvent e)
    {
        // Refills a blank or whitespace-only random percentage maximum with
        // defaultAddRandomPercentage2 on focus loss. Non-numeric text is left as it is.
        if (StringUtils.isBlank(panel.randomPercentageMaxText.getText()))
            panel.randomPercentageMaxText.setText(Integer.toString(MaskingDefaults.defaultAddRandomPercentage2));
    }
}
