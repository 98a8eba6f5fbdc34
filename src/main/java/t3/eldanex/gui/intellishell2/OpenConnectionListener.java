/*
 * Menu handler that opens the selected item of the panel reached through the UnitMenuListener's
 * own owner field.
 */
package t3.eldanex.gui.intellishell2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenConnectionListener extends SelectionAdapter {
    final UnitMenuListener owner;

    OpenConnectionListener(UnitMenuListener unitmenulistener) {
        super();
        owner = unitmenulistener;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        owner.owner.openSelected();
    }
}
