/*
 * Keeps panel.randomnessFactor in step with the randomness text on every edit, so the field always
 * holds a number.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * A modify listener which sets the randomness
 * factor.
 */
class RandomnessFactorModifyListener implements ModifyListener
{
    final RandomnessPanel panel;

    RandomnessFactorModifyListener(RandomnessPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void modifyText(ModifyEvent e)
    {
        updateRandomnessFactor();
    }


    private void updateRandomnessFactor()
    {
        String textFactor = panel.randomnessText.getText();
        try
        {
            // Blank text gives 100 without parsing, and "42" gives 42; text that parseInt rejects,
            // such as "abc" or a value beyond int range, falls to the catch and also gives 100.
            panel.randomnessFactor = StringUtils.isBlank(textFactor) ? 100 : Integer.parseInt(textFactor);
        }
        catch (NumberFormatException e)
        {
            panel.randomnessFactor = 100;
            panel.randomnessText.setSelection(panel.randomnessFactor);
        }
    }
}
