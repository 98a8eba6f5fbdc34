package t3.utils.pylo.documents;

import app.utils.document.DocumentField;
import t3.utils.export.csv.ResourceType;

/**
 * Hands the documents of the CSV reader thread to its cursor's queue, waiting while the queue is
 * full.
 */
class Command implements ResourceType {

    private final CsvDocumentCursor cursor;

    Command(CsvDocumentCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void accept(DocumentField document) throws InterruptedException {
        cursor.queue.put(DocumentValue.of(document));
    }
}
