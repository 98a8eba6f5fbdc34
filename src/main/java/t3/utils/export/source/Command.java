package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection2;
import t3.utils.connman.socket.CollectionType;
import t3.utils.connman.socket.ConnectionPool;

/**
 * Database source limited to the collections of the database (the "Collections" node): no views
 * and no system collections.
 */
public class Command extends DatabaseExportSource {

    public Command(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getPathLabel() {
        return getDisplayName() + " > Collections";
    }

    @Override
    public String getTypeLabel() {
        return "Collections";
    }

    @Override
    public String getDescription() {
        return "All collections from the specified database";
    }

    @Override
    public String getSummary() {
        return "Collections";
    }

    @Override
    protected List fetchViews(final Connection2 socket) {
        return ConnectionPool.getInstance()
                .listCollections(socket, getDatabaseName())
                .stream()
                .filter(info -> info.type != CollectionType.VIEW && !info.name.startsWith("system."))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.COLLECTIONS_NODE.name());
        return map;
    }

    public static Command fromMap(final UUID connectionId, final Map map) {
        return new Command(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.COLLECTIONS_NODE;
    }
}
