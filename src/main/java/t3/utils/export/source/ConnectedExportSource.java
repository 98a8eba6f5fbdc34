/*
 * Base for export sources tied to one connection id, database and collection, giving them shared
 * labels, map serialization and connection lookup. The connection itself is not held: each call
 * re-resolves the id through ConnectionManager, so labels and names reflect whether the connection
 * can still be found. Subclasses extend the path and styled labels with their own part and add a
 * "type" key in toMap. The static fromMap uses that key to pick the subclass to rebuild.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection3;

public abstract class ConnectedExportSource implements ExportSource, ConnectionAware {
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    /**
     * Joins the connection, database, collection and subclass parts in every label.
     */
    protected final String separator = " > ";

    public ConnectedExportSource(final UUID connectionId, final String databaseName, final String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * Set by subclass fromMap methods for sources rebuilt from a map.
     */
    protected boolean stale = false;

    @Override
    public boolean isStale() {
        return stale;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // Only non-null coordinates are stored, so a restored source gets null for each absent
        // key.
        if (connectionId != null) {
            map.put("connectionId", connectionId.toString());
        }
        if (databaseName != null) {
            map.put("databaseName", databaseName);
        }
        if (collectionName != null) {
            map.put("collectionName", collectionName);
        }
        // Always written; a null query is stored as an empty string.
        map.put("queryString", Strings.nullToEmpty(getQueryString()));
        return map;
    }

    private String getConnectionState() {
        // Empty when there is no connection id, "Not Connected" when the id no longer resolves,
        // otherwise the server name.
        return connectionId != null ? (getConnection() == null ? "Not Connected" : getConnection().getServerName()) : "";
    }

    @Override
    public String getPathLabel() {
        // Empty only when both database and collection are null; otherwise for example "host > db
        // > coll".
        return databaseName == null && collectionName == null ? "" : getConnectionState() + separator + databaseName + separator + collectionName;
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString label = new StyledString(getConnectionState());
        StyledString databaseName = getStyledDatabaseName();
        StyledString collectionName = getStyledCollectionName();
        // If either styled name is null, the whole label is dropped, including the connection
        // state.
        if (databaseName == null || collectionName == null) {
            return new StyledString("");
        } else {
            label.append(separator).append(databaseName);
            label.append(separator).append(collectionName);
            return label;
        }
    }

    protected Connection3 getConnection() {
        // Looked up on each call, so the result is null once the manager no longer finds the id.
        return (Connection3) ConnectionManager.getInstance().findById(connectionId);
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public static ExportSource fromMap(final ExportSourceType sourceType, final Map data) {
        switch (sourceType) {
            case DOCUMENTS:
                return ConnectionPanel.fromMap(data);
            case CURSOR:
                return CursorExportSource.fromMap(data);
            case ARRAY:
                return ArrayExportSource.fromMap(data);
            default:
                // Types without a case here, such as those built by
                // SerializableExportSource.fromMap, are rejected.
                throw new IllegalStateException("Not supported Export source type: " + sourceType.name());
        }
    }

    @Override
    public boolean isCursorBacked() { return false; }

    @Override
    public boolean isTreeNode() { return false; }

    @Override
    public String getConnectionName() {
        Connection3 connection = getConnection();
        return connection == null ? "unspecified" : connection.getName();
    }

    @Override
    public String getServerName() {
        Connection3 connection = getConnection();
        return connection == null ? null : connection.getServerName();
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    @Override
    public String getCollection() {
        return collectionName;
    }

    @Override
    public String getConnectionLabel() {
        return formatConnectionLabel(getConnection());
    }

    @Override
    public String getConnectionTooltip() {
        return formatConnectionTooltip(getConnection());
    }

    protected String getShortLabel() {
        return getSummary();
    }

}
