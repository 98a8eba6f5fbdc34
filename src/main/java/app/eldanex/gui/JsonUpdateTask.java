package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.transfer.types.TransferType;

/**
 * Reschema entry: opens Reschema for the selected collections.
 */
class JsonUpdateTask extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    JsonUpdateTask(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.runImport(TransferType.RESCHEMA);
    }
}
