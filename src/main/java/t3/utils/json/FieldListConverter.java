package t3.utils.json;

import org.bson.Document;

import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.uuid.DocumentConverter;

/**
 * Moves a document between the server form (Document) and the field tree the editors show.
 */
public final class FieldListConverter {

    private FieldListConverter() {
    }

    public static FieldList toFieldList(Document document) {
        return DocumentConverter.toRootContainer(document);
    }

    /** A field tree that is not an object (a parsed scalar) gives null. */
    public static Document toDocument(Object fields) {
        return fields instanceof FieldList ? DocumentConverter.toDocument((FieldList) fields) : null;
    }
}
