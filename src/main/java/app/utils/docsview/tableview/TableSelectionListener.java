package app.utils.docsview.tableview;

import org.eclipse.swt.widgets.Menu;

import t3.utils.table.TableListener;

/**
 * Keeps the view's breadcrumbs and stored selection up to date with the widget's selection, and
 * passes selection and menu events on to the view's listeners.
 */
final class TableSelectionListener implements TableListener {

    final DocsTableView view;

    TableSelectionListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void onSelectionChanged() {
        if (view.isUsable()) {
            view.refreshSelection();
        }
        view.listeners.forEach(TableListener::onSelectionChanged);
    }

    @Override
    public void onMenuShow(Menu menu) {
        view.listeners.forEach(listener -> listener.onMenuShow(menu));
    }

    @Override
    public void onMenuHide(Menu menu) {
        view.listeners.forEach(listener -> listener.onMenuHide(menu));
    }
}
