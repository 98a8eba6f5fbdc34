package app.utils.docsview;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.CurrentOpsQuery;
import t3.utils.reader.TaskSink;

/**
 * Takes the fresh copy of one document read by its _id and puts it in the view in place of the
 * old one; a document that no longer exists is reported.
 */
class ResultCallback implements TaskSink {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final TaskHandle handle;
    final Object docId;
    final DocumentField document;

    ResultCallback(DocsViewControllerMongo host, UiCallbacks callbacks, TaskHandle handle, Object docId,
            DocumentField document) {
        this.host = host;
        this.callbacks = callbacks;
        this.handle = handle;
        this.docId = docId;
        this.document = document;
    }

    @Override
    public void onSuccess(CurrentOpsQuery progress) {
        List documents = progress.getOutput().getDocuments();
        callbacks.asyncExecOnUiThread(() -> {
            if (callbacks.isDisposed())
                return;
            if (documents.isEmpty()) {
                callbacks.showError("Failed to retrieve document",
                        new Exception("The document with _id " + docId + " no longer exists."));
                return;
            }
            callbacks.replaceDocument(document, (DocumentField) documents.get(0));
        });
    }

    @Override
    public void onInterrupted(CurrentOpsQuery progress) {
        Logger.debug("refresh of document {0} interrupted", docId);
    }

    @Override
    public void onError(CurrentOpsQuery progress, Throwable exception) {
        callbacks.asyncExecOnUiThread(() -> {
            if (!callbacks.isDisposed())
                callbacks.showError("Failed to retrieve document", exception);
        });
    }
}
