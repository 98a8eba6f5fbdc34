/*
 * Handles selecting the custom radio button by enabling the owning selector's path text field and
 * file picker button.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableToolListener extends SelectionAdapter {
    final ToolSelector owner;

    EnableToolListener(ToolSelector owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomEnabled(true);
    }
}
