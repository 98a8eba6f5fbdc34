package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.transfer.types.TransferType;

/**
 * SQL to MongoDB Migration entry: opens the migration from SQL into the selected connection.
 */
class MigrationToMongoAction extends SelectionAdapter {
    final DatabaseMenuOwner owner;

    MigrationToMongoAction(DatabaseMenuOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.runImport(TransferType.MIGRATION_FROM_SQL);
    }
}
