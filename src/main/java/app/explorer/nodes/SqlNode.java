/*
 * Folder node for SQL connections held in SqlConnectionManager's repository. It accepts only
 * ConnectionFolderItem children and dispatches to visitTasks. Its label is "My SQL connections
 * (n)" at the root and "Shared SQL connections (n)" elsewhere.
 */
package app.explorer.nodes;

import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.icons.IconKey;

public class SqlNode extends SharedItem implements Visitable {

    public SqlNode(ConnectionFolder node) {
        super(node, SqlConnectionManager.getRepository());
    }

    @Override
    public String getName() {
        var prefix = isRoot() ? "My" : "Shared";
        return prefix + " SQL connections (" + countChildren() + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderSqlConnections;
    }

    @Override
    public boolean acceptsChild(TreeNode2 child) {
        return child instanceof ConnectionFolderItem;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitTasks(this);
    }
}
