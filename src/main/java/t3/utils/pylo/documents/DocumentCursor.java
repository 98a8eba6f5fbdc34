package t3.utils.pylo.documents;

import app.utils.document.DocumentField;

/**
 * Reads the documents of a {@link DocumentSource} one at a time, in their order. hasNext must be
 * asked before each next: some cursors open their source on the first hasNext.
 */
public interface DocumentCursor {

    boolean hasNext();

    DocumentField next();

    /** How many documents were read so far. */
    long position();
}
