package t3.utils.pylo.documents;

import java.util.Iterator;

import app.utils.document.DocumentField;

/**
 * Reads the documents of a {@link ListDocumentSource} in list order.
 */
class ByteLengthWeigher implements DocumentCursor {

    private final ListDocumentSource source;
    private final Iterator iterator;
    private long position;

    ByteLengthWeigher(ListDocumentSource source, Iterator iterator) {
        this.source = source;
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public DocumentField next() {
        DocumentField field = CursorDocumentCursor.toField(iterator.next());
        position++;
        return field;
    }

    @Override
    public long position() {
        return position;
    }
}
