package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.uuid.async.AbstractTask;

/**
 * Takes a removed field out of the shown document (or reads the documents again after a removal in many).
 */
class RemoveFieldCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final String errTitle;
    final boolean useQuery;
    final DocumentField2 field;

    RemoveFieldCallback(DocsViewControllerMongo host, UiCallbacks callbacks, String errTitle, boolean useQuery, DocumentField2 field) {
        this.host = host;
        this.callbacks = callbacks;
        this.errTitle = errTitle;
        this.useQuery = useQuery;
        this.field = field;
    }

    @Override
    public void run() {
        if (hasError()) {
            callbacks.showError(errTitle, getError());
            return;
        }
        if (useQuery) {
            callbacks.showMessage(errTitle, "Removed the field from " + progress + " document(s).");
            callbacks.reloadDocuments();
        } else {
            ((FieldList) field.getParent()).removeField(field);
            callbacks.refreshView();
        }
    }
}
