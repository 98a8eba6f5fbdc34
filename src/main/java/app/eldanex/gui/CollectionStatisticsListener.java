package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection Statistics entry: opens the statistics of the selected collection.
 */
class CollectionStatisticsListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CollectionStatisticsListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openCollectionStats();
    }
}
