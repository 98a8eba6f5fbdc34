package app.utils.docsview;

import app.utils.uuid.async.AbstractTask;

/**
 * Shows the error of a status command; a reply is shown by the task itself.
 */
class StatusCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;

    StatusCallback(DocsViewControllerMongo host, UiCallbacks callbacks) {
        this.host = host;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        if (hasError())
            callbacks.showError("Status", getError());
    }
}
