package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * On selection, collapses the app navigator and then redraws it. The owner pane is not used.
 */
class PaneSelectionListener extends SelectionAdapter {

    final OperationsPane owner;


    PaneSelectionListener(final OperationsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        AppWindow.getInstance()
                 .getNavigator()
                 .collapseSidebar();
        AppWindow.getInstance()
                 .getNavigator()
                 .redraw();
    }
}
