package app.utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.table.TableListener;

/**
 * Frees what a table view made for itself when it is disposed: its fonts, and whatever its
 * listeners hold.
 */
final class ColumnDisposer implements DisposeListener {

    final DocsTableView view;

    ColumnDisposer(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        view.disposeFonts();
        view.listeners.forEach(TableListener::dispose);
    }
}
