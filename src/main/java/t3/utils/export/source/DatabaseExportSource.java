package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.utils.Identifiers;
import t3.utils.LicenseFeature;
import t3.utils.connman.socket.ConnectionInfo;
import t3.utils.connman.socket.ConnectionPool;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.FindQuery;

/**
 * Source of every collection of one database; each collection is exported into a file of its
 * own, named after it, in a folder named after the connection and the database.
 */
public class DatabaseExportSource extends SerializableExportSource {

    /** The database name; the field name is the one saved task files use (see registerConverters). */
    private final String fU;

    public DatabaseExportSource(final UUID connectionId, final String databaseName) {
        super(connectionId);
        this.fU = databaseName;
    }

    @Override
    public String getDatabaseName() {
        return fU;
    }

    @Override
    public String getDisplayName() {
        return getConnectionName() + " > " + fU;
    }

    @Override
    public String getPathLabel() {
        return getDisplayName();
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionName()).append(" > ").append(fU);
    }

    @Override
    public String getTypeLabel() {
        return "Database";
    }

    @Override
    public String getDescription() {
        return "All collections and views from the specified database";
    }

    @Override
    public String getSummary() {
        return "Database";
    }

    /** Several collections, so several files. */
    @Override
    public boolean isBatched() {
        return true;
    }

    @Override
    public Path resolvePath(final String format) {
        return Paths.get(Identifiers.escapeFileName(sanitizeFileName(getConnectionName(), format), format),
                Identifiers.escapeFileName(sanitizeFileName(fU, format), format));
    }

    /**
     * The collections exported, as the server lists them: all but the system collections.
     * Subclasses narrow the list (e.g. to the views).
     */
    protected List fetchViews(final Connection2 socket) {
        return ConnectionPool.getInstance()
                .listCollections(socket, fU)
                .stream()
                .filter(info -> !info.name.startsWith("system."))
                .collect(Collectors.toList());
    }

    /** One entry per collection, keyed by its name. */
    @Override
    public List<Pair<String, DocumentSource>> getEntries(final ExportRequest request) throws Exception {
        List<ConnectionInfo> collections;
        try {
            // The pool's connections are every connection type.
            collections = fetchViews((Connection2) request.getConnection().getConnection());
        } finally {
            request.getConnection().release();
        }
        List<Pair<String, DocumentSource>> entries = new ArrayList<>();
        for (ConnectionInfo collection : collections) {
            entries.add(new Pair<>(collection.name, new MongoImporter(request.getConnection(),
                    FindQuery.create(fU, collection.name), request.isFlatten(), request.isSplit())));
        }
        return entries;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("databaseName", fU);
        map.put("type", ExportSourceType.DATABASE.name());
        return map;
    }

    public static DatabaseExportSource fromMap(final UUID connectionId, final Map map) {
        return new DatabaseExportSource(connectionId, (String) map.get("databaseName"));
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.DATABASE;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.EXPORT_CONNECTION_TREE_ITEM;
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && java.util.Objects.equals(fU, ((DatabaseExportSource) o).fU);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(super.hashCode(), fU);
    }
}
