package app.utils.docsview;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.uuid.async.AbstractTask;

/**
 * Appends the pushed element to the shown array once the server took it.
 */
class AddElementCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final ArrayField array;
    final DocumentField2 added;

    AddElementCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, ArrayField array, DocumentField2 added) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.array = array;
        this.added = added;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        // $push appends, so the new element takes the next index.
        added.setName(String.valueOf(array.childCount()));
        array.addElement(added);
        callbacks.refreshView();
    }
}
