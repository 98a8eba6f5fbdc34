package t3.utils.export.csv;

import app.utils.document.DocumentField;

/**
 * Receives the documents a CSV reader makes of the file's records, one call per record, in file
 * order.
 */
public interface ResourceType {

    void accept(DocumentField document) throws InterruptedException;
}
