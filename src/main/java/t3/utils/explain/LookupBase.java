package t3.utils.explain;

import org.bson.Document;

/**
 * An aggregation stage that joins documents into a field of the flowing documents.
 */
public abstract class LookupBase extends ListStage {

    private final String fieldPath;

    protected LookupBase(ExplainEntry entry, String fieldPath, Document document) {
        super(entry, document);
        this.fieldPath = fieldPath == null ? "" : fieldPath;
    }

    /** The field the joined documents are written to; never null. */
    public String getFieldPath() {
        return fieldPath;
    }

}
