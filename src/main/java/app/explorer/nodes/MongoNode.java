/*
 * Folder node for connections held in ConnectionManager's repository. It accepts only
 * ConnectionItem children and dispatches to visitGroup. Its label is "My connections (n)" at the
 * root and "Shared connections (n)" elsewhere, with n the cached non-folder count.
 */
package app.explorer.nodes;

import app.utils.connman.ConnectionManager;
import t3.utils.gui.icons.IconKey;

public class MongoNode extends SharedItem implements Visitable {

    public MongoNode(ConnectionFolder node) {
        super(node, ConnectionManager.getRepository());
    }

    @Override
    public String getName() {
        var prefix = isRoot() ? "My" : "Shared";
        return prefix + " connections (" + countChildren() + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderConnections;
    }

    @Override
    public boolean acceptsChild(TreeNode2 child) {
        return child instanceof ConnectionItem;
    }


    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitGroup(this);
    }
}
