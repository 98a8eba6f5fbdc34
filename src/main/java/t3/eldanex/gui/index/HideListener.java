package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Hide index check button: hides or unhides the selected index.
 */
class HideListener extends SelectionAdapter {

    final IndexManagerTab controller;

    HideListener(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        controller.onToggleHidden(controller.selectedIndex);
    }
}
