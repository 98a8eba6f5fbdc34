package app.utils.docsview;

import java.util.List;

import app.utils.uuid.async.AbstractTask;
import t3.utils.ResultHandler;

/**
 * Hands the outcome of a counted query to its handler on the UI thread: a one-item list with the
 * number of matching documents, the request's handle, and the error (null on success).
 */
class ResultAdapter extends AbstractTask {

    final DocsViewControllerMongo host;
    final ResultHandler handler;
    final TaskHandle handle;
    final long[] count;

    ResultAdapter(DocsViewControllerMongo host, ResultHandler handler, TaskHandle handle, long[] count) {
        this.host = host;
        this.handler = handler;
        this.handle = handle;
        this.count = count;
    }

    @Override
    public void run() {
        handler.accept(List.of(count[0]), handle, getError());
    }
}
