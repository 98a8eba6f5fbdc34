/*
 * Forwards a button selection to the tab's onEmptyHistory handler and holds no state besides the
 * tab.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseListener extends SelectionAdapter {

    final GaltaTorTab tab;

    CloseListener(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.tab.onEmptyHistory();
    }
}
