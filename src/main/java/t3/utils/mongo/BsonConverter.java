package t3.utils.mongo;

import org.bson.Document;

import app.utils.document.DocumentValue;
import app.utils.document.FieldList;
import app.utils.uuid.DocumentConverter;

/**
 * Turns a document edited in the application's own field model (as parsed from the JSON editors)
 * into a BSON document for the driver.
 */
public final class BsonConverter {

    private BsonConverter() {
    }

    /** The fields as a BSON document; null stays null, and a value that is no document is refused. */
    public static Document toDocument(DocumentValue value) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof FieldList)) {
            throw new IllegalArgumentException("Not a document: " + value.getClass().getSimpleName());
        }
        return DocumentConverter.toDocument((FieldList) value);
    }
}
