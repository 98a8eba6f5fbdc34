/*
 * Selection listener that calls runImport with the DATA_MASKING transfer type on the database menu
 * owner's application window each time its item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.transfer.types.TransferType;

class DataMaskingAction extends SelectionAdapter {

    final DatabaseMenuOwner host;

    DataMaskingAction(DatabaseMenuOwner host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.runImport(TransferType.DATA_MASKING);
    }
}
