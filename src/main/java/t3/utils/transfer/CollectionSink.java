/*
 * Wraps another import sink and drops a named collection when a run ends, before passing each end
 * event on to the wrapped sink. Aborts and both kinds of failure always drop it; a completed run
 * drops it only when keepOnSuccess is false, and messages pass straight through.
 */
package t3.utils.transfer;

import com.mongodb.client.MongoDatabase;

import org.pmw.tinylog.Logger;

import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;

class CollectionSink implements ImportSinkTask {
    /**
     * When true the collection survives a completed run; aborted or failed runs drop it
     * regardless.
     */
    final boolean keepOnSuccess;
    final ImportSinkTask delegate;
    final MongoDatabase database;
    final String collectionName;

    CollectionSink(boolean keepOnSuccess, ImportSinkTask delegate, MongoDatabase database, String collectionName) {
        this.keepOnSuccess = keepOnSuccess;
        this.delegate = delegate;
        this.database = database;
        this.collectionName = collectionName;
    }

    @Override
    public void onCompleted(DocumentValue documentValue) {
        if (!keepOnSuccess) {
            dropCollection();
        }
        delegate.onCompleted(documentValue);
    }

    @Override
    public void onAborted(DocumentValue documentValue) {
        dropCollection();
        delegate.onAborted(documentValue);
    }

    @Override
    public void onFailed(DocumentValue documentValue, Throwable error) {
        dropCollection();
        delegate.onFailed(documentValue, error);
    }

    @Override
    public void onFailed(DocumentValue documentValue, String error) {
        dropCollection();
        delegate.onFailed(documentValue, error);
    }

    @Override
    public void onMessage(String message) {
        delegate.onMessage(message);
    }

    /**
     * Errors from the drop are logged and swallowed, so the wrapped sink is still notified after a
     * failed drop.
     */
    private void dropCollection() {
        try {
            database.getCollection(collectionName).drop();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
