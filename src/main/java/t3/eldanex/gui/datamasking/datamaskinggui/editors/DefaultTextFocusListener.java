package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Checks if field is blank and sets it to default.
 */
class DefaultTextFocusListener extends FocusAdapter
{
    final TextPanel panel;

    /**
     * Create the class.
     *
     * @param panel {@link TextPanel}.
     */
    DefaultTextFocusListener(final TextPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusLost(final FocusEvent e)
    {
        // Only blank or whitespace-only text is replaced. Any other content, however short, is
        // kept as typed when the field loses focus.
        if (StringUtils.isBlank(panel.defaultTextField.getText()))
            panel.defaultTextField.setText(MaskingDefaults.defaultText);

    }
}
