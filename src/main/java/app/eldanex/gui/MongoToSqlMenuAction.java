package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.transfer.types.TransferType;

/**
 * MongoDB to SQL entry of the SQL Migration toolbar button: opens the migration of the selected
 * collections to SQL.
 */
class MongoToSqlMenuAction extends SelectionAdapter {
    final ToolbarConvertMenuAction owner;

    MongoToSqlMenuAction(ToolbarConvertMenuAction owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolBarManager.appWindow.runImport(TransferType.MIGRATION_TO_SQL);
    }
}
