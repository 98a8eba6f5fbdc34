package capture.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;

/**
 * Batch of update actions that the worker hands to the store's replaceActions.
 */
public class UpdateTask extends Task {
    public UpdateTask(String collectionName, EncryptedStore storage, List documents, CompletableFuture future) {
        super(collectionName, storage, documents, future);
    }

    @Override
    public int execute() throws StoreException {
        return storage.replaceActions(collectionName, documents);
    }
}
