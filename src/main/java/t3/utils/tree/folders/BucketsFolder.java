package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The GridFS buckets of a database.
 */
public class BucketsFolder extends FolderNode {

    public BucketsFolder(DatabaseNode database) {
        super("GridFS Buckets", database);
    }
}
