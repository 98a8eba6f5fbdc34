package app.utils.document;

/**
 * The root of a document read from the server: a document keyed by "_id".
 */
public class DocumentRoot extends DocumentField {

    public DocumentRoot() {
        super("", "_id");
    }
}
