package t3.eldanex.gui.recent;

import app.sharing.ResourceType;
import t3.utils.IconProvider;

/**
 * The kind of a saved collection (find) query in the resources tree: the type its resources carry
 * and the word the tree's menus use for it ("Edit Query").
 */
public final class RecentCollection {

    private static final IconProvider KIND = new IconProvider() {
        @Override
        public String toString() {
            return "Query";
        }
    };

    private RecentCollection() {
    }

    public static ResourceType typeKey() {
        return ResourceType.QUERY;
    }

    public static IconProvider iconProvider() {
        return KIND;
    }
}
