package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Ends a field rename on the UI thread; a failed rename gives the field its old name back.
 */
class RenameCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final DocumentField2 field;
    final String oldName;

    RenameCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, DocumentField2 field, String oldName) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.field = field;
        this.oldName = oldName;
    }

    @Override
    public void run() {
        if (hasError()) {
            field.setName(oldName);
            callbacks.showError(errTitle, getError());
        } else if (progress == 0) {
            callbacks.showMessage(errTitle, "The document was not changed; it may have been removed or changed by someone else.");
        }
        callbacks.endEdit(field, getError());
    }
}
