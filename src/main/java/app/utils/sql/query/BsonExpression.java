package app.utils.sql.query;

import org.bson.Document;

import app.utils.DocumentConverter;

/**
 * Wraps an arbitrary BSON document as a constant value.
 */
public class BsonExpression extends Value {
    protected BsonExpression(Document doc) {
        super(doc);
    }

    /**
     * Prints the wrapped document in DocumentConverter's format, not Document's own toString.
     */
    @Override
    public String toString() {
        return DocumentConverter.format((Document) getValue());
    }
}
