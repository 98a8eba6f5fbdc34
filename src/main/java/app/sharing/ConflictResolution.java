/*
 * Abstract base for a shareable item such as a query, script or folder, with its identifiers, its
 * autosave flag and a link to the Resource that stores it. The constructor gives each item a fresh
 * local UUID and wraps it in a new Resource; that Resource points back to the item, so the item
 * and its container always reference each other. Subclasses supply name, type, text and open
 * state, and may override the no-op metadata accessors (size, times, owner, description) to hold
 * real values. Sharing state is resolved on demand: findSharedFolder looks the item up in
 * SharedFolderCache, and both isEditable and isShared depend on that lookup.
 */
package app.sharing;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import t3.common.auth.AuthManager;
import app.sharing.cache.SharedFolderCache;
import t3.utils.gui.icons.IconKey;
import t3.utils.properties.AppSettings;
import t3.utils.time.TimeFormatter;

public abstract class ConflictResolution {

    /**
     * The Resource this item is stored in. Resource.setContent keeps the back link, so replacing
     * the content of a container also re-points this field.
     */
    private Resource container;
    private UUID uuid;
    /**
     * UUID of the shared copy this item relates to. The two uuid setters keep a non-null value
     * here different from the item's own uuid.
     */
    private UUID sharedUuid;
    /**
     * Random per instance and not copied by copy(), so each in-memory copy gets its own local id.
     */
    private UUID localUuid;
    private boolean autoSave;

    protected ConflictResolution() {
        uuid = null;
        sharedUuid = null;
        localUuid = UUID.randomUUID();
        autoSave = AppSettings.getInstance().isAutoSaveEnabled();
        // Resource's constructor calls setContent(this), which already sets this container; the
        // assignment stores the same object.
        container = new Resource(this);
    }

    public abstract String getName();
    public abstract void setName(String name);

    public abstract ItemType getType();

    /**
     * The content as the text that is stored and shared; the type's factory
     * (ItemType.getConstructor) turns such a text back into an item.
     */
    public abstract String getText();

    public abstract boolean isOpen();

    public IconKey getIcon() {
        // Open items show the folder icon whatever their type; closed ones take the icon from
        // their type descriptor.
        if (this.isOpen()) {
            return IconKey.OpenConnectionsTreeFolder;
        } else {
            return this.getTypeDescriptor().getIcon();
        }
    }

    public Resource getContainer() {
        return container;
    }

    public void setContainer(Resource container) {
        this.container = container;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
        // If the new own uuid matches the current shared uuid, the shared uuid is dropped, so an
        // item never counts as a share of itself.
        if (Objects.equals(this.sharedUuid, uuid)) {
            this.sharedUuid = null;
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUuidString() {
        return uuid == null ? null : uuid.toString();
    }

    public String getSharedUuidString() {
        return sharedUuid == null ? null : sharedUuid.toString();
    }

    public UUID getSharedUuid() {
        return sharedUuid;
    }

    // a shared uuid equal to the own uuid is ignored
    public void setSharedUuid(UUID sharedUuid) {
        this.sharedUuid = Objects.equals(sharedUuid, this.uuid) ? this.sharedUuid : sharedUuid;
    }

    public UUID getLocalUuid() {
        return localUuid;
    }

    public void setLocalUuid(UUID localUuid) {
        this.localUuid = localUuid;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * Builds a blank instance of the same subclass and copies the uuid into it. The container is
     * then copied and given the new item as content, which links the two through
     * Resource.setContent. The local uuid and shared uuid are not carried over.
     */
    public ConflictResolution copy() {
        ConflictResolution resource = this.createBlank();
        resource.setUuid(this.getUuid());
        this.getContainer().copy().setContent(resource);
        resource.setOwnerEmail(this.getOwnerEmail());

        return resource;
    }

    public abstract ConflictResolution createBlank();

    /**
     * The defaults below (zero size, null times, owner and description, empty paths and children,
     * no-op setters) apply unless a subclass overrides them.
     */
    public long getSize() {
        return 0l;
    }

    public Instant getLastAccess() {
        return null;
    }

    public void setLastAccess(Instant lastAccess) {}

    public String getDescription() {
        return null;
    }

    public void setDescription(String description) {}

    public String getDisplayPath() {
        return "";
    }

    public String getParentPath() {
        return "";
    }

    public List getChildren() {
        return Collections.emptyList();
    }

    /**
     * Stamps the current time and the signed-in user's email. Both setters are no-ops here, so
     * this has an effect only in subclasses that store those values.
     */
    public void markAccessed() {
        this.setModifiedTime(Instant.now());
        this.setOwnerEmail(AuthManager.INSTANCE.getCurrentUserEmail());
    }

    public Instant getModifiedTime() {
        return null;
    }

    public String getModifiedTimeText() {
        return TimeFormatter.format(this.getModifiedTime());
    }

    public void setModifiedTime(Instant lastUpdate) {}

    public String getOwnerEmail() {
        return null;
    }

    public void setOwnerEmail(String currentUserEmail) {}

    public abstract String getTitle();

    public String getSubtitle() {
        return null;
    }

    public IconDescribed getTypeDescriptor() {
        return this.getType();
    }

    /**
     * Two items count as the same if they are equal, or if they match on open state, shared uuid,
     * type descriptor and trimmed lower-case name. For example, "Report " and "report" match when
     * the other fields also agree.
     */
    public boolean isSameAs(ConflictResolution resource) {
        return Objects.equals(this, resource) || (
                resource != null
                        && this.isOpen() == resource.isOpen()
                        && Objects.equals(this.getName().trim().toLowerCase(), resource.getName().trim().toLowerCase())
                        && Objects.equals(this.getSharedUuidString(), resource.getSharedUuidString())
                        && Objects.equals(this.getTypeDescriptor(), resource.getTypeDescriptor())
        );
    }

    /**
     * Items with no container are looked up by their own uuid, unless they have a shared uuid, in
     * which case the result is null. Contained items are looked up by the container's folder id,
     * or by their own uuid when the container has no folder id.
     */
    private SharedFolder findSharedFolder() {
        Resource container = this.getContainer();
        if (container == null) {
            if (this.getSharedUuidString() == null) {
                return SharedFolderCache.INSTANCE.getSharedFolder(UUID.fromString(this.getUuidString()));
            } else {
                return null;
            }
        } else {
            if (container.getFolderId() != null) {
                return SharedFolderCache.INSTANCE.getSharedFolder(container.getFolderId());
            } else {
                SharedFolder sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(this.getUuid());
                if (sharedFolder != null) {
                    return sharedFolder;
                } else {
                    return null;
                }
            }
        }
    }

    public boolean isEditable() {
        // With no cached shared folder the item is editable. Otherwise the folder's permission
        // decides.
        return Optional.ofNullable(this.findSharedFolder()).map(SharedFolder::isEditable).orElse(true);
    }

    public boolean isShared() {
        SharedFolder sharedFolder = this.findSharedFolder();

        return sharedFolder != null;
    }

}
