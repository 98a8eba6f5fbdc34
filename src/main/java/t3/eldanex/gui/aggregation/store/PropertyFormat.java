package t3.eldanex.gui.aggregation.store;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import app.sharing.ConflictResolution;
import app.sharing.ResourceType;
import t3.eldanex.gui.recent.Bookmark;

/**
 * A saved aggregation query: its name and its pipeline text, kept in the aggregate store and shown
 * in the query manager under ResourceType.AGGREGATION.
 */
public class PropertyFormat extends Bookmark {

    /** Name given to a stored query whose name was lost. */
    private static final String UNNAMED = "Aggregation query";

    public PropertyFormat(String name, String pipeline) {
        super(name, pipeline, ResourceType.AGGREGATION.getSpecificTypeString());
    }

    /** The kind of the aggregate store's items. */
    public static ResourceType kind() {
        return ResourceType.AGGREGATION;
    }

    /**
     * The factory of ResourceType.AGGREGATION: reads a query back from its stored map. A query
     * without a name or a time is given one, and needMigration is set so the store is written again.
     */
    public static ConflictResolution create(Map map, AtomicBoolean needMigration) {
        final Bookmark stored = Bookmark.fromMap(map);
        final PropertyFormat query = new PropertyFormat(stored.getName(), stored.getText());
        query.setUuid(stored.getUuid());
        if (StringUtils.isBlank(query.getName())) {
            query.setName(UNNAMED);
            needMigration.set(true);
        }
        if (stored.getTimestamp() == null) {
            query.setTimestamp(Instant.now());
            needMigration.set(true);
        } else {
            query.setTimestamp(stored.getTimestamp());
        }
        query.setParentUuid(stored.getParentUuid());
        query.setFolderId(stored.getFolderId());
        query.setFileName(stored.getFileName());
        return query;
    }

    @Override
    public ConflictResolution createBlank() {
        final PropertyFormat copy = new PropertyFormat(getName(), getText());
        copy.setTimestamp(getTimestamp());
        copy.setParentUuid(getParentUuid());
        copy.setFolderId(getFolderId());
        copy.setFileName(getFileName());
        copy.setRegistry(getRegistry());
        return copy;
    }
}
