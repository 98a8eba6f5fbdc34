package t3.eldanex.gui.recent;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.sharing.ConflictResolution;
import app.sharing.ItemMetadata;
import app.sharing.ItemType;
import app.sharing.Resource;
import t3.utils.IconProvider;

/**
 * A saved query: its name, its text, the kind of editor it belongs to (the type id), when it was
 * last used and the folder it sits in. It is the shareable content of a resource, so the recent
 * lists, the query manager and team sharing all hold the same item. Its stored form is a map
 * (toMap / fromMap) so the JSON stores can write it as they write other settings.
 */
public class Bookmark extends ConflictResolution {

    /** The kind shown for plain saved queries in the resources tree. */
    private static final IconProvider BOOKMARK_KIND = new IconProvider() {
        @Override
        public String toString() {
            return "Query";
        }
    };

    private String name;
    private String text;
    private String typeId;
    private String fileName;
    private Instant timestamp;
    private UUID folderId;
    private ResourceRegistry registry;

    public Bookmark() {
    }

    public Bookmark(String name, String text, String typeId) {
        this.name = name;
        this.text = text;
        this.typeId = typeId;
    }

    /** The kind plain saved queries show in the resources tree. */
    public static IconProvider iconProvider() {
        return BOOKMARK_KIND;
    }

    /**
     * The factory of ItemType.BOOKMARK: the stored content is the query text; the ids come from the
     * item's metadata.
     */
    public static ConflictResolution createResource(String content, ItemMetadata metadata) {
        Bookmark bookmark = new Bookmark();
        bookmark.text = content;
        if (metadata != null) {
            if (metadata.getResourceId() != null) {
                bookmark.setUuid(UUID.fromString(metadata.getResourceId()));
            }
            if (metadata.getParentId() != null) {
                bookmark.setParentUuid(UUID.fromString(metadata.getParentId()));
            }
        }
        return bookmark;
    }

    /** Reads an item back from the map toMap wrote; a missing key leaves the field unset. */
    public static Bookmark fromMap(Map map) {
        Bookmark bookmark = new Bookmark();
        bookmark.name = (String) map.get("name");
        bookmark.text = (String) map.get("text");
        bookmark.typeId = (String) map.get("typeId");
        bookmark.fileName = (String) map.get("fileName");
        Object time = map.get("timestamp");
        if (time instanceof Number) {
            bookmark.timestamp = Instant.ofEpochMilli(((Number) time).longValue());
        } else if (time != null) {
            bookmark.timestamp = Instant.parse(time.toString());
        }
        bookmark.setUuid(toUuid(map.get("uuid")));
        bookmark.setParentUuid(toUuid(map.get("parentUuid")));
        bookmark.folderId = toUuid(map.get("folderId"));
        return bookmark;
    }

    private static UUID toUuid(Object value) {
        return value == null ? null : UUID.fromString(value.toString());
    }

    /** The stored form; timestamps are kept as epoch milliseconds, ids as text. */
    public Map toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("text", text);
        map.put("typeId", getTypeId());
        map.put("fileName", fileName);
        map.put("timestamp", timestamp == null ? null : timestamp.toEpochMilli());
        map.put("uuid", getUuidString());
        map.put("parentUuid", getParentUuid() == null ? null : getParentUuid().toString());
        map.put("folderId", folderId == null ? null : folderId.toString());
        return map;
    }

    /** True when the filter occurs in the name or in the text of the query. */
    public boolean matches(String filter, boolean caseSensitive) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        return contains(name, filter, caseSensitive) || contains(text, filter, caseSensitive);
    }

    private static boolean contains(String value, String filter, boolean caseSensitive) {
        if (value == null) {
            return false;
        }
        return caseSensitive ? value.contains(filter) : value.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * A copy that keeps this item's id and place but is not tied to its resource, so it can be
     * edited and then written back over the original.
     */
    public Bookmark detachedCopy() {
        Bookmark copy = (Bookmark) createBlank();
        copy.setUuid(getUuid());
        copy.setSharedUuid(getSharedUuid());
        return copy;
    }

    /** A new item holding this one's values, without an id; kinds with more state override it. */
    @Override
    public ConflictResolution createBlank() {
        Bookmark copy = new Bookmark();
        copy.name = name;
        copy.text = text;
        copy.typeId = typeId;
        copy.fileName = fileName;
        copy.timestamp = timestamp;
        copy.setParentUuid(getParentUuid());
        copy.folderId = folderId;
        copy.registry = registry;
        return copy;
    }

    /** The resource that holds this item, through which it is stored and shared. */
    public Resource getResource() {
        return getContainer();
    }

    /** The resource whose shared folder decides whether the item is locked. */
    public Resource getFolder() {
        return getContainer();
    }

    /** Folders are the open items; a saved query is never one. */
    public boolean isLocal() {
        return isOpen();
    }

    /** Whether the item is stored in a registry, so it can be updated in place there. */
    public boolean isLinked() {
        return registry != null;
    }

    public ResourceRegistry getRegistry() {
        return registry;
    }

    public void setRegistry(ResourceRegistry registry) {
        this.registry = registry;
    }

    /** The name and the place together, for telling siblings apart. */
    public String getLabel() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public ItemType getType() {
        return ItemType.BOOKMARK;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    public String getTypeId() {
        return typeId;
    }

    /** The type id: a resource's metadata reads its specific type (ResourceType) from it. */
    @Override
    public String getSubtitle() {
        return typeId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Instant getModifiedTime() {
        return timestamp;
    }

    @Override
    public void setModifiedTime(Instant lastUpdate) {
        this.timestamp = lastUpdate;
    }

    /** The folder that holds this item: the shared parent id the metadata and sharing code read. */
    public UUID getParentUuid() {
        return getSharedUuid();
    }

    public void setParentUuid(UUID parentUuid) {
        setSharedUuid(parentUuid);
    }

    public UUID getFolderId() {
        return folderId;
    }

    public void setFolderId(UUID folderId) {
        this.folderId = folderId;
    }

    @Override
    public String toString() {
        return name == null ? String.valueOf(text) : name;
    }
}
