package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Shows the outcome of setting a new value (in one or many documents) on the UI thread.
 */
class AddValueCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final boolean useQuery;
    final String path;
    final DocumentField2 parent;

    AddValueCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, boolean useQuery, String path, DocumentField2 parent) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.useQuery = useQuery;
        this.path = path;
        this.parent = parent;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        if (useQuery)
            callbacks.showMessage(errTitle, "Set '" + path + "' in " + progress + " document(s).");
        // The value may have created objects on its path, so the documents are read again.
        callbacks.reloadDocuments();
    }
}
