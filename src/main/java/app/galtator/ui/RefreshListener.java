/*
 * A selection here calls onRemoveSelected on the tab reached through the given
 * HistoryMenuListener, not a refresh.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final HistoryMenuListener parentTab;

    RefreshListener(final HistoryMenuListener parentTab) {

        this.parentTab = parentTab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.parentTab.tab.onRemoveSelected();
    }
}
