package t3.eldanex.gui.recent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import app.sharing.ConflictResolution;
import app.sharing.ResourceType;
import t3.utils.querymanager.QueryFolder;

/**
 * A folder of saved queries in the query manager and the resources tree. Folders are kept in the
 * project store; the queries of every kind point at their folder through their parent id, so a
 * folder holds no list of its own: its entries are the items of all stores under it.
 */
public class RecentFolder extends Bookmark implements QueryFolder {

    /** Name given to a stored folder whose name was lost. */
    private static final String UNNAMED = "New folder";

    public RecentFolder(String name, Instant created) {
        super(name, null, ResourceType.FOLDER.getSpecificTypeString());
        setUuid(UUID.randomUUID());
        setTimestamp(created);
    }

    /** The kind of the project store's items. */
    public static ResourceType kind() {
        return ResourceType.FOLDER;
    }

    /**
     * The factory of ResourceType.FOLDER: reads a folder back from its stored map. A folder without
     * an id or a name is given one, and needMigration is set so the store is written again.
     */
    public static ConflictResolution create(Map map, AtomicBoolean needMigration) {
        final Bookmark stored = Bookmark.fromMap(map);
        final RecentFolder folder = new RecentFolder(stored.getName(), stored.getTimestamp());
        if (stored.getUuid() != null) {
            folder.setUuid(stored.getUuid());
        } else {
            needMigration.set(true);
        }
        if (StringUtils.isBlank(folder.getName())) {
            folder.setName(UNNAMED);
            needMigration.set(true);
        }
        if (folder.getTimestamp() == null) {
            folder.setTimestamp(Instant.now());
        }
        folder.setParentUuid(stored.getParentUuid());
        folder.setFolderId(stored.getFolderId());
        return folder;
    }

    /** A copy under a new id, to be placed as a new folder. */
    public RecentFolder duplicate() {
        final RecentFolder copy = (RecentFolder) createBlank();
        copy.setUuid(UUID.randomUUID());
        return copy;
    }

    public void setId(UUID uuid) {
        setUuid(uuid);
    }

    public void setParentId(UUID parentId) {
        setParentUuid(parentId);
    }

    /** The queries of every kind and the subfolders directly under this folder. */
    public List getEntries() {
        final List<Bookmark> entries = new ArrayList<>(ResourceRegistry.collectFromStores(this));
        entries.addAll(ResourceRegistry.projectStore.getChildren(getUuid()));
        return entries;
    }

    /** The entries, as the query manager walks its folders. */
    @Override
    public List getChildren() {
        return getEntries();
    }

    /** The folder this one sits in; null for a top-level folder. */
    @Override
    public QueryFolder getParent() {
        return ResourceRegistry.projectStore.getById(getParentUuid()) instanceof RecentFolder parent ? parent : null;
    }

    /** The entries are read from the stores each time they are asked for, so nothing is kept to read again. */
    @Override
    public void refresh() {
    }

    /** Moves the given items into this folder and stores each in its kind's store. */
    public void setEntries(List entries) {
        for (Object entry : entries) {
            final Bookmark item = (Bookmark) entry;
            item.setParentUuid(getUuid());
            ResourceRegistry.placeOnTree(item, false);
        }
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public ConflictResolution createBlank() {
        final RecentFolder copy = new RecentFolder(getName(), getTimestamp());
        copy.setUuid(null);
        copy.setParentUuid(getParentUuid());
        copy.setFolderId(getFolderId());
        copy.setRegistry(getRegistry());
        return copy;
    }
}
