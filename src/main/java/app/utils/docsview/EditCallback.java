package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Shows the outcome of an "Edit Value" on the UI thread and reads the changed documents again.
 */
class EditCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final boolean useQuery;
    final String path;
    final DocumentField2 field;

    EditCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, boolean useQuery, String path, DocumentField2 field) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.useQuery = useQuery;
        this.path = path;
        this.field = field;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            callbacks.endEdit(field, getError());
            return;
        }
        if (useQuery)
            callbacks.showMessage(errTitle, "Updated '" + path + "' in " + progress + " document(s).");
        callbacks.endEdit(field, null);
        callbacks.reloadDocuments();
    }
}
