package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * The "Pop out into full tab" item: moves the operations into a document tab of their own, then
 * redraws the sidebar. The owner pane is not used.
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
                 .openOperationsInTab();
        AppWindow.getInstance()
                 .getNavigator()
                 .redraw();
    }
}
