package app.utils.sql.query;

import org.bson.Document;

import t3.utils.DocumentFormatter;

/**
 * Wraps an arbitrary BSON document as a constant value.
 */
public class BsonExpression extends Value {
    protected BsonExpression(Document doc) {
        super(doc);
    }

    /**
     * Prints the wrapped document in DocumentFormatter's format, not Document's own toString.
     */
    @Override
    public String toString() {
        return DocumentFormatter.format((Document) getValue());
    }
}
