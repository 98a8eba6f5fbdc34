/*
 * Identifies a data source by connection id, server, database and collection, with value equality
 * over all four fields. It converts to and from a map keyed by field name, with the UUID held as a
 * string. SourceInfo builds its own map on top of toMap and reads it back through fromMap, which
 * ignores any extra keys.
 */
package t3.eldanex.gui.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ConnectionInfo {

    private final UUID connectionId;
    private final String server;
    private final String database;
    private final String collection;


    public ConnectionInfo(UUID connectionId, String server, String database, String collection) {
        this.connectionId = connectionId;
        this.server = server;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ConnectionInfo) {

            ConnectionInfo ciToCompare = (ConnectionInfo) o;
            // Objects.equals treats two nulls as equal, so partly filled instances can still
            // match.
            return Objects.equals(this.getConnectionId(), ciToCompare.getConnectionId())
                    && Objects.equals(this.getServer(), ciToCompare.getServer())
                    && Objects.equals(this.getDatabase(), ciToCompare.getDatabase())
                    && Objects.equals(this.getCollection(), ciToCompare.getCollection());

        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances hash alike.
        return Objects.hash(this.getConnectionId(),
                this.getServer(),
                this.getDatabase(),
                this.getCollection());
    }

    public Map toMap() {

        Map map = new HashMap();
        // The UUID is stored in its string form, so connectionId must be non-null here.
        map.put("connectionId", connectionId.toString());
        map.put("server", server);
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }


    public static ConnectionInfo fromMap(Map map) {

        final String connectionId = (String) map.get("connectionId");
        final String server = (String) map.get("server");
        final String database = (String) map.get("database");
        final String collection = (String) map.get("collection");

        // UUID.fromString throws IllegalArgumentException for a string that is not a valid UUID.
        return new ConnectionInfo(UUID.fromString(connectionId), server, database, collection);

    }
}
