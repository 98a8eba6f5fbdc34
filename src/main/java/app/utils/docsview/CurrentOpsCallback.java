package app.utils.docsview;

import org.pmw.tinylog.Logger;

import app.utils.uuid.async.AbstractTask;
import t3.utils.CurrentOpsResult;

/**
 * Shows the current operations on the UI thread (or the error, with the hint about the privileges
 * reading them needs), then runs the follow-up the caller gave.
 */
class CurrentOpsCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final TaskHandle handle;
    final String[] dbName;
    final boolean allOperations;
    final CurrentOpsResult result;
    final Runnable then;

    CurrentOpsCallback(DocsViewControllerMongo host, UiCallbacks callbacks, TaskHandle handle, String[] dbName,
            boolean allOperations, CurrentOpsResult result, Runnable then) {
        this.host = host;
        this.callbacks = callbacks;
        this.handle = handle;
        this.dbName = dbName;
        this.allOperations = allOperations;
        this.result = result;
        this.then = then;
    }

    @Override
    public void run() {
        if (callbacks.isDisposed() || !callbacks.isCurrentRequest(handle))
            return;
        if (hasError()) {
            callbacks.showError("Current Operations", new Exception(host.systemOpsErrorMessage(getErrorMessage()), getError()));
        } else {
            Logger.debug("{0} current operation(s) on {1} (all operations: {2})", progress, dbName[0], allOperations);
            callbacks.showResult(result, true);
        }
        if (then != null)
            then.run();
    }
}
