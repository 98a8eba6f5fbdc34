package app.utils.docsview;

import app.utils.document.ArrayField;
import app.utils.uuid.async.AbstractTask;

/**
 * Shows the outcome of removing a value from an array on the UI thread.
 */
class RemoveValueCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final String value;
    final ArrayField array;

    RemoveValueCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, String value, ArrayField array) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.value = value;
        this.array = array;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        if (progress == 0)
            callbacks.showMessage(errTitle, "No element equal to " + value + " was found in '" + array.describe() + "'.");
        // $pull removes every equal element, so the document is read again.
        callbacks.reloadDocuments();
    }
}
