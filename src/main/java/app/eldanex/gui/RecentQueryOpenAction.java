package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.Resource;

/**
 * One recent query of the Load menu: hands the saved query to the tab that owns the Load button,
 * which loads it.
 */
class RecentQueryOpenAction extends SelectionAdapter {
    final RecentQueriesMenuListener owner;
    final Resource query;

    RecentQueryOpenAction(RecentQueriesMenuListener owner, Resource query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The menu lists the store's resources; the tab takes the saved item they hold.
        Object item = query.loadResource();
        if (item != null) {
            owner.owner.onLoad.accept(item);
        }
    }
}
