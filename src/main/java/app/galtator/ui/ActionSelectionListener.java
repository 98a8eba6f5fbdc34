/*
 * Routes every selection event from the widget it is attached to into onRefresh on the tab given
 * at construction.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

    ActionSelectionListener(GaltaTorTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        controller.onRefresh();
    }

    final GaltaTorTab controller;
}
