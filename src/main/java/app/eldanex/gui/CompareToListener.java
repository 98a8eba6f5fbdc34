package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.transfer.types.TransferType;

/**
 * Compare To entry: opens Compare and Sync with the selected collections as the source.
 */
class CompareToListener extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    CompareToListener(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.runImport(TransferType.DCS);
    }
}
