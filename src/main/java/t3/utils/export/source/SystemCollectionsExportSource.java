package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection2;
import t3.utils.connman.socket.ConnectionPool;

/**
 * Database source limited to the system collections of the database (system.users, system.js...).
 */
public class SystemCollectionsExportSource extends DatabaseExportSource {

    public SystemCollectionsExportSource(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getPathLabel() {
        return getDisplayName() + " > System";
    }

    @Override
    public String getTypeLabel() {
        return "System collections";
    }

    @Override
    public String getDescription() {
        return "All system collections from the specified database";
    }

    @Override
    public String getSummary() {
        return "System collections";
    }

    @Override
    protected List fetchViews(final Connection2 socket) {
        return ConnectionPool.getInstance()
                .listCollections(socket, getDatabaseName())
                .stream()
                .filter(info -> info.name.startsWith("system."))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.SYSTEM_COLLECTIONS_NODE.name());
        return map;
    }

    public static SystemCollectionsExportSource fromMap(final UUID connectionId, final Map map) {
        return new SystemCollectionsExportSource(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.SYSTEM_COLLECTIONS_NODE;
    }
}
