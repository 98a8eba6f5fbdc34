/*
 * Supplies the display text for entries of a ManagerTable, choosing the text by which sub tab owns
 * the table and passing it through the table's formatText.
 */
package t3.utils.querymanager;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.history.HistoryItem;

class ManagerLabelProvider extends ColumnLabelProvider {
    final ManagerTable manager;

    ManagerLabelProvider(ManagerTable table) {
        this.manager = table;
    }

    @Override
    public String getText(Object elementOrObjects) {
        // Any element that is not a Bookmark, including null, is shown as empty text.
        if(!(elementOrObjects instanceof t3.eldanex.gui.recent.Bookmark)) {
            return "";
        }
        // On the history tab, an element that is also a HistoryItem shows its query text and any
        // other bookmark uses toString. The bookmark tab shows the name, and any other tab type
        // throws.
        if(manager.tab instanceof HistoryTab) {
            if (elementOrObjects instanceof HistoryItem) {
                HistoryItem event = (HistoryItem) elementOrObjects;
                return manager.formatText(event.getQueryText());
            }

            final t3.eldanex.gui.recent.Bookmark query = (t3.eldanex.gui.recent.Bookmark) elementOrObjects;
            return manager.formatText(query.toString());
        }
        else if(manager.tab instanceof BookmarkTab) {
            final t3.eldanex.gui.recent.Bookmark query = (t3.eldanex.gui.recent.Bookmark) elementOrObjects;
            return manager.formatText(query.getName());
        }
        else {
            throw new IllegalStateException("Missing sub tab implementation in History Manager Table");
        }
    }
}
