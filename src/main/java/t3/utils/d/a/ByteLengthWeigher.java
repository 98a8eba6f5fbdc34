package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * The operations tab's Show Status Log button: shows the status log of the selected operation;
 * nothing happens without a selection.
 */
class ByteLengthWeigher extends SelectionAdapter {

    final TreeView view;
    final AppWindow controller;

    ByteLengthWeigher(final TreeView view, final AppWindow controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        controller.getNavigator().findSelected().ifPresent(task -> controller.getDataModel().showStatusLog(task));
    }
}
