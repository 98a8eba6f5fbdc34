package t3.utils.bson;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

/**
 * Field trees made from driver documents, for code that reads values by field name (explain
 * statistics and the like).
 */
public final class DocumentTrees {

    private DocumentTrees() {
    }

    /** The document as the root field of a tree; see {@link DocumentConverter#toRootField}. */
    public static DocumentField toRootField(Document document) {
        return DocumentConverter.toRootField(document);
    }
}
