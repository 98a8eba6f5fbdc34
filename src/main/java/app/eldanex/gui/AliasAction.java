package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.tree.ConnectionNode2;

/**
 * Add Alias / Edit Alias entry: edits the alias of the node, as an update when it already has
 * one.
 */
class AliasAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;
    final ConnectionNode2 node;

    AliasAction(DatabaseMenuOwner owner, ConnectionNode2 node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editAlias(node.getAlias() != null);
    }
}
