package app.eldanex.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.tree.ConnectionNode2;

/**
 * Asks for the alias of a tree node, starting from its current alias. A blank alias is refused:
 * Remove Alias is the way to take one away.
 */
class AliasDialog extends InputDialog {
    final DatabaseMenuOwner owner;
    final ConnectionNode2 node;

    AliasDialog(DatabaseMenuOwner owner, Shell parent, String title, String message, ConnectionNode2 node) {
        super(parent, title, message, node.getAlias() == null ? "" : node.getAlias(),
                text -> text.trim().isEmpty() ? "Please enter an alias" : null);
        this.owner = owner;
        this.node = node;
    }
}
