package app.utils.docsview;


import app.utils.uuid.async.AbstractTask;

/**
 * Shows the outcome of a type conversion run over many documents on the UI thread.
 */
class EditListener extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final String path;

    EditListener(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, String path) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.path = path;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
        } else {
            callbacks.showMessage(errTitle, "Converted '" + path + "' in " + progress + " document(s).");
        }
        callbacks.reloadDocuments();
    }
}
