package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/** 
 * Checks the input of the number of characters field
 * for empty values and resets them to their default value.
 */
class CharCountFocusListener extends FocusAdapter
{
    final ShowFirstCharsPanel panel;

    CharCountFocusListener(final ShowFirstCharsPanel panel)
    {
        this.panel = panel;    
    }

    @Override
    public void focusLost(final FocusEvent e)
    {
        // Whitespace-only input counts as blank too. Restoring the default with setText also fires
        // the panel's modify listener, which reports a method update.
        if (StringUtils.isBlank(panel.charCountText.getText()))
            panel.charCountText.setText(Integer.toString(MaskingDefaults.defaultCharCount));

    }
}
