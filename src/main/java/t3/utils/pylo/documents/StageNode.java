package t3.utils.pylo.documents;

import java.util.Iterator;

import app.utils.document.DocumentField;

/**
 * Reads a {@link CachedDocumentSource}: first the documents already fetched, then the rest of its
 * cursor, if it has one.
 */
class StageNode implements DocumentCursor {

    private final CachedDocumentSource source;
    private final Iterator cached;
    private long position;

    StageNode(CachedDocumentSource source) {
        this.source = source;
        this.cached = source.documents.iterator();
    }

    @Override
    public boolean hasNext() {
        return cached.hasNext() || (source.cursor != null && source.cursor.hasNext());
    }

    @Override
    public DocumentField next() {
        Object element = cached.hasNext() ? cached.next() : source.cursor.next();
        position++;
        return CursorDocumentCursor.toField(element);
    }

    @Override
    public long position() {
        return position;
    }
}
