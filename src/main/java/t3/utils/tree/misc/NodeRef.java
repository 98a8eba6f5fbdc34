package t3.utils.tree.misc;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.ContainerNode;

/**
 * A database folder (collections, views, buckets, users, roles and the like) as the tree's
 * actions see it; activating it only expands it.
 */
public abstract class NodeRef extends ContainerNode {

    protected NodeRef(String name, DatabaseNode database) {
        super(name, database);
    }
}
