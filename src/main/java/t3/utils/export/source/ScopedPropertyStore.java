package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.connman.Connection2;
import t3.utils.connman.socket.ConnectionPool;

/**
 * Source of one GridFS bucket: its file list ("&lt;bucket&gt;.files"). The file contents (the
 * chunks) are not exported.
 */
public class ScopedPropertyStore extends DatabaseExportSource {

    private final String bucketName;

    public ScopedPropertyStore(UUID connectionId, String databaseName, String bucketName) {
        super(connectionId, databaseName);
        this.bucketName = bucketName;
    }

    @Override
    public String getCollectionName() {
        return bucketName + ".files";
    }

    @Override
    public String getPathLabel() {
        return getDisplayName() + " > " + bucketName;
    }

    @Override
    public String getTypeLabel() {
        return "GridFS bucket";
    }

    @Override
    public String getDescription() {
        return "The file list of the specified GridFS bucket";
    }

    @Override
    public String getSummary() {
        return "GridFS bucket";
    }

    /** One collection, one file. */
    @Override
    public boolean isBatched() {
        return false;
    }

    @Override
    protected List fetchViews(final Connection2 socket) {
        return ConnectionPool.getInstance()
                .listCollections(socket, getDatabaseName())
                .stream()
                .filter(info -> info.name.equals(getCollectionName()))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("bucketName", bucketName);
        map.put("type", ExportSourceType.GRID_FS_BUCKET.name());
        return map;
    }

    public static ScopedPropertyStore fromMap(final UUID connectionId, final Map map) {
        return new ScopedPropertyStore(connectionId, (String) map.get("databaseName"), (String) map.get("bucketName"));
    }

    @Override
    public ExportSourceType getType() {
        return ExportSourceType.GRID_FS_BUCKET;
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && java.util.Objects.equals(bucketName, ((ScopedPropertyStore) o).bucketName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(super.hashCode(), bucketName);
    }
}
