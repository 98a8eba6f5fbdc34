package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.DocsView;
import app.utils.docsview.FilterQuery;
import t3.eldanex.gui.gridfs.DocumentValueView;
import t3.utils.gui.ContextMenuItem;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Works out the copy and paste entries of the Edit menu when it opens, from the documents view of
 * the current tab: every entry starts enabled and the builder's update methods then label or
 * disable them for the current selection. Closing the menu enables them again for their
 * shortcuts.
 */
class EditMenuListener extends MenuAdapter {
    final EditMenuBuilder builder;
    final Menu menu;
    final ContextMenuItem preferencesItem;
    final EditMenuItems items;

    EditMenuListener(EditMenuBuilder builder, Menu menu, ContextMenuItem preferencesItem, EditMenuItems items) {
        this.builder = builder;
        this.menu = menu;
        this.preferencesItem = preferencesItem;
        this.items = items;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.setEnabled(true);
        }
        ConnectionTab tab = builder.currentConnection();
        DocsView docsView = tab == null ? null : AppWindow.getInstance().resolveDocsView(tab);
        DocumentValueView valueView = tab == null ? null : AppWindow.getInstance().lookupContent(tab, DocumentValueView.class);
        FilterQuery query = docsView != null ? docsView.getFilterQuery() : new FilterQuery(true);
        builder.updateCopyDocumentItem(items, query);
        builder.updateCopyFieldItems(items, docsView, query);
        builder.updateCopyValueItem(items, docsView, query, valueView);
        items.pasteDocumentItem().setEnabled(docsView != null && !query.isReadOnly());
        if (docsView == null) {
            items.copyDocumentItem().setEnabled(false);
        }
    }

    @Override
    public void menuHidden(MenuEvent e) {
        MenuFactory.clearItems(menu);
    }
}
