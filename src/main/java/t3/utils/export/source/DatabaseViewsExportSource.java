/*
 * Narrows a database export to its views. It reuses the DatabaseExportSource behaviour and
 * overrides fetchViews to list the database's collections through ConnectionPool, keeping only
 * those of view type. Its map is tagged VIEWS_NODE so that SerializableExportSource.fromMap routes
 * back here.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.utils.connman.socket.CollectionType;
import t3.utils.connman.socket.ConnectionPool;

public class DatabaseViewsExportSource extends DatabaseExportSource {

    public DatabaseViewsExportSource(final UUID connectionId, final String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getPathLabel() {
        // Built from the display name rather than from the parent's path label, giving the display
        // name followed by " > Views".
        return getDisplayName() + " > Views";
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString label = super.getStyledLabel();
        return label.append(" > Views");
    }

    @Override
    public String getTypeLabel() {
        return "Views";
    }

    @Override
    public String getDescription() {
        return "All views from the specified database";
    }

    @Override
    public boolean isBatched() {
        // Unlike the cursor and array sources, this source is not batched.
        return false;
    }

    @Override
    protected List fetchViews(final Connection2 socket) {
        // Filters the full collection listing; a database with no views yields an empty list.
        return ConnectionPool.getInstance()
                .listCollections(socket, getDatabaseName())
                .stream()
                .filter(ot -> ot.type == CollectionType.VIEW)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.VIEWS_NODE.name());
        return map;
    }

    /**
     * Only the database name is read from the map; the caller parses the connection id.
     */
    public static DatabaseViewsExportSource fromMap(final UUID connectionId, final Map map) {
        String databaseName = (String)map.get("databaseName");
        return new DatabaseViewsExportSource(connectionId, databaseName);
    }

    @Override
    public String getSummary() { return "Views"; }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.VIEWS_NODE;
    }
}
