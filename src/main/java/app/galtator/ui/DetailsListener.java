/*
 * Menu selection handler that runs the tab's onRestoreDocuments through
 * ShellTask.runWithErrorDialog, with the tab's shell.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.ShellTask;

class DetailsListener extends SelectionAdapter {

    final HistoryMenuListener parentTab;

    DetailsListener(final HistoryMenuListener parentTab) {

        this.parentTab = parentTab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        ShellTask.runWithErrorDialog(() -> this.parentTab.tab.onRestoreDocuments(), this.parentTab.tab.getShell());
    }
}
