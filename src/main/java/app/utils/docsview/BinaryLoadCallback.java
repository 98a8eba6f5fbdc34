package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Ends the load of a binary value from a file; the task reported a failure to its own consumer.
 */
class BinaryLoadCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final DocumentField2 field;

    BinaryLoadCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, DocumentField2 field) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.field = field;
    }

    @Override
    public void run() {
        callbacks.endEdit(field, getError());
        if (!hasError())
            callbacks.reloadDocuments();
    }
}
