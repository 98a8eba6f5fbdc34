/*
 * Refreshes the resources pane when its refresh button is pressed. The selected folder node, if
 * any, is refreshed first, and then the tree's own view.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.nodes.ConnectionNode;

class RefreshSelectionListener extends SelectionAdapter {

    final MyResourcesPane owner;

    RefreshSelectionListener(MyResourcesPane owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Does nothing while the pane has no resource tree.
        if( owner.resourceTree != null ) {
            ConnectionNode sl = owner.resourceTree.getSelectedFolder();
            if (sl != null) sl.refresh();
            owner.resourceTree.refresh();
        }
    }
}
