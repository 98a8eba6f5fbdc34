package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Open Aggregation Editor entry: opens the aggregation editor on the selected collection.
 */
class AddFieldCallback extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    AddFieldCallback(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openAggregationEditor("connectionTree");
    }
}
