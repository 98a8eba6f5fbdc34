/*
 * A delete task's count is whatever insertActions returns for the batch's documents written to the
 * collection's action table, and the worker adds that count to its action total.
 */
package capture.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;

/**
 * Batch of deletion actions that the worker hands to the store's insertActions.
 */
public class DeleteTask extends Task {

    public DeleteTask(
            String collectionName,
            EncryptedStore storage,
            List documents,
            CompletableFuture future) {
        super(collectionName, storage, documents, future);
    }

    @Override
    public int execute() throws StoreException {
        return storage.insertActions(collectionName, documents);
    }

}
