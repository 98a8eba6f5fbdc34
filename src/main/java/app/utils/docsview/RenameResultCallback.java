package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Shows the outcome of a rename in one or many documents on the UI thread.
 */
class RenameResultCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final boolean useQuery;
    final String newFullPath;
    final DocumentField2 oldField;
    final String newName;

    RenameResultCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, boolean useQuery, String newFullPath, DocumentField2 oldField, String newName) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.useQuery = useQuery;
        this.newFullPath = newFullPath;
        this.oldField = oldField;
        this.newName = newName;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        if (useQuery) {
            callbacks.showMessage(errTitle, "Renamed the field to '" + newFullPath + "' in " + progress + " document(s).");
            callbacks.reloadDocuments();
        } else {
            oldField.setName(newName);
            callbacks.endEdit(oldField, null);
        }
    }
}
