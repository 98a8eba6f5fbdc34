package app.eldanex.gui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Follows the selection of the connection tree: a new selection closes the statistics popup and
 * brings back the actions that do not depend on a tab; Enter (default selection) runs the default
 * action of the node.
 */
class SelectionHandler implements SelectionListener {
    final DatabaseMenuOwner owner;

    SelectionHandler(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.closeStatsPopup();
        owner.appWindow.enableGlobalActions();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        owner.activateSelected();
    }
}
