package t3.utils.transfer.importexport.sink;

import java.util.function.Consumer;

import app.utils.document.DocumentField;
import app.utils.document.DocumentRecord;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * Passes every document on to the sink and then to the callback, so an incremental export can
 * note the last value written. A document the sink rejects does not reach the callback.
 */
public class CallbackSink implements ImportSinkSource {

    private final ImportSinkSource sink;
    private final Consumer<DocumentRecord> callback;

    public CallbackSink(ImportSinkSource sink, Consumer<DocumentRecord> callback) {
        this.sink = sink;
        this.callback = callback;
    }

    @Override
    public void start() {
        sink.start();
    }

    @Override
    public void accept(DocumentField document, ImportContext context) {
        sink.accept(document, context);
        callback.accept(document);
    }

    @Override
    public void finish(ImportContext context) {
        sink.finish(context);
    }

    @Override
    public void close() {
        sink.close();
    }
}
