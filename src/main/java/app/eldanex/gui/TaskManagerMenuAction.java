/*
 * Selection listener that calls openTasks on the main menu builder's application window each time
 * its item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskManagerMenuAction extends SelectionAdapter {

    final MainMenuBuilder host;

    TaskManagerMenuAction(MainMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.appWindow.openTasks();
    }
}
