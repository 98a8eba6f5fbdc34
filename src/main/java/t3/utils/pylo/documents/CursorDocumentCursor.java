package t3.utils.pylo.documents;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

/**
 * Reads the open cursor of a {@link CursorDocumentSource}, turning each document into the field
 * tree the transfer sinks take.
 */
class CursorDocumentCursor implements DocumentCursor {

    private final CursorDocumentSource source;
    private long position;

    CursorDocumentCursor(CursorDocumentSource source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.cursor.hasNext();
    }

    @Override
    public DocumentField next() {
        DocumentField field = toField(source.cursor.next());
        position++;
        return field;
    }

    @Override
    public long position() {
        return position;
    }

    /** A document read from the server or a list, as a field tree; field trees pass as they are. */
    static DocumentField toField(Object element) {
        if (element instanceof DocumentField) {
            return (DocumentField) element;
        }
        return DocumentConverter.toRootField((Document) element);
    }
}
