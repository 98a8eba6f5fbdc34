/*
 * Handles the Choose button of ServerChooser. It runs onDone, then asks ConnectionManager to pick
 * a connection for the chooser's shell.
 */
package t3.utils.export.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection3;

class ServerChooserListener extends SelectionAdapter {
    final Runnable onDone;
    final CLabel label;
    final Consumer resultHandler;
    final ServerChooser owner;

    ServerChooserListener(ServerChooser owner, Runnable onDone, CLabel label, Consumer resultHandler) {
        this.owner = owner;
        this.onDone = onDone;
        this.label = label;
        this.resultHandler = resultHandler;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // onDone always runs first, even when no connection is picked afterwards.
        onDone.run();
        Connection3 p = ConnectionManager.getInstance().pickConnection(owner.getShell());
        // A null result leaves both the label and the result handler untouched. Otherwise the
        // label shows the connection's display name and the connection is passed on.
        if (p != null) {
            label.setText(p.getDisplayName());
            resultHandler.accept(p);
        }
    }
}
