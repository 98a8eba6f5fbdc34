package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/** 
 * Checks the input of the fixed percentage field
 * for empty values and resets them to their default value.
 */
class IntValueFocusListener extends FocusAdapter
{
    final SubtractNumericValueEditor panel;

    IntValueFocusListener(final SubtractNumericValueEditor panel)
    {
        this.panel = panel;    
    }

    @Override
    public void focusLost(final FocusEvent e)
    {
        // A blank or whitespace-only fixed percentage is replaced by its default when focus
        // leaves, so the field is never empty after focus loss.
        if (StringUtils.isBlank(panel.fixedPercentageText.getText()))
            panel.fixedPercentageText.setText(Integer.toString(MaskingDefaults.defaultSubtractFixedPercentage));
    }
}
