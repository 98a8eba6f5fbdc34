package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection2;
import t3.utils.connman.socket.ConnectionPool;

/**
 * Database source of the GridFS node: the file lists ("&lt;bucket&gt;.files") of every GridFS
 * bucket of the database. The file contents (the chunks) are not exported.
 */
public class InMemoryStorage extends DatabaseExportSource {

    public InMemoryStorage(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getPathLabel() {
        return getDisplayName() + " > GridFS";
    }

    @Override
    public String getTypeLabel() {
        return "GridFS buckets";
    }

    @Override
    public String getDescription() {
        return "The file lists of all GridFS buckets from the specified database";
    }

    @Override
    public String getSummary() {
        return "GridFS";
    }

    @Override
    protected List fetchViews(final Connection2 socket) {
        return ConnectionPool.getInstance()
                .listCollections(socket, getDatabaseName())
                .stream()
                .filter(info -> info.name.endsWith(".files"))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.GRID_FS_NODE.name());
        return map;
    }

    public static InMemoryStorage fromMap(final UUID connectionId, final Map map) {
        return new InMemoryStorage(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.GRID_FS_NODE;
    }
}
