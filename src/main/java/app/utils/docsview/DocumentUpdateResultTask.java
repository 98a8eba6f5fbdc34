/*
 * Reports the outcome of a bulk document update. On error it passes the failure callback a message
 * with the progress count of updated documents, together with the error; otherwise it passes the
 * success callback a count message.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import app.utils.uuid.async.AbstractTask;

class DocumentUpdateResultTask extends AbstractTask {

    final BiConsumer failureCallback;
    final Function successCallback;
    final DocsViewControllerMongo host;


    DocumentUpdateResultTask(DocsViewControllerMongo host, final BiConsumer callback, final Function successCallback) {
        this.host = host;
        this.failureCallback = callback;
        this.successCallback = successCallback;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            this.failureCallback.accept("Failed to update (all) documents: " + progress + " documents were updated.", this.getError());
        } else {
            // The success callback's return value is ignored.
            this.successCallback.apply(progress + " documents updated.");
        }
    }
}
