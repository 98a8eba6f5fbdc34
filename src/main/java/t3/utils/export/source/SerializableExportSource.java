/*
 * Base for export sources identified only by a connection id, which is resolved through
 * ApplyListTask, with map and XStream serialization. toMap stores the id, and the static fromMap
 * parses it back before choosing a subclass factory by source type. At this level, equality and
 * hashing use the exact class and the id. The read-only check combines a license feature with the
 * connection's own read-only flag.
 */
package t3.utils.export.source;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.connman.ApplyListTask;
import app.utils.connman.Connection3;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

public abstract class SerializableExportSource implements ExportSource {
    /**
     * The connection id; toMap calls toString on it, so it must be set before serializing.
     */
    private UUID kO;

    public SerializableExportSource(final UUID kO) {
        this.kO = kO;
    }

    @Override
    public UUID getConnectionId() {
        return kO;
    }

    public Connection3 getConnection() {
        // Resolved on every call, so the result is null once the connection is no longer found.
        return ApplyListTask.getInstance().findConnection(kO);
    }

    public String getConnectionName() {
        Connection3 connection = getConnection();
        return connection == null ? "unspecified" : connection.getName();
    }

    @Override
    public Map toMap() {
        Map data = new HashMap();
        data.put("connectionId", kO.toString());
        return data;
    }

    public static SerializableExportSource fromMap(final ExportSourceType sourceType, final Map data) {
        // The map must hold a connectionId string, because it is parsed before the source type is
        // checked.
        UUID connectionId = UUID.fromString((String) data.get("connectionId"));

        switch (sourceType) {
            case SERVER:
                return ServerExportSource.fromMap(connectionId, data);
            case DATABASE:
                return DatabaseExportSource.fromMap(connectionId, data);
            case COLLECTION:
                return CollectionSource.fromMap(connectionId, data);
            case FIND_QUERY:
                return ByteLengthWeigher.fromMap(connectionId, data);
            case AGGREGATION_QUERY:
                return AggregationQueryExportSource.fromMap(connectionId, data);
            case VIEWS_NODE:
                return DatabaseViewsExportSource.fromMap(connectionId, data);
            case GRID_FS_NODE:
                return InMemoryStorage.fromMap(connectionId, data);
            case COLLECTIONS_NODE:
                return Command.fromMap(connectionId, data);
            case SYSTEM_COLLECTIONS_NODE:
                return SystemCollectionsExportSource.fromMap(connectionId, data);
            case GRID_FS_BUCKET:
                return ScopedPropertyStore.fromMap(connectionId, data);
            default:
                // Types without a case here, such as the cursor and array types handled by
                // ConnectedExportSource.fromMap, end here.
                throw new IllegalStateException();
        }
    }

    @Override
    public String getDatabaseName() { return null; }

    @Override
    public String getCollectionName() { return null; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Instances of different subclasses never compare equal, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        SerializableExportSource hq = (SerializableExportSource) o;
        return Objects.equals(kO, hq.kO);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kO);
    }

    @Override
    public String toString() {
        return "SerializableExportSource{" +
                "connectionId=" + kO +
                '}';
    }

    @Override
    public boolean isCursorBacked() { return false; }

    @Override
    public boolean isTreeNode() { return false; }

    @Override
    public boolean isReadOnlyLocked() {
        Connection3 conn = getConnection();
        // A connection that cannot be found counts as unlocked.
        if (conn == null) return false;
        // Locked only when the license has the read-only lock feature and the connection itself is
        // marked read-only.
        return LicenseChecker.hasFeature(LicenseFeature.READ_ONLY_LOCK)
                && conn.isReadOnly();
    }

    // Registers XStream aliases for the serialized field and type names
    public static void registerConverters(final XStream stream) {
        try {
            // Registers two aliases for the same connection id field; the lookup by name throws
            // NoSuchFieldException if that field is absent.
            stream.aliasField("we", SerializableExportSource.class, SerializableExportSource.class.getDeclaredField("kO").getName());
            stream.aliasField("wh", SerializableExportSource.class, SerializableExportSource.class.getDeclaredField("kO").getName());
            // This alias and the ones after it are registered only if the lookups above succeed; a
            // missing field is logged and the rest of the try block is skipped.
            stream.aliasField("dR", DatabaseExportSource.class, DatabaseExportSource.class.getDeclaredField("fU").getName());
            stream.aliasType("t3.utils.export.c.n", SerializableExportSource.class);
            stream.aliasType("t3.utils.export.c.h", DatabaseExportSource.class);
            stream.aliasType("t3.utils.export.c.v", ServerExportSource.class);
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
