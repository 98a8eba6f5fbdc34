/*
 * Reads documents from a MongoImporter's cursor and converts each BSON Document into a root
 * DocumentField. Each field is named by its one-based sequence number and, when present, its _id
 * in JSON. Only hasNext calls source.ensureCursor before using the cursor. Every exception in
 * hasNext or next is rethrown as a ValidationException whose message depends on the kind of error.
 */
package t3.utils.pylo.documents;

import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.transfer.ValidationException;

class ReaderCursor implements DocumentCursor {
    private final AtomicLong count;
    private final DocumentSerializer serializer;
    final MongoImporter source;

    ReaderCursor(MongoImporter source) {
        this.source = source;
        this.count = new AtomicLong( 0 );
        this.serializer = new DocumentSerializer();
    }

    @Override
    public boolean hasNext() {
        try {
            source.ensureCursor();
            return source.documentCursor.hasNext();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public DocumentField next() {
        try {
            Document doc = source.documentCursor.nextDocument();
            // The count is incremented before naming, so the first document is "(1)" and position
            // equals the number of documents returned.
            count.incrementAndGet();
            DocumentField field =  DocumentConverter.toRootField(doc);
            field.setKeyName("_id");
            // Example: the third document becomes "(3) {_id : " plus its _id as JSON plus "}";
            // without an _id it is just "(3)".
            field.setName( "(" + count.get() + ")" + ( field.hasField("_id") ? " {_id : " + serializer.toJson(field.findSelfField()) + "}" : "" ));
            return field;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public long position() {
        return count.get();
    }

    private ValidationException wrapException(Exception e) {
        // Order matters: MongoSocketException is a subtype of MongoException, so it must be tested
        // first to get its own message.
        if (e instanceof MongoSocketException) {
            return new ValidationException( "Connection error!", e );
        } else if (e instanceof MongoException) {
            return new ValidationException( "Database error!", e );
        } else if (e instanceof IllegalStateException) {
            // An IllegalStateException is logged like an unknown error but reported to the user as
            // a closed connection.
            Logger.error(e, "Unexpected error: " + e);
            return new ValidationException( "Connection was closed!", e );
        } else {
            Logger.error(e, "Unexpected error: " + e);
            return new ValidationException( "An error occurred while retrieving documents!", e );
        }
    }
}
