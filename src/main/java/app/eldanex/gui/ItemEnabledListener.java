package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connections.ConnectionItem;

/**
 * Tells the owner whether the clicked item has a parent; top-level items pass false.
 */
class ItemEnabledListener extends SelectionAdapter {

    final ConnectionItem item;
    final DatabaseMenuOwner owner;

    ItemEnabledListener(DatabaseMenuOwner menuOwner, ConnectionItem connectionItem) {
        this.owner = menuOwner;
        this.item = connectionItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onItemSelected(item.getParent() != null);
    }
}
