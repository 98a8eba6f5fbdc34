package app.util;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.widgets.TreeItem;

import app.util.model.CollectionInfo;
import app.util.model.DatabaseNode;

/**
 * Finds the items of a compare-and-sync connection tree that show a saved database or
 * collection, so saved comparisons can be tied to the trees again. Only created items are
 * searched: the nodes on the way must have been expanded.
 */
public final class CompareCallback {

    private CompareCallback() {
    }

    /** The item of the database, or null. */
    public static TreeItem findItem(TreeItem[] items, UUID connectionId, String databaseName) {
        for (TreeItem item : items) {
            if (item.isDisposed()) {
                continue;
            }
            Object data = item.getData();
            if (data instanceof DatabaseNode) {
                DatabaseNode database = (DatabaseNode) data;
                if (Objects.equals(database.getConnectionId(), connectionId) && Objects.equals(database.getName(), databaseName)) {
                    return item;
                }
            } else {
                TreeItem found = findItem(item.getItems(), connectionId, databaseName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item of the collection, or null. */
    public static TreeItem findItem(TreeItem[] items, UUID connectionId, String databaseName, String collectionName) {
        TreeItem database = findItem(items, connectionId, databaseName);
        if (database == null) {
            return null;
        }
        for (TreeItem item : database.getItems()) {
            if (!item.isDisposed() && item.getData() instanceof CollectionInfo
                    && Objects.equals(((CollectionInfo) item.getData()).getName(), collectionName)) {
                return item;
            }
        }
        return null;
    }
}
