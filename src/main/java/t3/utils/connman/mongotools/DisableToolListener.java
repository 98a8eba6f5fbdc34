/*
 * Handles selecting the bundled radio button by disabling the owning selector's custom path text
 * and file picker.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableToolListener extends SelectionAdapter {
    final ToolSelector owner;

    DisableToolListener(ToolSelector owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomEnabled(false);
    }
}
