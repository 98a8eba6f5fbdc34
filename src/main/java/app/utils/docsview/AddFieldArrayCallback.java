package app.utils.docsview;


import app.utils.uuid.async.AbstractTask;

/**
 * Shows the outcome of adding a field to many documents on the UI thread.
 */
class AddFieldArrayCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final String path;

    AddFieldArrayCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, String path) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.path = path;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        callbacks.showMessage(errTitle, "Added '" + path + "' to " + progress + " document(s).");
        callbacks.reloadDocuments();
    }
}
