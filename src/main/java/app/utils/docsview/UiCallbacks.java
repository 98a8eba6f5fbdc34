package app.utils.docsview;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;

/**
 * What the documents controller asks of the view it works for: show messages and errors, mark a
 * field while its write is in flight, and take back the outcome. Every call is made on the UI
 * thread.
 */
public interface UiCallbacks extends DocumentViewer {

    /** A background operation for this view started; the view can offer to cancel it. */
    void onStarted(TaskHandle handle);

    /** The field shows its new value while the write runs. */
    void beginEdit(DocumentField2 field);

    /**
     * The write of a field ended; on error the field has got its old value back and the view
     * shows it again.
     */
    void endEdit(DocumentField2 field, Throwable error);

    /** The document was read again from the server; the view puts the new copy in its place. */
    void replaceDocument(DocumentField oldDocument, DocumentField newDocument);

    /** The documents of the view changed on the server (a multi-document edit); read them again. */
    void reloadDocuments();

    /** Shows a single reply document (a command's output) under the title. */
    void showDocument(String title, DocumentField document);

    void showMessage(String title, String message);

    void reportError(String title, String message, Exception error);

    void reportValueError(DocumentField2 field, Object oldValue, Exception error);
}
