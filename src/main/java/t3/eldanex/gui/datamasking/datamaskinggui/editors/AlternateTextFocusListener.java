package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Checks if field is blank and sets it to default.
 */
class AlternateTextFocusListener extends FocusAdapter
{
    final TextPanel panel;


    /**
     * Create the class.
     *
     * @param panel {@link TextPanel}.
     */
    AlternateTextFocusListener(final TextPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusLost(final FocusEvent e)
    {
        // Same rule as the default text field: whitespace-only counts as blank and is replaced by
        // the alternate default on focus loss.
        if (StringUtils.isBlank(panel.alternateTextField.getText()))
            panel.alternateTextField.setText(MaskingDefaults.defaultAlternateText);
    }
}
