/*
 * Runs the tab's onRestoreDocuments through ShellTask.runWithErrorDialog with the tab's shell on
 * each selection, so failures go to that helper instead of escaping the event handler.
 */
package app.galtator.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.ShellTask;

class RefreshSelectionListener extends SelectionAdapter {

    RefreshSelectionListener(GaltaTorTab controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ShellTask.runWithErrorDialog(() -> controller.onRestoreDocuments(), controller.getShell());
    }

    final GaltaTorTab controller;
}
