package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Import entry of the tree menu: opens the import and export chooser for the selected node.
 */
class LabeledActionListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    LabeledActionListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppWindow.showDialog(owner.appWindow.getDocumentTabs().getShell());
    }
}
