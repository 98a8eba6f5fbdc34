/*
 * Result of runAsyncDelete: either an error, or a delete result with the task that produced it.
 * Each constructor fills one side and leaves the other null, and hasError looks only at the error.
 */
package app.utils.uuid.async;

import com.mongodb.client.result.DeleteResult;

public class DeleteOutcome {

    private Throwable error;
    private DeleteResult deleteResult;
    private AsyncTask source;

    public DeleteOutcome(Throwable error) {
        this.error  = error;
    }

    public DeleteOutcome(DeleteResult deleteResult, AsyncTask source) {
        this.deleteResult  = deleteResult;
        this.source  = source;
    }

    public Throwable getError() {
        return error;
    }

    public DeleteResult getDeleteResult() {
        return deleteResult;
    }

    public AsyncTask getSource() {return source;}

    public boolean hasError() {
        return error != null;
    }
}
