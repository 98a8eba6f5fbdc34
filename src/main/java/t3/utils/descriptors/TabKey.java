package t3.utils.descriptors;

import java.util.Objects;
import java.util.UUID;

import app.utils.connman.Connection2;

/**
 * What a tab of a collection or view shows: the connection, the database and the collection.
 * A tab that shows what a key names can be selected instead of opening another.
 */
public final class TabKey {

    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    /**
     * @param name the document or query a tab of its own shows; collection and view tabs have
     *        none and pass null
     */
    public TabKey(Connection2 connection, String databaseName, String collectionName, String name) {
        this.connectionId = connection == null ? null : connection.getId();
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** Whether a tab on the connection, database and collection given shows what this key names. */
    public boolean matches(Connection2 connection, String databaseName, String collectionName) {
        return Objects.equals(connectionId, connection == null ? null : connection.getId())
                && Objects.equals(this.databaseName, databaseName) && Objects.equals(this.collectionName, collectionName);
    }
}
