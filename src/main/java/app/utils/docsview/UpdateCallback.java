package app.utils.docsview;

import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.async.AbstractTask;

/**
 * Ends the edit of one field value on the UI thread; a failed write puts the old value back.
 */
class UpdateCallback extends AbstractTask {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final DocumentField2 field;
    final Object oldValue;

    UpdateCallback(DocsViewControllerMongo host, UiCallbacks callbacks, DocumentField2 field, Object oldValue) {
        this.host = host;
        this.callbacks = callbacks;
        this.field = field;
        this.oldValue = oldValue;
    }

    @Override
    public void run() {
        if (hasError()) {
            // The field showed the new value while the write ran; it gets the old one back.
            field.setValue(oldValue);
            field.setType(DocumentConverter.fieldTypeOf(oldValue));
            callbacks.reportValueError(field, oldValue, asException(getError()));
        }
        callbacks.endEdit(field, getError());
    }

    private static Exception asException(Throwable t) {
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }
}
