package t3.eldanex.gui.sqltab;

import app.sharing.ResourceType;

/**
 * The kind of a saved find query in the resources tree: the type its resources carry (the items
 * are plain bookmarks, kept in MapStore).
 */
public final class MapKind {

    private MapKind() {
    }

    /** The kind ResourceRegistry.mapStore keeps. */
    public static ResourceType kind() {
        return ResourceType.QUERY;
    }
}
