/*
 * On each widget selection, clears the panel's selection and then deactivates the panel, in that
 * order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionAdapter extends SelectionAdapter
{
    final ResetPanel panel;

    ResetSelectionAdapter(ResetPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.resetSelection();
        // Deactivation comes after the reset.
        panel.setActive(false);
    }
}
