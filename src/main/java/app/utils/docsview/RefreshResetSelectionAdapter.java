/*
 * On each widget selection, clears the editor's selection and then refreshes the editor, in that
 * order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshResetSelectionAdapter extends SelectionAdapter
{
    final DocumentsEditor controller;

    RefreshResetSelectionAdapter(DocumentsEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The reset runs before the refresh call.
        controller.resetSelection();
        controller.refresh();
    }
}
