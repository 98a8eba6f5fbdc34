package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;

/**
 * Update listener for the time picker of the
 * fixed date method.
 */
class DateTimeUpdateListener extends SelectionAdapter
{
    final FixedDateSubstitutionPanel panel;

    /**
     * Create a selection listener.
     *
     * @param panel The update panel.
     */
    DateTimeUpdateListener(final FixedDateSubstitutionPanel panel)
    {
        this.panel = panel;
    }


    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Only the kind of update is signalled. The picker values are read again in
        // applyToConfiguration, so no payload is sent.
        panel.eventHandler.handleEvent(DialogUpdateKind.METHOD_UPDATE,
                null);
    }
}
