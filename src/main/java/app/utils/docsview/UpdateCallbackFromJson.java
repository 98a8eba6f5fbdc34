package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import app.utils.uuid.async.AbstractTask;

/**
 * Reports the outcome of an update typed as JSON on the UI thread: the handler gets what the
 * converter makes of the number of changed documents (for example the page to show next), or null
 * and the error.
 */
class UpdateCallbackFromJson extends AbstractTask {

    final DocsViewControllerMongo host;
    final BiConsumer handler;
    final Function converter;

    UpdateCallbackFromJson(DocsViewControllerMongo host, BiConsumer handler, Function converter) {
        this.host = host;
        this.handler = handler;
        this.converter = converter;
    }

    @Override
    public void run() {
        if (hasError())
            handler.accept(null, getError());
        else
            handler.accept(converter == null ? progress : converter.apply(progress), null);
    }
}
