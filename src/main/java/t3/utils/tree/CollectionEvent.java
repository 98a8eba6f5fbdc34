package t3.utils.tree;

import app.utils.connman.Connection3;

/**
 * An entry of a collection (an index) that was added, changed or removed on the server; the
 * window updates the collection's node and any open index manager with it.
 */
public interface CollectionEvent {

    /** The folder of the collection the entry is listed in. */
    IndexesFolder getGroup();

    Connection3 getConnection();

    String getDatabaseName();

    String getCollectionName();
}
