package sync.view;

import org.bson.Document;

/**
 * The source and target documents fetched for one comparison row; either side is null when no
 * document was found there.
 */
public class RowPair {

    private final Document sourceDocument;
    private final Document targetDocument;

    public RowPair(Document sourceDocument, Document targetDocument) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    public Object getSourceDocumentId() {
        return sourceDocument == null ? null : sourceDocument.get("_id");
    }

    public Object getTargetDocumentId() {
        return targetDocument == null ? null : targetDocument.get("_id");
    }

    public boolean hasBoth() {
        return sourceDocument != null && targetDocument != null;
    }

    public boolean isSourceOnly() {
        return sourceDocument != null && targetDocument == null;
    }

    public boolean isTargetOnly() {
        return sourceDocument == null && targetDocument != null;
    }
}
