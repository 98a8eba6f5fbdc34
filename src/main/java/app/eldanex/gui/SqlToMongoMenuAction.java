package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.transfer.types.TransferType;

/**
 * SQL to MongoDB entry of the SQL Migration toolbar button: opens the migration from SQL.
 */
class SqlToMongoMenuAction extends SelectionAdapter {
    final ToolbarConvertMenuAction owner;

    SqlToMongoMenuAction(ToolbarConvertMenuAction owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolBarManager.appWindow.runImport(TransferType.MIGRATION_FROM_SQL);
    }
}
