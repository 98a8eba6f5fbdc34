/*
 * Shared folder from the sharing service, mapped by Gson. Id, permission and creator are read from
 * JSON but not written back, while the name goes both ways. It keeps a lockable list of resource
 * hex ids. The folder also gives a stable UUID derived from its id and an edit flag based on its
 * permission.
 */
package app.sharing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.types.ObjectId;

public class SharedFolder {

    @Expose(serialize = false)
    @SerializedName("id")
    private ObjectId id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose(serialize = false)
    @SerializedName("permission")
    private ShareRole permission;

    @Expose(serialize = false)
    @SerializedName("creator")
    private UserRef creator;

    /**
     * Hex ids of the folder's resources. Mutate only through withItems, which locks this list.
     */
    private final List<String> items = new ArrayList<>();

    public ObjectId getId() {
        return id;
    }

    public UUID getUuid() {
        // Name-based UUID from the 12 bytes of the ObjectId, so the same id always yields the same
        // UUID; a null id gives null.
        return this.id == null ? null : UUID.nameUUIDFromBytes(this.getId().toByteArray());
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ShareRole getPermission() {
        return permission;
    }

    public void setPermission(ShareRole permission) {
        this.permission = permission;
    }

    public UserRef getCreator() {
        return creator;
    }

    public void setCreator(UserRef creator) {
        this.creator = creator;
    }

    public List<String> getItems() {
        // Returns a snapshot copy; changes to it do not reach the folder's list.
        return new ArrayList<>(items);
    }

    public void withItems(Consumer<List<String>> consumer) {
        // The consumer runs while holding the list's lock, so changes made inside it are
        // serialised with other withItems calls.
        synchronized (this.items) {
            consumer.accept(this.items);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SharedFolder that = (SharedFolder) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public boolean isEditable() {
        // Only READONLY blocks editing; a null permission counts as editable.
        return !Objects.equals(this.permission, ShareRole.READONLY);
    }

}
