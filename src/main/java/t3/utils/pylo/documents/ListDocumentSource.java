/*
 * Serves an in-memory list of documents. Each openCursor call starts a fresh iterator over the
 * list and passes it, with this source, to ByteLengthWeigher. size is the list's length and close
 * does nothing. The display name is "Selected documents" unless one is given.
 */
package t3.utils.pylo.documents;

import java.util.Iterator;
import java.util.List;

public final class ListDocumentSource implements DocumentSource {

    private final List documents;
    private String displayName = "Selected documents";
    public ListDocumentSource(List documents) { this.documents = documents; }
    public ListDocumentSource(List documents, String displayName) {
        this.documents = documents;
        this.displayName = displayName;
    }

    @Override
    public DocumentCursor openCursor() {
        Iterator iterator = documents.iterator();
        return new ByteLengthWeigher(this, iterator);
    }

    @Override
    public long size() {
        return documents.size();
    }

    @Override
    public void close() {}

    @Override
    public String getDisplayString() {
        return displayName;
    }
}
