package t3.eldanex.gui.intellishell;

import app.sharing.ResourceType;
import t3.utils.IconProvider;

/**
 * The kind of a saved IntelliShell script in the resources tree: the type its resources carry
 * (the items are BookmarkEntry, kept in SharedStore) and the word the tree's menus use for it.
 */
public final class ConnectionEntry {

    private static final IconProvider KIND = new IconProvider() {
        @Override
        public String toString() {
            return "Script";
        }
    };

    private ConnectionEntry() {
    }

    /** The kind ResourceRegistry.sharedStore keeps. */
    public static ResourceType kind() {
        return ResourceType.SCRIPT;
    }

    public static ResourceType typeKey() {
        return ResourceType.SCRIPT;
    }

    public static IconProvider iconProvider() {
        return KIND;
    }
}
