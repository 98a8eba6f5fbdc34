package t3.eldanex.gui.intellishell;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.sharing.ConflictResolution;
import app.sharing.Resource;
import t3.eldanex.gui.recent.Bookmark;
import t3.utils.QueryType;

/**
 * A saved IntelliShell script: a bookmark of the script kind that also names the project it
 * belongs to. Its stored form is the bookmark's map with "projectId" added.
 */
public class BookmarkEntry extends Bookmark {

    /** The name a script saved with a blank name is given when it is read back. */
    static final String BLANK_NAME = "Untitled script";

    private UUID projectId;

    public BookmarkEntry(String name, String script) {
        super(name, script, IntelliShellModel.typeId());
    }

    /**
     * Reads a script back from its map. A blank name is replaced (SharedStore counts
     * those), and an entry of the older form without a type id gets the script type id; both
     * set needMigration, so the store writes the entries again.
     */
    public static BookmarkEntry fromMap(Map map, AtomicBoolean needMigration) {
        Bookmark stored = Bookmark.fromMap(map);
        BookmarkEntry entry = new BookmarkEntry(stored.getName(), stored.getText());
        if (stored.getName() != null && stored.getName().isBlank()) {
            entry.setName(BLANK_NAME);
            SharedStore.blankNameCount++;
            needMigration.set(true);
        }
        if (map.get("typeId") == null) {
            needMigration.set(true);
        }
        entry.setUuid(stored.getUuid());
        entry.setFileName(stored.getFileName());
        entry.setTimestamp(stored.getTimestamp());
        entry.setParentUuid(stored.getParentUuid());
        entry.setFolderId(stored.getFolderId());
        Object project = map.get("projectId");
        entry.projectId = project == null ? null : UUID.fromString(project.toString());
        return entry;
    }

    /** The factory of the script kind of shared resources (see ResourceType.SCRIPT). */
    public static ConflictResolution create(Map map, AtomicBoolean needMigration) {
        return fromMap(map, needMigration);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("projectId", projectId == null ? null : projectId.toString());
        return map;
    }

    @Override
    public ConflictResolution createBlank() {
        BookmarkEntry copy = new BookmarkEntry(getName(), getText());
        copy.setFileName(getFileName());
        copy.setTimestamp(getTimestamp());
        copy.setParentUuid(getParentUuid());
        copy.setFolderId(getFolderId());
        copy.setRegistry(getRegistry());
        copy.projectId = projectId;
        return copy;
    }

    public UUID getProjectId() {
        return projectId;
    }

    public void setProjectId(UUID projectId) {
        this.projectId = projectId;
    }

    /** The shared resource the script is stored in, which decides whether it may be overwritten. */
    public Resource getOwner() {
        return getResource();
    }

    /** The kind of query a script is saved as. */
    public static QueryType getSaveOptions() {
        return QueryType.SCRIPT;
    }
}
