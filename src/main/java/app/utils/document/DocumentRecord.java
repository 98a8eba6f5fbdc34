package app.utils.document;

/**
 * A whole document as a stream of documents hands it on: its fields are looked up by name.
 */
public interface DocumentRecord {
    DocumentField2 getField(String name);
}
