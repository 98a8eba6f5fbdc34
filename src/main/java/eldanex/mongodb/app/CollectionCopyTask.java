package eldanex.mongodb.app;

import java.util.List;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import app.utils.uuid.async.AsyncTask;
import app.utils.connman.Connection2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * For each source in order: drops the collection, drops its history in the encrypted store, then
 * appends it to copied. A missing database, connection node or connection throws before that
 * source is dropped. Earlier sources stay dropped and stay in copied. A StoreException comes after
 * the drop and is rethrown unchecked.
 */
class CollectionCopyTask extends AsyncTask {

    final ConnectionController controller;
    final List sources, copied;

    CollectionCopyTask(ConnectionController controller, List sources, List copied) {
        this.controller = controller;
        this.sources = sources;
        this.copied = copied;
    }

    @Override
    public void execute() {
        for (ChangeEvent source : (List<ChangeEvent>) sources) {
            DatabaseNode sourceDb = source.getDatabaseNode();
            if (sourceDb == null) {
                throw new IllegalStateException("Couldn't determine database for '" + source.getName() + "'");
            }
            ConnectionNode connectionNode = sourceDb.getConnectionNode();
            if (connectionNode == null) {
                throw new IllegalStateException("No connection found for '" + source.getName() + "'");
            }

            Connection2 connection = connectionNode.getConnection();
            if (connection == null) {
                throw new IllegalStateException("No connection available for '" + source.getName() + "'");
            }

            connection.getDatabase(sourceDb.getName()).getCollection(source.getName()).drop();

            try {
                final DatabaseKeyBuilder builder = new DatabaseKeyBuilder(sourceDb.getConnection(), sourceDb.getName());
                final EncryptedStore cache = new EncryptedStore(builder);
                cache.dropCollection(source.getName());
            } catch (StoreException ex) {
            throw new RuntimeException(ex);
            }
            copied.add(source);
        }
    }
}
