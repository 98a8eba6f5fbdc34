package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;

/**
 * Update listener for the random percentage method.
 */
class ExampleOwnerUpdateListener extends SelectionAdapter
{
    final AddPercentageEditor panel;
    
    /**
     * Create a selection listener.
     * 
     * @param panel The update panel.
     */
    ExampleOwnerUpdateListener(final AddPercentageEditor panel)
    {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Requests an example refresh rather than a method update, so selecting this control
        // refreshes the preview but is not reported as a method change.
        panel.eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, 
                                                        null);
    }
}
