package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The views of a database.
 */
public class ViewsFolder extends FolderNode {

    public ViewsFolder(DatabaseNode database) {
        super("Views", database);
    }
}
