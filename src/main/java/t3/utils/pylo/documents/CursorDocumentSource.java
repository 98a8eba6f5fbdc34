/*
 * Exposes a live MongoDB cursor as a document source. openCursor wraps this object in a
 * CursorDocumentCursor, and size reports a fixed -2 instead of a count. close shuts the cursor and
 * turns any failure into a ValidationException.
 */
package t3.utils.pylo.documents;

import com.mongodb.client.MongoCursor;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.ValidationException;

public final class CursorDocumentSource implements DocumentSource {

    final MongoCursor cursor;

    public CursorDocumentSource(MongoCursor cursor) { this.cursor = cursor; }

    @Override
    public DocumentCursor openCursor() {
        return new CursorDocumentCursor(this);
    }

    @Override
    public long size() {
        return -2L;
    }

    @Override
    public void close() {
        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch (Exception e) {
            throw new ValidationException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cursor";
    }
}
