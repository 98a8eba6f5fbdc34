package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the selection to the main window as the migration-to-SQL menu command.
 */
class MigrationToSqlAction extends SelectionAdapter {
    final MainController window;

    MigrationToSqlAction(MainController window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.runMenuCommand(t3.commands.menu.MenuCommand.MIGRATION_TO_SQL);
    }
}
