package app.explorer.nodes;

import app.ui.providers.StoredItem;

/**
 * A saved SQL connection, or a folder of them, in My Resources.
 */
public class ConnectionFolderItem extends QueryNode implements Visitable {

    public ConnectionFolderItem(StoredItem item, TreeNode2 parent) {
        super(item, parent);
    }

    public ConnectionFolderItem(String id, TreeNode2 parent) {
        super(id, parent);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitCollection(this);
    }
}
