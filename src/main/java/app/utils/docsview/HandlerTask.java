package app.utils.docsview;

import java.util.function.BiConsumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.processing.ProcessedItem;

/**
 * Gives the explain result (or the error, with a null result) to the handler on the UI thread.
 */
class HandlerTask extends AbstractTask {

    final DocsViewControllerMongo host;
    final BiConsumer handler;
    final ProcessedItem[] result;

    HandlerTask(DocsViewControllerMongo host, BiConsumer handler, ProcessedItem[] result) {
        this.host = host;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        handler.accept(hasError() ? null : result[0], getError());
    }
}
