/*
 * Immutable pair of a document field before and after a change, carried optionally in a
 * CaptureContext.
 */
package app.capture;

import app.utils.document.DocumentField;

public class DocumentPair {
    private final DocumentField before;
    private final DocumentField after;

    public DocumentPair(DocumentField before, DocumentField after) {
        this.before = before;
        this.after = after;
    }

    public DocumentField getBefore() {
        return before;
    }

    public DocumentField getAfter() {
        return after;
    }

}
