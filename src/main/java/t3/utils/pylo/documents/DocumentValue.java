package t3.utils.pylo.documents;

import app.utils.document.DocumentField;

/**
 * One entry of the queue between a CSV reader thread and its cursor: a document, or the marker
 * that the reader has ended.
 */
final class DocumentValue {

    final DocumentField document;
    final boolean terminator;

    private DocumentValue(DocumentField document, boolean terminator) {
        this.document = document;
        this.terminator = terminator;
    }

    static DocumentValue of(DocumentField document) {
        return new DocumentValue(document, false);
    }

    static DocumentValue endMarker() {
        return new DocumentValue(null, true);
    }
}
