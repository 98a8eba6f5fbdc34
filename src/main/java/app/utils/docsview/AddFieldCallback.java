package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.uuid.async.AbstractTask;

/**
 * Adds the new field to the shown document once the server took it.
 */
class AddFieldCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final FieldList parent;
    final DocumentField2 added;

    AddFieldCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, FieldList parent, DocumentField2 added) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.parent = parent;
        this.added = added;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        parent.append(added);
        callbacks.endEdit(added, null);
    }
}
