package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocumentView;
import app.utils.docsview.FilterQuery;

/**
 * Works out the entries of the Document menu when it opens, from the documents view of the
 * current tab. Without a documents view every entry is disabled; a read-only view keeps only the
 * entries that do not change data. Closing the menu enables them again and takes back the
 * accelerators (MenuFactory.releaseItems).
 */
class DocumentMenuListener extends MenuAdapter {
    final DocumentMenuBuilder builder;
    final Menu menu;
    final DocumentMenuItems documentItems;
    final FieldMenuItems fieldItems;

    DocumentMenuListener(DocumentMenuBuilder builder, Menu menu, DocumentMenuItems documentItems, FieldMenuItems fieldItems) {
        this.builder = builder;
        this.menu = menu;
        this.documentItems = documentItems;
        this.fieldItems = fieldItems;
    }

    @Override
    public void menuShown(MenuEvent e) {
        DocumentView view = builder.getSelectedDocument();
        if (view == null) {
            for (MenuItem item : menu.getItems()) {
                item.setEnabled(false);
            }
            return;
        }
        FilterQuery query = view.getFilterQuery();
        builder.updateMenuState(documentItems, fieldItems, query, !query.isReadOnly());
    }

    @Override
    public void menuHidden(MenuEvent e) {
        MenuFactory.releaseItems(menu);
    }
}
