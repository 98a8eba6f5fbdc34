/*
 * Stored container for a ConflictResolution item, with folder, creator, lock and version data
 * added to the StoredItem fields. Content and container always point at each other, because
 * setContent sets the back link. Resources are read and copied through JSON with fromJson2, whose
 * content arrives as base64 text and is rebuilt by the item type's factory. The container also
 * builds explorer tree nodes and answers edit rights from its content or from the cached shared
 * folder.
 */
package app.sharing;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import t3.common.lic2.CryptoUtils;
import app.sharing.cache.ResourceCache;
import app.sharing.cache.SharedFolderCache;
import app.ui.providers.StoredItem;
import app.explorer.nodes.ConnectionFolderItem;
import app.explorer.nodes.ConnectionItem;
import app.explorer.nodes.DatabaseNode;
import app.explorer.nodes.ResourceNode;
import app.explorer.nodes.TreeNode2;
import t3.utils.json.JsonSupport;

public class Resource extends StoredItem {

    /**
     * Final: fixed at construction. Containers made around new content have a null folder id.
     */
    private final String folderId;
    private UserRef creator;
    private UserRef lockedBy;
    private Instant lockedAt;
    private long version;

    private Resource(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Used for local content: there is no folder, the metadata is fresh and empty, and the content
     * is linked back to this container.
     */
    public Resource(ConflictResolution content) {
        this((String) null);
        this.setMetadata(new ItemMetadata());
        this.setContent(content);
    }

    /**
     * Asks ResourceCache to ensure the content is cached and returns the content of the resource
     * it gives back, or null if the cache returns nothing.
     */
    public ConflictResolution loadResource() {
        Resource resourceFull = ResourceCache.INSTANCE.ensureResourceContentIsCached(this);

        if(resourceFull == null) {
            return null;
        }
        else {
            ConflictResolution content = resourceFull.getContent();
            return content;
        }
    }



    public String getFolderId() {
        return folderId;
    }


    @Override
    public void setContent(ConflictResolution content) {
        super.setContent(content);

        // Keeps the two-way link; a null content leaves no link to set.
        if (content != null) {
            content.setContainer(this);
        }
    }

    public UserRef getCreator() {
        return creator;
    }

    public void setCreator(UserRef creator) {
        this.creator = creator;
    }

    public UserRef getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(UserRef lockedBy) {
        this.lockedBy = lockedBy;
    }

    public Instant getLockedAt() {
        return lockedAt;
    }

    public boolean isEditable() {
        ConflictResolution c = this.getContent();
        // Loaded content decides by its own shared-folder lookup. Without content, the folder id
        // is looked up in the cache, and the resource is editable when no folder is found or the
        // folder allows editing.
        if (c != null) {
            return c.isEditable();
        } else {
            SharedFolder folder = SharedFolderCache.INSTANCE.getSharedFolder(this.getFolderId());
            return folder == null || folder.isEditable();
        }
    }

    public boolean isOpen() {
        ItemMetadata metadata = this.getMetadata();
        // Open here means the metadata marks the item as a folder; missing metadata counts as not
        // open.
        return metadata != null && metadata.isFolder();
    }


    public void setLockedAt(Instant lockedAt) {
        this.lockedAt = lockedAt;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public ResourceNode newNode(TreeNode2 parent){

        // Unsaved resources (no id yet) give their node this object; saved ones give only the hex
        // id. Types other than the three handled give a null node.
        if (getId() == null) {
            ResourceNode node = null;
            switch (this.getType()) {

                case MONGODB_CONNECTION: node = new ConnectionItem(this, parent); break;
                case SQL_CONNECTION: node = new ConnectionFolderItem(this, parent); break;
                case BOOKMARK:node = new DatabaseNode(this, parent);break;

            }
            return node;
        }
        else {
            ResourceNode node = null;
            switch (this.getType()) {
                case MONGODB_CONNECTION: node = new ConnectionItem(this.getId().toHexString(), parent); break;
                case SQL_CONNECTION: node = new ConnectionFolderItem(this.getId().toHexString(), parent); break;
                case BOOKMARK:node = new DatabaseNode(this.getId().toHexString(), parent);break;

            }
            return node;
        }

    }

    public Resource copy() {
        // The JSON round trip rebuilds the content from its text, so the copy gets its own content
        // instance. Id, creator and lock fields are then set directly from this resource.
        Resource copy = Resource.fromJson2(this.folderId, this.toJson());
        copy.setId(this.getId());
        copy.setCreator(this.getCreator());
        copy.setLockedAt(this.getLockedAt());
        copy.setLockedBy(this.getLockedBy());
        return copy;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("version", this.getVersion());
        return json;
    }

    public static Resource fromJson2(String folderId, JsonObject json) {
        // The base fields are read first, so the type and metadata used by the content factory
        // below are already set.
        Resource src = (Resource) StoredItem.fromJson(new Resource(folderId), json);
        src.setCreator(Optional.ofNullable(JsonSupport.get(json, "creator")).map(e -> (UserRef) JsonSupport.getGson().fromJson(e, UserRef.class)).orElse(null));
        src.setLockedBy(Optional.ofNullable(JsonSupport.get(json, "lockedBy")).map(e -> (UserRef) JsonSupport.getGson().fromJson(e, UserRef.class)).orElse(null));
        // lock time is stored as epoch seconds
        src.setLockedAt(Optional.ofNullable(JsonSupport.get(json, "lockedAt")).map(e -> e.getAsLong()).map(Instant::ofEpochSecond).orElse(null));
        // A missing "version" reads as 0.
        src.setVersion(Optional.ofNullable(JsonSupport.get(json, "version")).map(e -> e.getAsLong()).orElse(0l));
        // The content is a base64 text that is decoded into a String with the platform default
        // charset, then passed with the metadata to the type's factory. A missing key or a null
        // factory result leaves the content null.
        src.setContent(
                Optional.ofNullable(JsonSupport.get(json, "content"))
                .map(e -> e.getAsString())
                .map(b -> new String(CryptoUtils.fromBase64(b)))
                .map(c -> {
                    ConflictResolution resource = src.getType().getConstructor().createResource(c, src.getMetadata());
                    if (resource != null) {
                        resource.setContainer(src);
                    }
                    return resource;
                })
                .orElse(null));

        return src;
    }

    @Override
    public String toString() {
        return "ShareableResourceContainer{" +
                "folderId='" + folderId + '\'' +
                ", id=" + this.getId() +
                ", name='" + this.getName() + '\'' +
                ", type=" + this.getType() +
                ", creator='" + creator + '\'' +
                ", lockedBy='" + lockedBy + '\'' +
                ", lockedAt=" + lockedAt +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality and hash use only the metadata's resource id, not the folder, lock or version
        // fields.
        return Objects.equals(this.getMetadata().getResourceId(), ((StoredItem) o).getMetadata().getResourceId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getMetadata().getResourceId());
    }


}
