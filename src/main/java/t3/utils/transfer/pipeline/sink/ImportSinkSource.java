package t3.utils.transfer.pipeline.sink;

import app.utils.document.DocumentField;

/**
 * The receiving end of a transfer pipeline: a collection, a file writer, or a processor (such as
 * masking) placed in front of another sink. An import task calls start once, accept for every
 * document read, finish after the last one and close in every case, also after a failure.
 */
public interface ImportSinkSource {

    void start();

    void accept(DocumentField document, ImportContext context);

    void finish(ImportContext context);

    void close();
}
