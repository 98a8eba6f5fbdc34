package app.utils.docsview;

import java.util.List;
import java.util.function.BiConsumer;

import t3.utils.CurrentOpsQuery;
import t3.utils.reader.TaskSink;

/**
 * Gives the document read by its _id to the caller's consumer on the UI thread: (document, null),
 * (null, null) when there is no such document or the read was stopped, (null, error) on failure.
 */
class DocumentByIdCallback implements TaskSink {

    final DocsViewControllerMongo host;
    final UiCallbacks callbacks;
    final TaskHandle handle;
    final BiConsumer consumer;

    DocumentByIdCallback(DocsViewControllerMongo host, UiCallbacks callbacks, TaskHandle handle, BiConsumer consumer) {
        this.host = host;
        this.callbacks = callbacks;
        this.handle = handle;
        this.consumer = consumer;
    }

    @Override
    public void onSuccess(CurrentOpsQuery progress) {
        List documents = progress.getOutput().getDocuments();
        callbacks.asyncExecOnUiThread(() -> consumer.accept(documents.isEmpty() ? null : documents.get(0), null));
    }

    @Override
    public void onInterrupted(CurrentOpsQuery progress) {
        callbacks.asyncExecOnUiThread(() -> consumer.accept(null, null));
    }

    @Override
    public void onError(CurrentOpsQuery progress, Throwable exception) {
        callbacks.asyncExecOnUiThread(() -> consumer.accept(null, exception));
    }
}
