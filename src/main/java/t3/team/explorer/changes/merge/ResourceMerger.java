package t3.team.explorer.changes.merge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.sharing.ConflictResolution;

/**
 * Folds items that stand for the same thing into one before they are sent to a shared folder:
 * of several same items (see ConflictResolution.isSameAs) the first is kept, and whatever sat in a
 * dropped folder moves into the kept one.
 */
public final class ResourceMerger {

    private ResourceMerger() {
    }

    /**
     * Parents are expected before their children, as a tree walk lists them, so a child is moved
     * into the kept folder before it is compared with what that folder already holds.
     */
    public static List<ConflictResolution> merge(List<ConflictResolution> items) {
        List<ConflictResolution> kept = new ArrayList<>();
        Map<UUID, UUID> replacedFolders = new HashMap<>();
        for (ConflictResolution item : items) {
            UUID parent = item.getSharedUuid();
            if (parent != null && replacedFolders.containsKey(parent)) {
                item.setSharedUuid(replacedFolders.get(parent));
            }
            ConflictResolution same = kept.stream().filter(k -> k.isSameAs(item)).findFirst().orElse(null);
            if (same == null) {
                kept.add(item);
            } else if (item.isOpen() && item.getUuid() != null) {
                replacedFolders.put(item.getUuid(), same.getUuid());
            }
        }
        return kept;
    }
}
