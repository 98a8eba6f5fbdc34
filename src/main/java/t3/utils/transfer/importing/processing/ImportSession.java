package t3.utils.transfer.importing.processing;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import dbtool.utils.export.ImportConflictMode;

/**
 * Writes copied index definitions into one target collection. The window opens it for a paste of
 * indexes: {@link #activate()}, {@link #writeRows(List)}, then {@link #close()}.
 */
public class ImportSession {

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final ImportConflictMode conflictMode;

    private MongoDatabase database;

    public ImportSession(Connection2 connection, String databaseName, String collectionName,
            ImportConflictMode conflictMode) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.conflictMode = conflictMode;
    }

    /** The checks made before anything is written. */
    public ImportProcessor createProcessor() {
        return new ImportProcessor();
    }

    public void activate() {
        database = connection.getClient().getDatabase(databaseName);
    }

    /**
     * Creates each index as it was listed on the source: its "key", "name" and options; the
     * source's version and namespace fields are left to the server. With
     * {@link ImportConflictMode#ABORT} the first failure stops the rest.
     */
    public void writeRows(List rows) {
        if (database == null) {
            throw new IllegalStateException("Session is not active");
        }
        for (Object row : rows) {
            Document index = new Document((Document) row);
            index.remove("v");
            index.remove("ns");
            try {
                database.runCommand(new Document("createIndexes", collectionName).append("indexes", List.of(index)));
            } catch (RuntimeException e) {
                if (conflictMode == ImportConflictMode.ABORT) {
                    throw e;
                }
                Logger.warn(e, "Index {} not created on {}.{}", index.get("name"), databaseName, collectionName);
            }
        }
    }

    public void close() {
        database = null;
    }
}
