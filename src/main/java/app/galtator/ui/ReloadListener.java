/*
 * Calls the tab's onRemoveSelected on each selection, holding the tab directly instead of through
 * a menu listener.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

    final GaltaTorTab tab;

    ReloadListener(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        this.tab.onRemoveSelected();
    }
}
