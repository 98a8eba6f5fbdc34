/*
 * Clears the editor's selection each time the watched control gains focus; focus loss keeps
 * FocusAdapter's default handler, which does nothing.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedAdapter extends FocusAdapter
{
    final DocumentsEditor controller;

    FocusGainedAdapter(DocumentsEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        // This happens on every focus gain, including a return to the same control.
        controller.resetSelection();
    }
}
