package t3.utils.tree.groups;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The stored functions of a database (system.js), one node per function.
 */
public class FunctionGroupNode extends FolderNode {

    public FunctionGroupNode(DatabaseNode database) {
        super("Functions", database);
    }
}
