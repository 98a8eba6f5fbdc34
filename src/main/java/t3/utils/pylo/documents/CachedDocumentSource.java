/*
 * Pairs a list of documents that were already fetched with the MongoDB cursor they came from.
 * openCursor hands this object to StageNode, and close shuts the cursor when one is present. size
 * reports a fixed -2, not the list's length.
 */
package t3.utils.pylo.documents;

import com.mongodb.client.MongoCursor;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.ValidationException;

public class CachedDocumentSource implements DocumentSource {

    final List documents;
    final MongoCursor cursor;

    public CachedDocumentSource(List cachedDocuments, MongoCursor fromCursor) {
        this.documents = cachedDocuments;
        this.cursor = fromCursor;
    }

    @Override
    public DocumentCursor openCursor() {
        return new StageNode(this);
    }

    @Override
    public long size() {
        return -2L;
    }

    @Override
    public void close() throws ValidationException {
        // A null cursor means there is only the cached list, so close has nothing to release.
        if(cursor == null)
            return;

        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch (Exception e) {
            throw new ValidationException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cached documents and cursor";
    }
}
