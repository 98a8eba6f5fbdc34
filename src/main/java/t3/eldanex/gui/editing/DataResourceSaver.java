package t3.eldanex.gui.editing;

import java.util.Objects;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.model.CollectionInfo;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlItem;
import t3.utils.analytics.UsageTracker;

/**
 * Saves a query as a new item of "My Resources": from a query tab's Save / Save As, and for items
 * that arrive from elsewhere (an accepted quick share). The item needs a name that no sibling in
 * its folder has; the user is asked for one when it has none, when it clashes, or on Save As.
 * Every save is recorded as an added bookmark with where it came from.
 */
public final class DataResourceSaver {

    private DataResourceSaver() {
    }

    /**
     * Saves a new query of a query tab, remembering the collection it was written for.
     *
     * @param isSaveAs       Save As always asks for the name
     * @param bookmarkSource the control the save came from
     * @param querySource    the kind of tab the query belongs to
     * @param onSaved        given the saved item and true once it is stored
     * @return whether the item was stored
     */
    public static boolean save(Shell shell, SqlItem item, boolean isSaveAs, Object bookmarkSource, Object querySource,
            BiConsumer<SqlItem, Boolean> onSaved, CollectionInfo collection) {
        item.setCollectionInfo(collection);
        return save(shell, item, isSaveAs, bookmarkSource, querySource, onSaved, item.getName(), false);
    }

    /**
     * Saves the item under the name (asking for another one when it is blank or taken, or on
     * Save As) and places it in the resources tree.
     *
     * @param shareTree lock the item when it lands in a connection's shared folder
     * @return whether the item was stored
     */
    public static <T extends Bookmark> boolean save(Shell shell, T item, boolean isSaveAs, Object bookmarkSource,
            Object querySource, BiConsumer<T, Boolean> onSaved, String name, boolean shareTree) {
        return UsageTracker.INSTANCE.logBookmarkAdded(querySource, bookmarkSource, () -> {
            ResourceRegistry registry = registryOf(item);
            String chosen = name;
            if (isSaveAs || chosen == null || chosen.isBlank() || isTaken(registry, item, chosen)) {
                chosen = askName(shell, registry, item, chosen);
                if (chosen == null) {
                    return false;
                }
            }
            item.setName(chosen.trim());
            boolean saved = ResourceRegistry.placeOnTree(item, shareTree);
            if (saved) {
                onSaved.accept(item, true);
            } else {
                Logger.warn("Saving \"" + item.getName() + "\" failed");
            }
            return saved;
        });
    }

    /** The store that holds items of this kind (the one placeOnTree writes to). */
    private static ResourceRegistry registryOf(Bookmark item) {
        if (item.getRegistry() != null) {
            return item.getRegistry();
        }
        return ResourceRegistry.forKind(item.getResource().getMetadata().getSpecificType());
    }

    private static boolean isTaken(ResourceRegistry registry, Bookmark item, String name) {
        Bookmark same = registry.getByName(name.trim(), item.getParentUuid());
        return same != null && !Objects.equals(same.getUuid(), item.getUuid());
    }

    /** Asks for a name that is not blank and not taken in the item's folder; null on cancel. */
    private static String askName(Shell shell, ResourceRegistry registry, Bookmark item, String suggested) {
        IInputValidator validator = text -> {
            if (text == null || text.isBlank()) {
                return "Please enter a name";
            }
            return isTaken(registry, item, text) ? "An item named \"" + text.trim() + "\" already exists" : null;
        };
        InputDialog dialog = new InputDialog(shell, "Save query", "Name of the saved query:",
                suggested == null ? "" : suggested, validator);
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }
}
