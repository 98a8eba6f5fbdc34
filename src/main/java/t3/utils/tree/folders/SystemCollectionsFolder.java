package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The collections the server keeps for itself (system.*).
 */
public class SystemCollectionsFolder extends FolderNode {

    public SystemCollectionsFolder(DatabaseNode database) {
        super("System", database);
    }
}
