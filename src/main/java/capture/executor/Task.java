/*
 * Common base of a queued unit of work: the collection, the store, the document batch and the
 * future the worker completes. Subclasses supply execute, whose returned count the worker adds to
 * its totals.
 */
package capture.executor;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;

public abstract class Task {

    protected final String collectionName;
    protected final EncryptedStore storage;
    protected final List documents;
    protected final CompletableFuture future;

    public Task(String collectionName, EncryptedStore storage, List documents, CompletableFuture future) {
        this.collectionName = collectionName;
        this.storage = storage;
        this.documents = documents;
        this.future = future;
    }

    public abstract int execute() throws StoreException;

}
