package app.utils.docsview.tableview;

import org.eclipse.swt.events.KeyEvent;

import t3.utils.table.TableListener;

/**
 * Runs the table view's key shortcuts; a key a shortcut consumed goes no further.
 */
final class TableKeyListener implements TableListener {

    final DocsTableView view;

    TableKeyListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (view.isShortcutKey(e.keyCode, e.stateMask)) {
            e.doit = false;
        }
        view.listeners.forEach(listener -> listener.keyPressed(e));
    }
}
