package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;

/**
 * The operations tab's Open in File Explorer button: runs the selected operation's action (an
 * export's opens the folder it wrote to). A failing action is logged.
 */
class ScopedPropertyStore extends SelectionAdapter {

    final TreeView view;
    final AppWindow controller;

    ScopedPropertyStore(final TreeView view, final AppWindow controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        controller.getNavigator().findSelected().ifPresent(task -> {
            if (task.getAction() != null) {
                try {
                    task.getAction().run();
                } catch (Exception ex) {
                    Logger.warn(ex, "Could not open the output of the operation");
                }
            }
        });
    }
}
