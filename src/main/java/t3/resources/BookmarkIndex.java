package t3.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sharing.ConflictResolution;
import app.sharing.ItemType;
import app.sharing.Resource;
import app.sharing.ResourceManager;
import app.sharing.SharedFolder;

/**
 * The saved queries kept in team-shared folders, as the resource registry reads and writes them:
 * the team-sharing resources of one item type, per shared folder. The work is the resource
 * manager's; this gives it the registry's vocabulary, where taking items out of a folder is a
 * merge of the folder without them.
 */
public class BookmarkIndex extends ResourceManager {

    public BookmarkIndex(final ItemType type) {
        super(type);
    }

    /** Creates the items as resources of the folder; false when the service refused them. */
    public boolean add(final SharedFolder folder, final List<? extends ConflictResolution> items) {
        return createResources(folder, new ArrayList<>(items));
    }

    /** Takes the resources out of the folder; false when nothing was removed. */
    public boolean merge(final SharedFolder folder, final List<Resource> removed) {
        return deleteResources(folder, removed);
    }

    /** Writes the changed resources back to the folder. */
    public void replace(final SharedFolder folder, final List<Resource> changed) {
        updateResources(folder, changed);
    }

    /** The resource of this type with the given id in any shared folder; null when none has it. */
    public Resource findById(final String resourceId) {
        return findResourceById(resourceId);
    }

    /** Every shared folder with the resources of this type it holds. */
    public Map<SharedFolder, List<Resource>> asMap() {
        return getAllFolderNotifications();
    }
}
