/*
 * On selection, asks the DatabaseMenuOwner to edit a note, passing whether the captured connection
 * node has a parent.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.ConnectionNode2;

class ItemEnabledListener extends SelectionAdapter {

    final ConnectionNode2 item;
    final DatabaseMenuOwner owner;

    ItemEnabledListener(DatabaseMenuOwner menuOwner, ConnectionNode2 connectionItem) {
        this.owner = menuOwner;
        this.item = connectionItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // For example, a node whose parent is null, such as a top-level node, passes false.
        owner.editNote(item.getParent() != null);
    }
}
