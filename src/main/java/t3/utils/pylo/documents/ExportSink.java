package t3.utils.pylo.documents;

import org.apache.commons.math3.util.Pair;

import app.utils.document.DocumentField;

/**
 * The cursor of a {@link JsonDocumentSource}: hasNext parses the next document ahead, next hands
 * it out. The position is the number of chars of the input consumed so far.
 */
class ExportSink implements DocumentCursor {

    private final JsonDocumentSource source;
    private DocumentField next;
    private boolean ended;

    ExportSink(JsonDocumentSource source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        if (next == null && !ended) {
            Pair parsed = source.parseNextDocument();
            next = (DocumentField) parsed.getFirst();
            ended = !(Boolean) parsed.getSecond() || next == null;
            // remaining counts down a limit on the documents read; -1 means none
            if (next != null && source.remaining >= 0) {
                if (source.remaining == 0) {
                    next = null;
                    ended = true;
                } else {
                    source.remaining--;
                }
            }
        }
        return next != null;
    }

    @Override
    public DocumentField next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        DocumentField current = next;
        next = null;
        return current;
    }

    @Override
    public long position() {
        return source.position;
    }
}
