package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Ends the rename of a field inside an array element on the UI thread.
 */
class RenameElementCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final DocumentField2 field;

    RenameElementCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, DocumentField2 field) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.field = field;
    }

    @Override
    public void run() {
        callbacks.endEdit(field, getError());
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            // The element was rewritten from the stored document, so the view reads it again to
            // show what the server holds.
            callbacks.reloadDocuments();
        }
    }
}
