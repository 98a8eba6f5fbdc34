package app.utils.query.bookmark.core;

import org.eclipse.swt.widgets.Menu;

import app.sharing.Resource;
import t3.utils.IconProvider;
import t3.utils.QueryType;
import t3.utils.gui.ContextMenuItem;
import t3.utils.querymanager.QueryFolderHelper;

/**
 * Menu items the resources tree adds for one saved query. The kind the tree shows for the query
 * ("Query", "Script", ...) picks the words of the item's dialogs.
 */
public final class BookmarkUi {

    private BookmarkUi() {
    }

    /**
     * The item that sets or removes the read-only lock of a query in a shared folder; it is added
     * to the menu by {@link ReadOnlyItem#build()}.
     */
    public static ReadOnlyItem createReadOnlyMenuItem(Menu menu, Resource resource, IconProvider kind) {
        return new ReadOnlyItem(menu, resource, queryTypeOf(kind));
    }

    /** The query type whose label the kind shows; plain queries for a kind of no query type. */
    static QueryType queryTypeOf(IconProvider kind) {
        final String label = String.valueOf(kind);
        for (QueryType type : QueryType.values()) {
            if (type.getLabel().equals(label)) {
                return type;
            }
        }
        return QueryType.FIND_QUERY;
    }

    /** The read-only lock item, made when built. */
    public static final class ReadOnlyItem {
        private final Menu menu;
        private final Resource resource;
        private final QueryType queryType;

        ReadOnlyItem(Menu menu, Resource resource, QueryType queryType) {
            this.menu = menu;
            this.resource = resource;
            this.queryType = queryType;
        }

        /** Adds the item to the menu, enabled only where the user may change the lock. */
        public ContextMenuItem build() {
            return QueryFolderHelper.createReadOnlyMenuItem(menu, resource, queryType);
        }
    }
}
