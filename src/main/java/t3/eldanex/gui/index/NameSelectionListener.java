/*
 * On selection, rebuilds the tab's index tree and passes the selected index's name so that row can
 * be selected again. When nothing is selected it passes an empty string instead of null.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NameSelectionListener extends SelectionAdapter {

    final IndexManagerTab controller;

    NameSelectionListener(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(
        final SelectionEvent event
    ) {
        final String oldIndexName = null != controller.selectedIndex ? controller.selectedIndex.getName() : "";
        controller.refreshTree(oldIndexName);
    }
}
