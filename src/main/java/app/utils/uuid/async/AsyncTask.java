package app.utils.uuid.async;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import app.utils.docsview.AsyncException;

public abstract class AsyncTask implements Runnable {

    protected long progress = 0L;

    private UpdateResult updateResult;
    private DeleteResult deleteResult;

    protected void prepare() throws AsyncException {
    }

    public abstract void execute();

    public long getProgress() {
        return progress;
    }

    /**
     * Returns whatever result execute set; it is null if none was set.
     */
    public UpdateResult runForUpdate() {
        run();
        return updateResult;
    }

    protected void setUpdateResult(UpdateResult updateResult) {
        this.updateResult = updateResult;
    }

    public DeleteResult runForDelete() {
        run();

        return deleteResult;
    }

    protected void setDeleteResult(DeleteResult deleteResult) {
        this.deleteResult = deleteResult;
    }

    /**
     * @return true if the operation for this task provides a result. This is used to tell between expected and unexpected
     * exceptions when running the task in AsyncTasks::runAsyncDelete().
     */
    public boolean hasResult() {
        return deleteResult != null || updateResult != null;
    }

    @Override
    public final void run() {
        // prepare always runs before execute, and subclasses cannot override this order because
        // run is final.
        prepare();
        execute();
    }
}
