/*
 * Walks the document iterator held by an SqlImporter, passing hasNext and next straight through to
 * it. It counts the documents returned by next, so position tells how many have been handed out.
 */
package t3.utils.pylo.documents;

import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.DocumentField;

class IteratorDocumentCursor implements DocumentCursor {
    final SqlImporter source;
    private final AtomicLong position;

    IteratorDocumentCursor(SqlImporter source) {
        this.source = source;
        this.position = new AtomicLong(0);
    }

    @Override
    public boolean hasNext() {
        return source.documentIterator.hasNext();
    }

    @Override
    public DocumentField next() {
        DocumentField next = source.documentIterator.nextDocument();
        position.incrementAndGet();
        return next;
    }

    @Override
    public long position() {
        return position.get();
    }
}
