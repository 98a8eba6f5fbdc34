/*
 * Runs the action of the operation selected in the operations pane, if there is one and it has an
 * action.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;


class OpenLinkSelectionListener extends SelectionAdapter {

    final OperationsPane owner;

    OpenLinkSelectionListener(final OperationsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.owner.getSelectedOperation().ifPresent(operation -> {
            if (operation.getAction() != null) {
                try {
                    // Any exception from the action is logged as a warning instead of propagating
                    // into the SWT event handler.
                    operation.getAction()
                        .run();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }

        });
    }
}
