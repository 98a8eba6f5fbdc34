package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.folder.CollectionWrapperNode;

/**
 * The views of a database.
 */
public class ViewsFolder extends CollectionWrapperNode {

    public ViewsFolder(DatabaseNode database) {
        super("Views", database);
    }
}
