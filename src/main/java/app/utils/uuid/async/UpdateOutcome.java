/*
 * Result of runAsync: either an error, or an update result with its source task. Each constructor
 * leaves the other fields null, and hasError checks only the error.
 */
package app.utils.uuid.async;

import com.mongodb.client.result.UpdateResult;

public class UpdateOutcome {

    private Throwable error;
    private UpdateResult updateResult;
    private AsyncTask source;

    public UpdateOutcome(Throwable error) {
        this.error  = error;
    }

    public UpdateOutcome(UpdateResult updateResult, AsyncTask source) {
        this.updateResult  = updateResult;
        this.source  = source;
    }

    public Throwable getError() {
        return error;
    }

    public UpdateResult getUpdateResult() {
        return updateResult;
    }

    public AsyncTask getSource() {
        return source;
    }

    public boolean hasError() {
        return error != null;
    }
}
