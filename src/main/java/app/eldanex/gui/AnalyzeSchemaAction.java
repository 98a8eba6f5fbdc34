package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Analyze Schema entry: opens the schema analysis of the selected collection.
 */
class AnalyzeSchemaAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    AnalyzeSchemaAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSchemaView();
    }
}
