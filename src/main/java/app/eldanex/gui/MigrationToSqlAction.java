/*
 * Starts an import of type MIGRATION_TO_SQL through the application window of the database menu
 * owner whenever the menu item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MigrationToSqlAction extends SelectionAdapter {
    final DatabaseMenuOwner window;

    MigrationToSqlAction(DatabaseMenuOwner window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.runImport(t3.transfer.types.TransferType.MIGRATION_TO_SQL);
    }
}
