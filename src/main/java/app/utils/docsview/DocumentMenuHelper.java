package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ContextMenuItem;

/**
 * Adds the document items of a documents view's context menu, as far as the selection's filter
 * allows them.
 */
public final class DocumentMenuHelper {

    private DocumentMenuHelper() {
    }

    /**
     * Adds "View Document" and, when edits are allowed, "Edit Document" and "Delete Document".
     *
     * @return whether an item was added
     */
    public static boolean addDocumentItems(DocumentView view, Menu menu, FilterQuery query, boolean allowEdits) {
        boolean added = false;
        if (query.hasViewJson()) {
            addItem(menu, "View Document", view::viewJson);
            added = true;
        }
        if (allowEdits && query.hasEditJson()) {
            addItem(menu, "Edit Document...", view::editJson);
            added = true;
        }
        if (allowEdits && query.hasDeleteDoc()) {
            addItem(menu, "Delete Document", view::deleteDocument);
            added = true;
        }
        return added;
    }

    /** Adds a separator when items were added before it. */
    public static void addSeparator(Menu menu, boolean needed) {
        if (needed) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    private static void addItem(Menu menu, String text, Runnable action) {
        MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, event -> action.run());
    }
}
