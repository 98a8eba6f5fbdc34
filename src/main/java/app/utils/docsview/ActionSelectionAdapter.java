/*
 * Calls the editor's performAction on every widget selection and ignores the event's details, so
 * any selectable control can trigger the editor's action.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter
{
    /**
     * Every selection goes to this editor.
     */
    final DocumentsEditor controller;

    ActionSelectionAdapter(DocumentsEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.performAction();
    }
}
