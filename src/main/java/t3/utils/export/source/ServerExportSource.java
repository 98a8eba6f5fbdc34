package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
 * Source of every collection of every database of a connection ("admin", "local" and "config"
 * and the system collections are left out); each collection goes into a file of its own, in a
 * folder per database. The entries are keyed "database/collection".
 */
public class ServerExportSource extends SerializableExportSource {

    private static final List<String> SKIPPED_DATABASES = List.of("admin", "local", "config");

    public ServerExportSource(UUID connectionId) {
        super(connectionId);
    }

    @Override
    public String getDisplayName() {
        return getConnectionName();
    }

    @Override
    public String getPathLabel() {
        return getConnectionName();
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(getConnectionName());
    }

    @Override
    public String getTypeLabel() {
        return "Connection";
    }

    @Override
    public String getDescription() {
        return "All collections from all databases of the specified connection";
    }

    @Override
    public String getSummary() {
        return "Connection";
    }

    @Override
    public boolean isBatched() {
        return true;
    }

    @Override
    public Path resolvePath(final String format) {
        return Paths.get(Identifiers.escapeFileName(sanitizeFileName(getConnectionName(), format), format));
    }

    @Override
    public List<Pair<String, DocumentSource>> getEntries(final ExportRequest request) throws Exception {
        List<Pair<String, DocumentSource>> entries = new ArrayList<>();
        try {
            // The pool's connections are every connection type.
            Connection2 connection = (Connection2) request.getConnection().getConnection();
            for (String database : connection.listDatabaseNames()) {
                if (SKIPPED_DATABASES.contains(database)) {
                    continue;
                }
                for (ConnectionInfo collection : ConnectionPool.getInstance().listCollections(connection, database)) {
                    if (collection.name.startsWith("system.")) {
                        continue;
                    }
                    entries.add(new Pair<>(database + "/" + collection.name, new MongoImporter(request.getConnection(),
                            FindQuery.create(database, collection.name), request.isFlatten(), request.isSplit())));
                }
            }
        } finally {
            request.getConnection().release();
        }
        return entries;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", ExportSourceType.SERVER.name());
        return map;
    }

    public static ServerExportSource fromMap(final UUID connectionId, final Map map) {
        return new ServerExportSource(connectionId);
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.SERVER;
    }

    @Override
    public LicenseFeature getAppFeature() {
        return LicenseFeature.EXPORT_CONNECTION_TREE_ITEM;
    }
}
