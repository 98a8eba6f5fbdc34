package t3.utils.context;

import java.util.List;

import org.bson.Document;

import com.mongodb.bulk.BulkWriteResult;

import app.galtator.ui.WriteMode;
import app.utils.connman.Connection2;

/**
 * What a collection-history restore needs of the application it runs in: the service that writes
 * the restored documents back. The restore classes take it instead of the connection controller so
 * that they can run (and be tried) without the main window.
 */
public interface ServiceContext {

    /** Writes documents into a collection in one bulk write. */
    @FunctionalInterface
    interface DocumentWriter {

        /**
         * @param mode how a document whose _id is already in the collection is treated
         * @return the server's answer; an unacknowledged write counts as failed for the caller
         */
        BulkWriteResult write(Connection2 connection, String database, String collection, List<Document> documents,
                WriteMode mode);
    }

    DocumentWriter documentWriter();
}
