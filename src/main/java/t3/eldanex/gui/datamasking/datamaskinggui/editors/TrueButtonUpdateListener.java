package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;

/**
 * Update listener for the substitute entire boolean value
 * method.
 */
class TrueButtonUpdateListener extends SelectionAdapter
{
    final BooleanSubstitutionPanel panel;


    /**
     * Create a selection listener.
     *
     * @param panel The update panel.
     */
    TrueButtonUpdateListener(BooleanSubstitutionPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Only the update kind is passed. The panel's state is read when the configuration is
        // applied, so the payload stays null.
        panel.eventHandler.handleEvent(DialogUpdateKind.METHOD_UPDATE,
                null);
    }
}
