/*
 * Selection adapter that calls performAction on the dialog panel it was created for whenever the
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelActionListener extends SelectionAdapter {

    final DialogPanel panel;

    PanelActionListener(final DialogPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.panel.performAction();
    }
}
